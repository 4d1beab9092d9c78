/*
 * Runs a timed step challenge. After a short intro, a spoken countdown plays, then a 60-second
 * on-screen timer runs while pedometer events measure the steps taken since the run began, and
 * finally the result screen opens with the step count and elapsed seconds. All timing goes through
 * one Handler whose messages follow a fixed order: START_COUNTING, then START_PK, then repeated
 * START_PK_TIME_COUNT. The handler reads and writes the activity's timer, step and click fields on
 * the main thread. EventBus events supply steps and end the run on unbind, voice or video
 * commands, class mode or an ongoing call, and leaving the screen also ends it.
 */
package org.brirevan.sportpk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.brirevan.log.LogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.brirevan.sportpk.R;
import org.brirevan.sportpk.bean.IMPushMessage;
import org.brirevan.sportpk.bean.PhoneRingMessage;
import org.brirevan.sportpk.bean.StepRecordMessage;
import org.brirevan.sportpk.http.IHttpResponseCallback;
import org.brirevan.sportpk.http.SportPKHttpImpl;
import org.brirevan.sportpk.http.body.PKRecordBody;
import org.brirevan.sportpk.receiver.PhoneReceiver;
import org.brirevan.sportpk.receiver.StateReceiver;
import org.brirevan.sportpk.stepsensor.Motion;
import org.brirevan.sportpk.utils.ClickUtil;
import org.brirevan.sportpk.utils.LottieUtil;
import org.brirevan.sportpk.utils.SharedPerferenceUtil;
import org.brirevan.sportpk.utils.StringConstants;
import org.brirevan.sportpk.utils.VideoPlayManager;

/**
 *  Pk 跑中界面
 */
public class PKActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "PKActivity";

    /**
     *进度条方式开始计时
     */
    private static final int START_COUNTING = 1;
 
    /**
     * 开始pk计时
     */
    private static final int START_PK = 2;

    /**
     * pk开始计时
     */
    private static final int START_PK_TIME_COUNT = 3;

    /**
     * Prefix of a URI that addresses a raw resource by package name and resource id; initData
     * appends both.
     */
    private static final String BASE_PATH = "android.resource://";

    /**
     * First index of the audio countdown; startAudioMessage counts it up to 5, one step per
     * second.
     */
    private static final int COUNT_NUMBER = 1;

    /**
     * 音乐播放管理器
     */
    SoundPool soundPool;
    SoundPool.Builder spb;
    /**
     * Maps countdown indices 1 to 4 and the finish sound (key 5) to the sample IDs SoundPool
     * returned on load; it is filled in initData.
     */
    private Map<Integer, Integer> map;

    private LottieAnimationView timeCountImg;//倒计时图片

    private TextureView mViewPlay;//视频控件
    private Surface mSurfacePlay;
    private VideoPlayManager videoPlayManager = new VideoPlayManager(); //视频播放工具类
    private ConstraintLayout pkRootRl;//pk root 布局
    private Group pkGroup;//pk 布局
    private TextView countTime;//倒计时时间
    private Uri uri;//视频资源

    /**
     * Seconds left on the on-screen timer; totalTime minus this value gives the elapsed seconds,
     * so both must start equal.
     */
    private double timeCount = 60;//倒计时秒数
    /**
     * Cleared by stopPK so that the next timer tick neither redraws nor reschedules, which ends
     * the tick loop.
     */
    private boolean messageState = true;//停止消息循环
    private CountNumberHandler mHandler = new CountNumberHandler();//数字倒计时消息
    /**
     * True from the end of the countdown until the run stops; step events that arrive while it is
     * false are ignored.
     */
    private boolean startPKState = false;//pk状态；
    private int startStep = 0;//pk开始步数
    /**
     * While true, the next step event becomes the new baseline.
     */
    private boolean firstRecord = true;//第一次记录步数
    private int currentStep = 0;//现在步数
    private StateReceiver mStateReceiver;//开机广播
    private PhoneReceiver phoneReceiver;//电话接收
    /**
     * Set by each ring event and cleared if the call goes idle within dealRingTime; the delayed
     * check after a ring ends the run only if it is still true.
     */
    private boolean finishPkState = true;//解决闹钟问题，
    private Vibrator vibrator;
    private int vibrateTime = 1000;//震动时长(毫秒)

    private long delayCountAnimationTime = 1800;//倒计时动画延迟播放时间
    private long dealRingTime = 6000;//第二次收到电话 判断是否接通时间（6s）

    private long offhookTime;// 摘机时间
    private long idleTime;// 挂机时间


    private int pkType;//pk类型

    private int totalTime = 60;//总时长

    /**
     * Subtracting 0.06 s every 60 ms keeps the displayed seconds in step with real time: 60 / 0.06
     * is about 1000 ticks, and 1000 × 60 ms = 60 000 ms.
     */
    private final double countTimeDownSpace = 0.06;//所有倒计时时间，每次减少时间量

    private final int textviewRefreshTimeSpace = 60;//textview 刷新时间

    private final int countTimeAudioSpace = 1000;//开始声音间隔时间 1000

    /**
     * Set only when the countdown ends, so taps on the root layout before the timer starts do
     * nothing.
     */
    private boolean isClickUseful = false;//记录点击是否有用
    SportPKHttpImpl sportPKHttp;

    /**
     * Used as the record id only for face-to-face PKs; every other type gets a fresh random id.
     */
    private String faceUUID;//面对面pkid
    private String watchId;//手表id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pk);
        assignViews();
        initData();

        // At 1600 ms the prepare overlay fades out over 200 ms and the countdown animation starts;
        // the audio countdown is queued separately at 1800 ms.
        Group prepareGo = findViewById(R.id.group_prepare);

        prepareGo.postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation animation = new AlphaAnimation(1f, 0f);
                animation.setDuration(200);
                prepareGo.setAnimation(animation);
                prepareGo.setVisibility(View.GONE);
                timeCountImg.setVisibility(View.VISIBLE);
                LottieUtil.startLottieAnimation(timeCountImg,"","3210go.json",false,false);
            }
        }, 1600);

        // Starts the handler chain at index 1; startAudioMessage carries it on to START_PK and the
        // timer.
        Message message = mHandler.obtainMessage();
        message.what = START_COUNTING;
        message.obj = COUNT_NUMBER;
        mHandler.sendMessageDelayed(message, delayCountAnimationTime);
    }

    private void assignViews() {
        timeCountImg = findViewById(R.id.time_count_img);
        pkGroup = findViewById(R.id.group_pk);
        pkRootRl = findViewById(R.id.pk_root_rl);
        countTime = findViewById(R.id.count_time);
        pkRootRl.setOnClickListener(this);
        mViewPlay = findViewById(R.id.pk_run_play);
        mViewPlay.setSurfaceTextureListener(mPlayVideoTextureListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private boolean isPrepared = false;
    /**
     * Playback needs a surface, which the TextureView only provides through this callback, so the
     * video starts here rather than in onCreate.
     */
    private TextureView.SurfaceTextureListener mPlayVideoTextureListener =
            new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    LogUtil.i(TAG, "PlayVideoTexture#onSurfaceTextureAvailable.");
                    mSurfacePlay = new Surface(surface);
                    // Prevents a second playback if the surface becomes available again while the
                    // video is still playing.
                    if (videoPlayManager != null && !videoPlayManager.isPlaying()) {
                        videoPlayManager.playVideo(PKActivity.this, uri, mSurfacePlay, true);
                    } else {
                        LogUtil.i(TAG, "PlayVideoTexture# videoPlayManager is null or had played");
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    // onDestroy has already stopped the player; the texture goes with the view.
                    mSurfacePlay.release();
                    // Returning true lets the TextureView release the SurfaceTexture itself.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            };


    /**
     * 初始化数据
     */
    private void initData() {
        // Both receivers are registered here and unregistered in onDestroy.
        mStateReceiver = new StateReceiver();
        phoneReceiver = new PhoneReceiver();
        mStateReceiver.registStatusReceiver(this);
        phoneReceiver.registPhoneReceiver(this);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//设置无熄屏
        // Defaults to 0 when the launching intent carries no type; the value is passed on to the
        // result screen and to the upload body.
        pkType = getIntent().getIntExtra(StringConstants.SPORT_PK_TYPE, 0);
        // Step and ring events can arrive from this point on; startPKState keeps early step events
        // from being counted.
        EventBus.getDefault().register(this);

        sportPKHttp = new SportPKHttpImpl(getApplicationContext());
        faceUUID = SharedPerferenceUtil.getInstance(getApplicationContext()).getUUId();
        watchId = SharedPerferenceUtil.getInstance(getApplicationContext()).getWatchId();

        Motion.getInstance().init(getApplicationContext());
        // The resource is addressed by its integer R.raw id after the package name, not by its
        // file name.
        uri = Uri.parse(BASE_PATH + getPackageName() + File.separator + R.raw.pk);//视频

        //音乐
        try {
            spb = new SoundPool.Builder();
            spb.setMaxStreams(10);
            soundPool = spb.build();

            // Keys 1 to 4 match the countdown indices passed to playCountTimeAudio, and key 5 is
            // the finish sound; SoundPool loads the samples asynchronously.
            map = new HashMap<Integer, Integer>();
            map.put(1, soundPool.load(this.getAssets().openFd("audio/t3.wav"), 1));
            map.put(2, soundPool.load(this.getAssets().openFd("audio/t2.wav"), 2));
            map.put(3, soundPool.load(this.getAssets().openFd("audio/t1.wav"), 3));
            map.put(4, soundPool.load(this.getAssets().openFd("audio/t0.wav"), 3));
            map.put(5, soundPool.load(this.getAssets().openFd("audio/finish.wav"), 5));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 接收传感器步数广播
     *
     * @param message
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StepRecordMessage message) {
        if (startPKState) {
            int step = message.getStep();
            // The first reading after the start becomes the baseline, so currentStep counts only
            // steps taken during the run: a baseline of 1200 and a later reading of 1250 give 50.
            if (firstRecord) {
                startStep = step;
                firstRecord = false;
            }
            currentStep = step - startStep;
            // A reading below the baseline (for example 1200 followed by 30 gives -30) makes the
            // next event set a new baseline; currentStep stays negative until that event arrives.
            if (currentStep < 0) {
                firstRecord = true;
            }
            LogUtil.d(TAG, "current step:" + currentStep);
        }
    }


    /**
     * 接受Im推送广播
     *
     * @param message
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IMPushMessage message) {
        int pushType = message.getPushType();
        // An unbind push closes the screen without opening the result page.
        if (pushType == StringConstants.IM_RECEIVE_TYPE_UNBIND) {
            finish();
        }
    }

    /**
     * 接收是来电广播
     *
     * @param message
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PhoneRingMessage message) {
        String ring = message.getRing();
        LogUtil.d(TAG, "收到广播：" + ring);
        // These three commands close the screen through finishPK, which also drops pending handler
        // messages, so no result page is opened.
        if (StringConstants.FINISH_PK.equals(ring)) {//语音命令
            finishPK();
        } else if (StringConstants.VIDEO_FINISH_PK.equals(ring)) {
            finishPK();
        } else if (StringConstants.CLASS_MODE.equals(ring)) {//上课模式
            finishPK();
        } else if (StringConstants.CALL_STATE_RING.equals(ring)) {//电话摘机(闹钟和打电话)
            offhookTime = System.currentTimeMillis();
            finishPkState = true;
            // Because this check is posted on mHandler, finishPK and onDestroy cancel it when they
            // clear the handler's callbacks.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (finishPkState) {
                        finishPK();
                    }
                }
            }, dealRingTime);
        } else if (StringConstants.CALL_STATE_IDLE.equals(ring)) {//电话挂机
            idleTime = System.currentTimeMillis();
            if (idleTime - offhookTime < dealRingTime) {
                finishPkState = false;
            }
        } else {
            LogUtil.d(TAG, "receiver other message");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pk_root_rl://停止pk
                stopPK();
                break;
            default:
                break;
        }
    }

    private void stopPK(){
        if(isClickUseful){
            // A tap ends the run early only when at least 5 seconds have elapsed, that is, when
            // timeCount has fallen to 55 or less (about 84 ticks); taps that ClickUtil reports as
            // too quick are ignored.
            if ((totalTime - timeCount >= 5) && !ClickUtil.isShortFastClick()) {//完成5秒钟开始计步
                // With messageState cleared, the tick that is still pending neither redraws nor
                // reschedules, so the timeout branch cannot open the result page a second time.
                messageState = false;
                startPKState = false;
                startToPKResultActivity(totalTime - timeCount);
                LogUtil.d(TAG, "stopPK");
            }
        }
    }

    /**
     * 播放倒计时辅助音
     *
     * @param count 秒数
     */
    private void playCountTimeAudio(int count) {
        // Index 5 has no case, so the final countdown step is silent; the finish sound (key 5) is
        // played only in startToPKResultActivity.
        switch (count) {
            case 1:
                soundPool.play(map.get(1), 1, 1, 0, 0, 1);
                break;
            case 2:
                soundPool.play(map.get(2), 1, 1, 0, 0, 1);
                break;
            case 3:
                soundPool.play(map.get(3), 1, 1, 0, 0, 1);
                break;
            case 4:
                soundPool.play(map.get(4), 1, 1, 0, 0, 1);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Event and sensor input stop first; the handler is then cleared so that no countdown or
        // timer step runs after the receivers and the sound pool below are released.
        EventBus.getDefault().unregister(this);
        LogUtil.d(TAG, "PKActivity--onDestroy");
        Motion.getInstance().unregisterSensor();//关闭传感器
        super.onDestroy();

        videoPlayManager.stopVideo();//停止播放
        mHandler.removeCallbacksAndMessages(null);//清除消息

        if(mStateReceiver != null){ //注销广播
            unregisterReceiver(mStateReceiver);
        }
        if(phoneReceiver != null){
            unregisterReceiver(phoneReceiver);
        }
        if (soundPool != null) {
            LogUtil.d(TAG, "soundPool.release");
            soundPool.release();
            soundPool = null;
        }
    }


    @Override
    protected void onStop() {
        LogUtil.d(TAG, "PKActivity--onStop");
        super.onStop();
        // Moving away from the screen ends the run without a result, because finishPK finishes the
        // activity.
        finishPK();
    }

    @Override
    public void onBackPressed() {
            super.onBackPressed();
            LogUtil.d(TAG, "PKActivity--onBackPressed");
            finish();
    }

    /**
     * 跳转结果页
     *
     * @param stepTime 记录时长（秒）
     */
    private void startToPKResultActivity(double stepTime) {
        // Called from the timer's timeout with the full totalTime, and from stopPK with the
        // elapsed seconds (60 − 42.5 = 17.5); the step count sent is the last currentStep computed
        // from step events.
        LogUtil.d(TAG, "startToPKResultActivity");
        vibrator.vibrate(vibrateTime);//震动
        soundPool.play(map.get(5), 1, 1, 0, 0, 1);//播放 word	结束了

        Intent intent = new Intent(this, PKResultActivity.class);
        intent.putExtra(StringConstants.STEP_COUNT, currentStep);
        intent.putExtra(StringConstants.STEP_TIME, stepTime);
        intent.putExtra(StringConstants.SPORT_PK_TYPE, pkType);
        startActivity(intent);
        videoPlayManager.pauseVideo();
        // Finishing right after the launch means going back from the result page does not return
        // to this run.
        finish();
    }

    /**
     * 结束pk
     */
    public void finishPK() {
        LogUtil.d(TAG, "finishPK");
        // Removing all callbacks cancels the timer chain and any pending ring check before the
        // screen closes.
        mHandler.removeCallbacksAndMessages(null);//清除消息
        finish();
    }

    /**
     * 上传pk结果
     *
     * @param isSuc
     */
    private void requestPKResult(boolean isSuc) {
        // Elapsed whole seconds, truncated: 60 − 42.5 = 17.5 gives 17.
        final int cast = (int) (totalTime - timeCount);
        if (isSuc) {
            final PKRecordBody body = new PKRecordBody();
            body.setAccountId(watchId);
            if(pkType == StringConstants.FACE_TO_FACEPK){
                body.setPkId(faceUUID);
            }else{
                // A random UUID with its four hyphens removed, leaving 32 hex digits.
                body.setPkId(UUID.randomUUID().toString().replaceAll("-",""));
            }
            body.setType(pkType);
            body.setStep(currentStep);
            body.setCast(cast);
            // A failure is only logged; the success callback does nothing.
            sportPKHttp.supportPKRecord(body, new IHttpResponseCallback() {
                @Override
                public void onSuccess(Object object) {

                }

                @Override
                public void onFail(String msg) {
                    LogUtil.d(TAG, "请求失败。。" + msg);
                }
            });
        } else {
            // When isSuc is false, nothing is sent.
            LogUtil.d(TAG, "请求失败,网络异常");
        }
    }


    /**
     * 声音倒计时消息处理类
     */
    private class CountNumberHandler extends Handler {

        /**
         * The handler is created among the activity's field initializers, which run on the main
         * thread, so this method can touch views and activity fields directly.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case START_PK_TIME_COUNT:
                    startPKCountTime();
                    break;
                case START_PK:
                    startPKAnimation();
                    break;
                case START_COUNTING:
                    startAudioMessage((Integer) msg.obj);
                    break;
            }
        }

        /**
         * 开始声音倒计时
         *
         * @param i 倒计时消息
         */
        private void startAudioMessage(int i) {
            // Indices 1 to 4 each play a sound and schedule the next index 1000 ms later; index 5
            // starts the PK immediately. The first message comes at 1800 ms, so index 5 runs at
            // 1800 + 4 × 1000 = 5800 ms after onCreate.
            playCountTimeAudio(i);
            if (i < 5) {
                Message message = obtainMessage();
                message.what = START_COUNTING;
                message.obj = i + 1;
                sendMessageDelayed(message, countTimeAudioSpace);
            } else {//发送pk开始消息
                Message message = obtainMessage();
                message.what = START_PK;
                sendMessage(message);
            }
        }

        /**
         * 倒计时结束，跳转动画
         */
        private void startPKAnimation() {
            // From this point taps take effect and step events are counted; the first timer tick
            // is sent with no delay.
            isClickUseful = true;
            pkGroup.setVisibility(View.VISIBLE);
            timeCountImg.setVisibility(View.GONE);
            startPKState = true;
            Message message = obtainMessage();
            message.what = START_PK_TIME_COUNT;
            sendMessage(message);
        }

        /**
         * 开始倒计时动画
         */
        private void startPKCountTime() {
            // Each tick shows the remaining seconds to two decimals, subtracts 0.06 and
            // reschedules itself 60 ms later. Any value at or below 0.06 is shown as 0.00, and
            // once timeCount drops below zero the result page opens with the full totalTime.
            if ((timeCount >= 0) && messageState) {
                Message message = obtainMessage();
                message.what = START_PK_TIME_COUNT;
                if (timeCount <= countTimeDownSpace) {
                    countTime.setText("0.00");
                } else {
                    // Locale.CHINA fixes the decimal separator as a dot whatever the device locale
                    // is.
                    countTime.setText(String.format(Locale.CHINA, "%.2f", timeCount));
                }
                timeCount -= countTimeDownSpace;
                sendMessageDelayed(message, textviewRefreshTimeSpace);//60倍数
            } else if (timeCount < 0) {//时间到
                startPKState = false;
                startToPKResultActivity(totalTime);//执行跳转结果页
            }
        }
    }
}
