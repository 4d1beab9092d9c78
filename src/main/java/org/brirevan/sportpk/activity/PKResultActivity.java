/*
 * Shows the outcome of a step-count PK between the watch owner and an opponent. It uploads the
 * local step count and time, then takes one of three paths: it draws both accounts and highlights
 * the winner, or it waits for the opponent (a delayed forced-calculation request or an IM
 * broadcast push), or it falls back to a "result lost" panel. Data flows request → dealResponse →
 * setResultView, which posts a delayed reveal plus a handler message that opens the full-screen
 * win or lose panel over a blurred snapshot of the result area. Flags shared across these
 * callbacks keep the timer path and the push path from both running, and let callbacks that arrive
 * after back be dropped. The handler, receivers, sound pool and wake lock are released in
 * finishActivity and onDestroy.
 */
package org.brirevan.sportpk.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirevan.log.LogUtil;
import com.brirevan.utils.encode.JSONUtil;
import com.brirevan.utils.ui.DimenUtil;
import com.brirevan.utils.ui.ScreenUtils;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.brirevan.sportpk.R;
import org.brirevan.sportpk.bean.PKResultEvent;
import org.brirevan.sportpk.bean.PKSRecordResponse;
import org.brirevan.sportpk.bean.PhoneRingMessage;
import org.brirevan.sportpk.http.IHttpResponseCallback;
import org.brirevan.sportpk.http.SportPKHttpImpl;
import org.brirevan.sportpk.http.body.PKRecordBody;
import org.brirevan.sportpk.http.body.PKResultBody;
import org.brirevan.sportpk.receiver.StateReceiver;
import org.brirevan.sportpk.utils.FontUtils;
import org.brirevan.sportpk.utils.GaussianBlurUtil;
import org.brirevan.sportpk.utils.RecycleImgUtil;
import org.brirevan.sportpk.utils.SharedPerferenceUtil;
import org.brirevan.sportpk.utils.SportPKCommonUtil;
import org.brirevan.sportpk.utils.StringConstants;
import org.brirevan.sportpk.utils.ViewUtil;
import org.brirevan.sportpk.view.EaseCubicInterpolator;
import org.brirevan.sportpk.view.NumAnim;
import org.brirevan.sportpk.view.swipeback.ISlideStateListener;
import org.brirevan.sportpk.view.swipeback.SwipeBackLayout;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Description:显示普通PK和单人PK模式中“我”与“朋友”的PK结果
 */

public class PKResultActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "PKResultActivity";
    /**
     * Duration in milliseconds that NumAnim uses to count each step number up from 0.
     */
    private final int NumberAnimationTime = 800;
    /**
     * Used both as the handler message "what" and as the PKResultEvent payload, so ResultHandler
     * and EventBus subscribers see the same codes.
     */
    private static final int PK_RESULT_SUCCESS = 0;
    private static final int PK_RESULT_FAILURE = 1;
    /**
     * Created in onCreate on the main thread, so every runnable and message posted to it runs on
     * the UI thread and can touch views directly.
     */
    private ResultHandler handler;
    private ImageView resultTitleImg;
    private TextView resultTitle;
    private ImageView frGrain;
    private ImageView friendIcon;
    private ImageView myGrain;
    private ImageView myIcon;
    private TextView resultScoreTv1;
    private TextView resultScoreTv2;
    private RelativeLayout resultRl;
    private TextView myStep;
    private TextView friendStep;
    private TextView myStepTitle;
    private TextView friendStepTitle;
    private ImageView pkFriendSucImg;
    private ImageView pkMySucImg;
    private RelativeLayout pkSameStep;
    private View pkSameStepBg;
    private RelativeLayout pkResultLeftBubble;
    private RelativeLayout pkResultRightBubble;
    private RelativeLayout resultRoot;
    private RelativeLayout sucLy;
    SoundPool.Builder spb;
    SportPKHttpImpl sportPKHttp;
    /**
     * Holds the "result lost" layout; ViewStub.inflate swaps the stub out of its parent, after
     * which the stub cannot inflate again.
     */
    private ViewStub refuse;
    /**
     * Inflated in onCreate for every type except SMART_RABBIT_PK; waitRl stays null in that mode,
     * which is why most uses check it for null.
     */
    private ViewStub waitWS;
    private RelativeLayout waitRl;
    private ImageView pkResultImg;
    private TextView tvSuccessUp;
    private RelativeLayout rlResultScoretv;
    /**
     * Account id of this watch, read from preferences; compared with the winner id and with each
     * returned account id.
     */
    private String watchId;
    /**
     * Stored PK id used as pkId in face-to-face mode and again in finishRequest, so the forced
     * calculation targets the same PK as the upload.
     */
    private String faceUUID;
    private int stepCount;
    SoundPool soundPool;
    /**
     * Maps key 1 to the loaded fail sound id and key 2 to the success sound id, as filled in
     * initData.
     */
    private Map<Integer, Integer> map;
    /**
     * Milliseconds after setResultView before the win or lose panel message is delivered, so the
     * panel follows the reveal posted at 900 or 1000 ms.
     */
    private final int playFinishAnimationDelayTime = 2000;
    /**
     * Seconds the local run took, truncated from the double intent extra (32.7 becomes 32); also
     * sent as the cast field.
     */
    private int stepTime;
    /**
     * Set true when only this watch's account came back and cleared again by a two-account
     * response; the delayed forced request runs only while it is true.
     */
    boolean isNeedRequest = false;
    private String winner;
    //延迟屏幕唤醒
    private final int screenOnTime = 5000;
    /**
     * Total waiting window in seconds; postDelayTime = TOTAL_TIME - stepTime, e.g. 65 - 20 = 45 s
     * before the forced request. A negative result is treated by Handler as no delay.
     */
    private int TOTAL_TIME = 65;
    private int postDelayTime;
    private int type;
    /**
     * Absolute value of this watch's own score, inserted into the win or lose text.
     */
    private int score;
    private IMResReceiver imReceiver;
    //如果服务器没有数据返回的情况下，判断是否IM有推送过来数据消息
    private boolean isNeedIMPush = true;
    /**
     * Cleared when an IM push delivers the result, so the pending forced request skips its work.
     */
    private boolean isNeedFinishRequest = true;
    private PowerManager.WakeLock wakeLock;

    private StateReceiver mStateReceiver;
    private SwipeBackLayout swipeBackLayout;
    /**
     * Delay in milliseconds before the result reveal; raised to 1000 for a draw with equal step
     * counts.
     */
    private long playResultAnimationDelayTime = 900;
    //是否在当前页面接受到返回键操作
    private boolean backState = true;
    //是否展示过bubble提示文字
    private boolean bubbleHadShown = false;

    /**
     * Must run before initData, because swipeBack inside initData uses swipeBackLayout and sucLy.
     * The lose_ly views are not looked up here because they exist only after the refuse stub is
     * inflated.
     */
    private void assignViews() {
        resultRl = findViewById(R.id.result_rl);
        resultRoot = findViewById(R.id.result_root);
        resultTitle = findViewById(R.id.result_title_text);
        resultTitleImg = findViewById(R.id.result_title_img);
        frGrain = findViewById(R.id.friend_icon_win);
        friendIcon = findViewById(R.id.friend_icon);
        pkFriendSucImg = findViewById(R.id.friend_pk_suc_img);
        pkMySucImg = findViewById(R.id.my_pk_suc_img);
        myGrain = findViewById(R.id.my_icon_win);
        myIcon = findViewById(R.id.my_icon);
        friendStep = findViewById(R.id.friend_step);
        myStep = findViewById(R.id.my_step);
        myStepTitle = findViewById(R.id.step_text_title_my);
        friendStepTitle = findViewById(R.id.step_text_title_friend);
        resultScoreTv1 = findViewById(R.id.result_score_tv1);
        resultScoreTv2 = findViewById(R.id.result_score_tv2);
        sucLy = findViewById(R.id.suc_ly);
        pkResultImg = findViewById(R.id.iv_pk_result);
        tvSuccessUp = findViewById(R.id.tv_success_up);
        rlResultScoretv = findViewById(R.id.rl_result_score_tv);
        pkSameStep = findViewById(R.id.rl_pk_same_step);
        pkSameStepBg = findViewById(R.id.same_step_bg);
        pkResultLeftBubble = findViewById(R.id.pk_result_left_bubble);
        pkResultRightBubble= findViewById(R.id.pk_result_right_bubble);
        swipeBackLayout= findViewById(R.id.swipe_back);
        refuse = findViewById(R.id.refuse_vs);
        waitWS = findViewById(R.id.waiting_vs);

        resultRoot.setOnClickListener(this);
        sucLy.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pkresult);
        assignViews();
        initData();
        // Both branches send the same upload. SMART_RABBIT_PK shows the result layout at once,
        // while the other modes show the inflated waiting layout until a two-account result
        // arrives. The boolean returned by doNetWorkTip is passed as network availability.
        if (type == StringConstants.SMART_RABBIT_PK) {
            resultRl.setVisibility(View.VISIBLE);
            requestPKResult(SportPKCommonUtil.doNetWorkTip(getApplicationContext()));
        } else {
            waitRl = (RelativeLayout) waitWS.inflate();
            waitRl.setVisibility(View.VISIBLE);
            requestPKResult(SportPKCommonUtil.doNetWorkTip(getApplicationContext()));
        }
        // Clears keep-screen-on on the root after screenOnTime (5000 ms) through the handler, so a
        // finish that clears the handler also cancels it.
        stopKeepingScreenOnAfter(resultRoot, screenOnTime);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.i(TAG, "onStop: isScreenOn ? " + ScreenUtils.isScreenOn(this));
        // Finishes only if the screen is still on when the activity stops; a stop caused by the
        // screen going off leaves the activity alive, so its posted timers and the IM receiver
        // keep running.
        if (ScreenUtils.isScreenOn(this)) {
            finishActivity();
        }
    }

    private void initData() {
        // Registration order matters: receivers and EventBus are registered here and undone in
        // finishActivity or onDestroy, and the handler must exist before any request result can
        // post to it.
        mStateReceiver = new StateReceiver();
        mStateReceiver.registStatusReceiver(this);
        EventBus.getDefault().register(this);
        handler = new ResultHandler();
        sportPKHttp = new SportPKHttpImpl(getApplicationContext());
        watchId = SharedPerferenceUtil.getInstance(getApplicationContext()).getWatchId();
        // Intent extras default to 0, so a missing STEP_TIME gives postDelayTime of 65 seconds.
        stepTime = (int) getIntent().getDoubleExtra(StringConstants.STEP_TIME, 0);
        postDelayTime = TOTAL_TIME - stepTime;
        stepCount = getIntent().getIntExtra(StringConstants.STEP_COUNT, 0);
        type = getIntent().getIntExtra(StringConstants.SPORT_PK_TYPE, 0);
        swipeBack();
        imReceiver = new IMResReceiver(this);
        imReceiver.register();
        faceUUID = SharedPerferenceUtil.getInstance(getApplicationContext()).getUUId();
        // Sound ids are stored in map as they are loaded; any exception while building the pool or
        // opening an asset is printed and initialisation continues without sound.
        try {
            spb = new SoundPool.Builder();
            spb.setMaxStreams(10);
            soundPool = spb.build();
            map = new HashMap<>();
            // Key 1 is the fail sound with priority 1, and key 2 below is the success sound with
            // priority 2; resultFailAnimation and resultSucAnimation play them by these keys.
            map.put(1, soundPool.load(this.getAssets()
                    .openFd("audio/pk_fail.wav"), 1));
            map.put(2, soundPool.load(this.getAssets()
                    .openFd("audio/pk_suc.wav"), 2));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Delivered on the main thread; a CLASS_MODE ring closes the screen through finish(), so
     * cleanup then happens only in onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PhoneRingMessage ringMessage) {
        String message = ringMessage.getRing();
        LogUtil.d(TAG, "收到广播：" + message);
        if (StringConstants.CLASS_MODE.equals(message)) {
            finish();
        }
    }

    /**
     * 发起请求获取PK结果
     */
    private void requestPKResult(boolean isNetwork) {
        // Without network, the upload is skipped and the lost panel is shown right away, together
        // with a toast.
        if (isNetwork) {
            PKRecordBody body = new PKRecordBody();
            body.setAccountId(watchId);
            // Face-to-face uses the stored shared id. The other modes make a fresh 32-character
            // hex id (a UUID with its four dashes removed) and swap the friend icon for a
            // placeholder image.
            if (type == StringConstants.FACE_TO_FACEPK) {
                body.setPkId(faceUUID);
            } else {
                body.setPkId(UUID.randomUUID().toString().replaceAll("-", ""));
                friendIcon.setImageDrawable(getDrawable(R.mipmap.pk_txt));
            }
            body.setType(type);
            body.setStep(stepCount);
            // The server field cast receives the run time in whole seconds.
            body.setCast(stepTime);
            sportPKHttp.supportPKRecord(body, new IHttpResponseCallback() {
                @Override
                public void onSuccess(Object o) {
                    LogUtil.d(TAG, "请求成功。。");
                    PKSRecordResponse response = (PKSRecordResponse) o;
                    // backState turns false on back press, so responses that arrive after leaving
                    // are ignored instead of touching views.
                    if (backState) {
                        dealResponse(response.getData());
                    }
                }

                @Override
                public void onFail(String error) {
                    // On failure, both the waiting and result layouts are hidden before the lost
                    // panel inflates, so only that panel is visible.
                    if (backState) {
                        LogUtil.d(TAG, "请求失败。。" + error);
                        if (waitRl != null) {
                            waitRl.setVisibility(View.GONE);
                        }
                        if (resultRl != null) {
                            resultRl.setVisibility(View.GONE);
                        }
                        resultLoseNetAnimation();
                    }
                }
            });
        } else {
            if (backState) {
                if (waitRl != null) {
                    waitRl.setVisibility(View.GONE);
                }
                if (resultRl != null) {
                    resultRl.setVisibility(View.GONE);
                }
                resultLoseNetAnimation();
                Toast.makeText(this, R.string.net_work_unavailable, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * 处理请求Pk的返回数据
     */
    private void dealResponse(PKSRecordResponse.DataBean data) {
        // A null data bean or null account list is treated like a lost result. Only the waiting
        // layout is hidden in that branch.
        if (data != null && data.getAccounts() != null) {
            winner = data.getWinner();
            List<PKSRecordResponse.DataBean.AccountsBean> accounts = data.getAccounts();
            int accSize = accounts.size();
            // One account means only this watch's record is known so far.
            if (accSize == 1) {
                LogUtil.d(TAG, "postDelayTime =:" + postDelayTime);
                isNeedRequest = true;
                PKSRecordResponse.DataBean.AccountsBean item = accounts.get(0);
                // In SMART_RABBIT_PK mode the opponent comes from the server, so a single account
                // is shown as the lost result rather than waited on.
                if (type == StringConstants.SMART_RABBIT_PK) {
                    resultLoseNetAnimation();
                    LogUtil.d(TAG, "服务器异常，天才兔步数生成失败");
                } else {
                    // Other modes wait postDelayTime seconds, e.g. stepTime 20 gives 45 × 1000 =
                    // 45000 ms. They then force a server calculation unless a two-account response
                    // or an IM push has arrived first.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isNeedRequest && isNeedFinishRequest) {
                                // Closes the IM path so a push arriving during the forced request
                                // is not processed as well.
                                isNeedIMPush = false;
                                // The screen may have turned off during the wait, so it is woken
                                // before the result is shown.
                                screenOn();
                                if (backState) {
                                    finishRequest(SportPKCommonUtil.doNetWorkTip(getApplicationContext()));
                                }
                            }
                        }
                    }, postDelayTime * 1000);
                }
            } else if (accSize == 2) {
                isNeedRequest = false;
                if (watchId.equals(accounts.get(0).getAccountId())) {
                    score = Math.abs(accounts.get(0).getScore());
                    setResultView(accounts.get(1));
                } else {
                    score = Math.abs(accounts.get(1).getScore());
                    setResultView(accounts.get(0));
                }
            } else {
                LogUtil.d(TAG, "请求结果返回数据异常");
            }
        } else {
            LogUtil.d(TAG, "请求结果为null");
            if (waitRl != null) {
                waitRl.setVisibility(View.GONE);
            }
            resultLoseNetAnimation();
        }
    }


    /**
     * 一段时间后再次请求
     */
    private void finishRequest(boolean isNetWork) {
        // Only scheduled from the non-SMART_RABBIT branch of dealResponse, where onCreate has
        // inflated the waiting layout, so waitRl is non-null throughout this method.
        LogUtil.d(TAG, "请求强制计算PK结果");
        if (isNetWork) {
            PKResultBody body = new PKResultBody();
            body.setPkId(faceUUID);
            sportPKHttp.requestPKResult(body, new IHttpResponseCallback() {
                @Override
                public void onSuccess(Object o) {
                    PKSRecordResponse response = (PKSRecordResponse) o;
                    LogUtil.d(TAG,"强制计算请求结果");
                    // Accepted only with at least two accounts and a non-zero cast on both of the
                    // first two; anything else ends in the lost panel.
                    if (response.getData() != null && response.getData().getAccounts() != null
                            && response.getData().getAccounts().size() >= 2) {
                        if (response.getData().getAccounts().get(0).getCast() == 0 ||
                                response.getData().getAccounts().get(1).getCast() == 0) {
                            LogUtil.d(TAG, "强制计算请求结果数据长度为1");
                            waitRl.setVisibility(View.GONE);
                            resultLoseNetAnimation();
                        } else {
                            // Goes back through dealResponse. With exactly two accounts that
                            // reaches setResultView, and isNeedRequest is cleared there.
                            dealResponse(response.getData());
                        }
                    } else {
                        LogUtil.d(TAG, "强制计算请求结果数据长度为1");
                        waitRl.setVisibility(View.GONE);
                        resultLoseNetAnimation();
                    }
                }

                @Override
                public void onFail(String error) {
                    LogUtil.d(TAG, "请求失败。。" + error);
                    waitRl.setVisibility(View.GONE);
                    resultLoseNetAnimation();
                }
            });
        } else {
            waitRl.setVisibility(View.GONE);
            resultLoseNetAnimation();
            Toast.makeText(this, "没有网络", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // lose_ly exists only after resultLoseNetAnimation inflates the refuse stub and sets
            // this listener on it.
            case R.id.lose_ly:
                finishActivity();
                break;
            // Tapping the full-screen panel hides it and reveals the speech bubble, the same as a
            // swipe does.
            case R.id.suc_ly:
                LogUtil.d(TAG,"点击事件suc_ly");
                sucLy.setVisibility(View.GONE);
                startBubbleMessage();
                break;
        }
    }

    /**
     * Acquires the lock only while the screen is off. ACQUIRE_CAUSES_WAKEUP turns the screen on
     * dimly, and the release is posted after screenOnTime (5000 ms).
     */
    private void screenOn() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (!pm.isScreenOn()) {
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK |
                    PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG:");
            wakeLock.acquire();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    wakeLock.release();
                }
            }, screenOnTime);
        }
    }


    /**
     * 设置pk结果显示（请求结果页面调用）
     *
     * @param friend
     */
    private void setResultView(PKSRecordResponse.DataBean.AccountsBean friend) {
        // Only called for two-account results. In face-to-face mode it also replaces the waiting
        // layout with the result layout.
        FontUtils.useDefaultFont(this, myStep,friendStep);
        if (type == StringConstants.FACE_TO_FACEPK) {
            waitRl.setVisibility(View.GONE);
            resultRl.setVisibility(View.VISIBLE);
            // Shows the generic friend portrait and sets its layout size to 98 × 100 pixels, since
            // LayoutParams values are pixels.
            ViewGroup.LayoutParams params = friendIcon.getLayoutParams();
            friendIcon.setImageDrawable(getDrawable(R.mipmap.ic_portrait_friend));
            //设置控件宽高
            params.height = 100;
            params.width = 98;
            friendIcon.setLayoutParams(params);
        }
        // A zero step count is not animated and keeps the text the layout already holds; the same
        // applies to this watch's count below.
        if (friend.getStep() > 0) {
            NumAnim.startAnim(friendStep, friend.getStep(), NumberAnimationTime, 0);
        }
        if (stepCount != 0) {
            NumAnim.startAnim(myStep, stepCount, NumberAnimationTime, 0);
        }

        // A null winner always leads to the draw animation in the runnable below, even if the step
        // counts differ; only an equal-step draw gets the longer 1000 ms delay.
        if (winner == null && stepCount == friend.getStep()) {
            playResultAnimationDelayTime = 1000;
        }
        //动画执行完毕后展示PK结果
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resultTitleImg.setImageDrawable(getDrawable(R.mipmap.pk_result));
                resultTitle.setText(getResources().getText(R.string.pk_result));
                if (winner == null) {
                    resultDogfallAnimation();
                    return;
                }
                if (winner != null) {
                    if (winner.equals(watchId)) {
                        if (type == StringConstants.FACE_TO_FACEPK) {
                            ViewUtil.changeImageGray(friendIcon);
                        } else {
                            friendIcon.setImageDrawable(getDrawable(R.mipmap.pk_lost));
                        }
                        myStep.setTextColor(getColor(R.color.pk_step_suc));
                        friendStep.setTextColor(getColor(R.color.pk_step_fail));
                        friendStepTitle.setTextColor(getColor(R.color.pk_step_fail));
                        pkMySucImg.setVisibility(View.VISIBLE);
                        myGrain.setVisibility(View.VISIBLE);
                        //小动画
                        setAnimation(myGrain, pkMySucImg);
                    } else {
                        friendStep.setTextColor(getColor(R.color.pk_step_suc));
                        myStep.setTextColor(getColor(R.color.pk_step_fail));
                        myStepTitle.setTextColor(getColor(R.color.pk_step_fail));
                        ViewUtil.changeImageGray(myIcon);
                        pkFriendSucImg.setVisibility(View.VISIBLE);
                        frGrain.setVisibility(View.VISIBLE);
                        //小动画
                        setAnimation(frGrain, pkFriendSucImg);
                    }
                }

            }
        }, playResultAnimationDelayTime);

        //播放结束动画，弹出PK结果
        if (winner != null) {
            if (winner.equals(watchId)) {
                Message message = handler.obtainMessage();
                message.what = PK_RESULT_SUCCESS;
                handler.sendMessageDelayed(message, playFinishAnimationDelayTime);
                EventBus.getDefault().post(new PKResultEvent(PK_RESULT_SUCCESS));
            } else {
                Message message = handler.obtainMessage();
                message.what = PK_RESULT_FAILURE;
                handler.sendMessageDelayed(message, playFinishAnimationDelayTime);
                EventBus.getDefault().post(new PKResultEvent(PK_RESULT_FAILURE));
            }
        }
        resultTitle.requestFocus();
    }

    /**
     * The grain fades in over 400 ms. At the same time the badge fades in and grows from 0.5 to
     * 1.1 in 250 ms, then a second set started on its end settles it to 1.0 in 150 ms, so both
     * finish at about 400 ms.
     */
    public void setAnimation(View grain, final View suc) {
        ObjectAnimator grainAlpha = ObjectAnimator.ofFloat(grain, "alpha", 0, 1);
        grainAlpha.setDuration(400);
        grainAlpha.setInterpolator(new EaseCubicInterpolator(0.66f, 0.0f, 0.34f, 1.0f));

        ObjectAnimator sucAlpha = ObjectAnimator.ofFloat(suc, "alpha", 0, 1);
        ObjectAnimator sucScaleX1 = ObjectAnimator.ofFloat(suc, "scaleX", 0.5f, 1.1f);
        ObjectAnimator sucScaleY1 = ObjectAnimator.ofFloat(suc, "scaleY", 0.5f, 1.1f);
        AnimatorSet sucAnimatorSet1 = new AnimatorSet();
        sucAnimatorSet1.setDuration(250);
        sucAnimatorSet1.setInterpolator(new EaseCubicInterpolator(0.0f, 0.0f, 0.58f, 1.0f));
        sucAnimatorSet1.play(sucAlpha).with(sucScaleX1).with(sucScaleY1);
        sucAnimatorSet1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ObjectAnimator sucScaleX2 = ObjectAnimator.ofFloat(suc, "scaleX", 1.1f, 1.0f);
                ObjectAnimator sucScaleY2 = ObjectAnimator.ofFloat(suc, "scaleY", 1.1f, 1.0f);
                AnimatorSet sucAnimatorSet2 = new AnimatorSet();
                sucAnimatorSet2.setDuration(150);
                sucAnimatorSet2.setInterpolator(new EaseCubicInterpolator(0.0f, 0.0f, 0.58f, 1.0f));
                sucAnimatorSet2.play(sucScaleX2).with(sucScaleY2);
                sucAnimatorSet2.start();
            }
        });
        grainAlpha.start();
        sucAnimatorSet1.start();
    }

    @SuppressWarnings("deprecation")
    private void resultLoseNetAnimation() {
        LogUtil.d(TAG, "结果上传火星去了");
        refuse.inflate();
        LinearLayout loseLy = findViewById(R.id.lose_ly);
        TextView loseTv = findViewById(R.id.lose_tv);
        ImageView loseImg = findViewById(R.id.lose_img);
        TextView loseNextTv = findViewById(R.id.lose_next_tv);
        loseLy.setVisibility(View.VISIBLE);
        // Makes a tap on the lost panel close the screen through onClick.
        loseLy.setOnClickListener(this);
        loseImg.setImageDrawable(getDrawable(R.mipmap.pk_moon));
        loseTv.setText(getResources().getText(R.string.lost_tv_text));
        loseNextTv.setText(getResources().getText(R.string.lost_tv2_text));
    }

    /**
     * 结果平局动画
     */
    @SuppressWarnings("deprecation")
    private void resultDogfallAnimation() {
        LogUtil.d(TAG, "平局  resultDogfallAnimation");
        friendStep.setTextColor(getColor(R.color.pk_step_suc));
        friendStepTitle.setTextColor(getColor(R.color.pk_step_suc));
        myStep.setTextColor(getColor(R.color.pk_step_suc));
        myStepTitle.setTextColor(getColor(R.color.pk_step_suc));
        ViewUtil.changeLight(friendIcon, -100);
        ViewUtil.changeLight(myIcon, -100);
        // The badge grows from 0 to 1.1 over 250 ms and then settles to 1.0 over 150 ms. The
        // dimming background fades to alpha 0.65 over 300 ms at the same time.
        ObjectAnimator sucScaleX1 = ObjectAnimator.ofFloat(pkSameStep, "scaleX", 0.0f, 1.1f);
        ObjectAnimator sucScaleY1 = ObjectAnimator.ofFloat(pkSameStep, "scaleY", 0.0f, 1.1f);
        AnimatorSet sucAnimatorSet1 = new AnimatorSet();
        sucAnimatorSet1.setInterpolator(new EaseCubicInterpolator(0.0f, 0.0f, 0.58f, 1.0f));
        sucAnimatorSet1.setDuration(250);
        sucAnimatorSet1.play(sucScaleX1).with(sucScaleY1);
        sucAnimatorSet1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ObjectAnimator sucScaleX2 = ObjectAnimator.ofFloat(pkSameStep, "scaleX", 1.1f, 1f);
                ObjectAnimator sucScaleY2 = ObjectAnimator.ofFloat(pkSameStep, "scaleY", 1.1f, 1f);
                AnimatorSet sucAnimatorSet2 = new AnimatorSet();
                sucAnimatorSet2.setDuration(150);
                sucAnimatorSet2.setInterpolator(new EaseCubicInterpolator(0.0f, 0.0f, 0.58f, 1.0f));
                sucAnimatorSet2.play(sucScaleX2).with(sucScaleY2);
                sucAnimatorSet2.start();
            }
        });
        ObjectAnimator sameBgAlpha = ObjectAnimator.ofFloat(pkSameStepBg, "alpha", 0, 0.65f);
        AnimatorSet sameBgSet = new AnimatorSet();
        sameBgSet.setInterpolator(new EaseCubicInterpolator(0.0f, 0.0f, 0.58f, 1.0f));
        sameBgSet.setDuration(300);
        sameBgSet.play(sameBgAlpha);

        // The views are made visible before their animators start, so the first frame already uses
        // the start scale and alpha.
        pkSameStep.setVisibility(View.VISIBLE);
        pkSameStepBg.setVisibility(View.VISIBLE);
        sucAnimatorSet1.start();
        sameBgSet.start();
        resultTitle.requestFocus();

    }

    /**
     * 结果失败动画
     */
    private void resultFailAnimation() {
        // Starts the blur capture of the result layout; the panel appears when the blurred bitmap
        // is delivered to doGetViewBlur's subscriber.
        LogUtil.d(TAG, "我输了  resultFailAnimation");
        new GaussianBlurThread().start();
        // nextInt(3) returns 0, 1 or 2, so one of the three image and text pairs is always chosen.
        int num = new Random().nextInt(3);
        if (num == 0) {
            pkResultImg.setImageResource(R.drawable.broken_heart);
            tvSuccessUp.setText(R.string.fail_text1);
        } else if (num == 1) {
            pkResultImg.setImageResource(R.drawable.refueling);
            tvSuccessUp.setText(R.string.fail_text2);
        } else if (num == 2) {
            pkResultImg.setImageResource(R.drawable.volcano);
            tvSuccessUp.setText(R.string.fail_text3);
        }

        // Gives the lose text a 20 dp top margin.
        ViewUtil.setMargins(tvSuccessUp,0,DimenUtil.dp2px(this,20),0,0);
        if (soundPool != null) {
            soundPool.play(map.get(1), 1, 1, 0, 0, 1);
        }
        // SMART_RABBIT_PK shows a plain lose message; the other modes insert score into the
        // resource pattern through MessageFormat, which formats larger ints with locale grouping,
        // e.g. 1234 as "1,234".
        if (type == StringConstants.SMART_RABBIT_PK) {
            resultScoreTv1.setText(getResources().getString(R.string.result_sorry));
            resultScoreTv2.setText(getString(R.string.result_lose));
        } else {
            resultScoreTv1.setText(getResources().getString(R.string.result_sorry));
            resultScoreTv2.setText(MessageFormat.format(getString(R.string.result_lose_x_score), score));
        }
        // Clears keep-screen-on on the panel 5000 ms later, through the handler.
        stopKeepingScreenOnAfter(sucLy, screenOnTime);
        showAni();
    }

    /**
     * 结果成功动画
     */
    private void resultSucAnimation() {
        LogUtil.d(TAG, "我赢了  resultSucAnimation");
        new GaussianBlurThread().start();
        // A run of exactly 100 steps always gets the steps image (Chinese or English version by
        // default locale language) and win_text3 instead of a random pick.
        if (stepCount == 100) {
            if (Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage())) {
                pkResultImg.setImageResource(R.drawable.steps);
            }else{
                pkResultImg.setImageResource(R.drawable.steps_en);
            }
            tvSuccessUp.setText(R.string.win_text3);
        }else{
            int num = new Random().nextInt(3);
            if (num == 0) {
                pkResultImg.setImageResource(R.drawable.fisted_hand);
                tvSuccessUp.setText(R.string.win_text1);
            } else if (num == 1) {
                pkResultImg.setImageResource(R.drawable.victory_awesome);
                tvSuccessUp.setText(R.string.win_text2);
            } else if (num == 2) {
                pkResultImg.setImageResource(R.drawable.rocket);
                // In Chinese, the rocket text is set to 39 sp and gets a 71 dp top margin; other
                // languages keep the layout's size and margin.
                if (Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage())) {
                    tvSuccessUp.setText(R.string.win_text4);
                    tvSuccessUp.setTextSize(39f);
                    ViewUtil.setMargins(tvSuccessUp, 0, DimenUtil.dp2px(this, 71), 0, 0);
                } else {
                    tvSuccessUp.setText(R.string.win_text4);
                }
            }

            if (Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage())) {

            } else {

            }
        }

        if (soundPool != null) {
            // Plays map key 2, the success sound, at full volume once at normal rate.
            soundPool.play(map.get(2), 1, 1, 0, 0, 1);
        }
        if (type == StringConstants.SMART_RABBIT_PK) {
            resultScoreTv1.setText(getResources().getString(R.string.result_congratulation));
            resultScoreTv2.setText(MessageFormat.format(getString(R.string.result_win_x_score), score));
        } else {
            resultScoreTv1.setText(getResources().getString(R.string.result_congratulation));
            // Both modes put the same score-bearing congratulation text into the panel.
            resultScoreTv2.setText(MessageFormat.format(getString(R.string.result_win_x_score), score));
        }
        stopKeepingScreenOnAfter(sucLy, screenOnTime);
        showAni();

    }

    /**
     * Posted on the shared handler, so removeCallbacksAndMessages in finishActivity or onDestroy
     * cancels a clear that is still pending.
     */
    private void stopKeepingScreenOnAfter(final View view, long screenOnTime) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setKeepScreenOn(false);
            }
        }, screenOnTime);
    }

    /**
     * The result image grows from 0 to 1.1 over 400 ms and then settles to 1.0 over 200 ms in a
     * second set started on the first one's end.
     */
    private void showAni() {
        ObjectAnimator pkResultImgScaleX = ObjectAnimator.
                ofFloat(pkResultImg, "scaleX", 0, 1.1f);
        ObjectAnimator pkResultImgScaleY = ObjectAnimator.
                ofFloat(pkResultImg, "scaleY", 0, 1.1f);
        AnimatorSet pkResultImgSet = new AnimatorSet();
        pkResultImgSet.setInterpolator(new EaseCubicInterpolator
                (0.52f, 0.0f, 0.74f, 0.0f));
        pkResultImgSet.setDuration(400);
        pkResultImgSet.play(pkResultImgScaleX).with(pkResultImgScaleY);
        pkResultImgSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                ObjectAnimator pkResultImgScaleX =
                        ObjectAnimator.ofFloat(pkResultImg, "scaleX", 1.1f,
                                1f);
                ObjectAnimator pkResultImgScaleY =
                        ObjectAnimator.ofFloat(pkResultImg, "scaleY", 1.1f,
                                1f);
                AnimatorSet pkResultImgSet1 = new AnimatorSet();
                pkResultImgSet1.setInterpolator(new EaseCubicInterpolator
                        (0.52f, 0.0f, 0.74f, 0.0f));
                pkResultImgSet1.setDuration(200);
                pkResultImgSet1.play(pkResultImgScaleX).with(pkResultImgScaleY);
                pkResultImgSet1.start();
            }
        });
        // The score block dims from alpha 1 to 0.9 in 50 ms.
        ObjectAnimator rlResultScoreAlpha =
                ObjectAnimator.ofFloat(rlResultScoretv, "alpha", 1f, 0.9f);
        rlResultScoreAlpha.setDuration(50);

        ObjectAnimator tvSuccessUpAlpha =
                ObjectAnimator.ofFloat(tvSuccessUp, "alpha", 0.0f, 1.0f);
        tvSuccessUpAlpha.setDuration(200);
        // With a single value, the animator starts from the view's current translationY and moves
        // the text to -10 dp over 400 ms while it fades in over 200 ms.
        ObjectAnimator tvSuccessUpTranslationY = ObjectAnimator.
                ofFloat(tvSuccessUp, "translationY",
                        -DimenUtil.dp2px(this, 10));
        tvSuccessUpTranslationY.setDuration(400);

        AnimatorSet resultScoreXY = new AnimatorSet();
        resultScoreXY.setInterpolator(new EaseCubicInterpolator(0.42f,
                0.0f, 1f, 1f));
        AnimatorSet successUpXY = new AnimatorSet();
        successUpXY.setInterpolator(new EaseCubicInterpolator(0.42f,
                0.0f, 1f, 1f));
        resultScoreXY.play(rlResultScoreAlpha);
        successUpXY.play(tvSuccessUpAlpha).with(tvSuccessUpTranslationY);
        pkResultImgSet.start();
        resultScoreXY.start();
        successUpXY.start();
    }


    private void startBubbleMessage() {
        LogUtil.d(TAG, "显示bubble消息");
        // bubbleHadShown makes the bubble appear at most once, whether it was reached by tap, back
        // swipe or exit swipe.
        if (bubbleHadShown){
            return;
        }
        // TextUtils.isEmpty covers a null winner. A win by this watch shows the right bubble; a
        // loss or draw shows the left one, each fading and growing from 0.5 to 1 over 250 ms.
        if (!TextUtils.isEmpty(winner)&&winner.equals(watchId)){
            ObjectAnimator bubbleAlpha=ObjectAnimator.ofFloat(pkResultRightBubble,"alpha",0f,1f);
            ObjectAnimator bubbleScaleX=ObjectAnimator.ofFloat(pkResultRightBubble,"scaleX",0.5f,1f);
            ObjectAnimator bubbleScaleY=ObjectAnimator.ofFloat(pkResultRightBubble,"scaleY",0.5f,1f);
            AnimatorSet bubbleAnimatorSet = new AnimatorSet();
            bubbleAnimatorSet.setInterpolator(new EaseCubicInterpolator(0.42f, 0.0f, 0.58f, 1.0f));
            bubbleAnimatorSet.setDuration(250);
            bubbleAnimatorSet.play(bubbleAlpha).with(bubbleScaleX).with(bubbleScaleY);
            pkResultRightBubble.setVisibility(View.VISIBLE);
            bubbleAnimatorSet.start();
        }else{
            ObjectAnimator bubbleAlpha=ObjectAnimator.ofFloat(pkResultLeftBubble,"alpha",0f,1f);
            ObjectAnimator bubbleScaleX=ObjectAnimator.ofFloat(pkResultLeftBubble,"scaleX",0.5f,1f);
            ObjectAnimator bubbleScaleY=ObjectAnimator.ofFloat(pkResultLeftBubble,"scaleY",0.5f,1f);
            AnimatorSet bubbleAnimatorSet = new AnimatorSet();
            bubbleAnimatorSet.setInterpolator(new EaseCubicInterpolator(0.42f, 0.0f, 0.58f, 1.0f));
            bubbleAnimatorSet.setDuration(250);
            bubbleAnimatorSet.play(bubbleAlpha).with(bubbleScaleX).with(bubbleScaleY);
            pkResultLeftBubble.setVisibility(View.VISIBLE);
            bubbleAnimatorSet.start();
        }
        bubbleHadShown = true;
    }

    /**
     * 滑动返回
     */
    public void swipeBack() {
        // Registers sucLy, the full-screen result panel, as the slidable content, and lets it
        // intercept touches while the panel is up.
        swipeBackLayout.setContentView(sucLy);
        swipeBackLayout.setParentIntercept(true);
        swipeBackLayout.setLeftSlideWidth(200);
        // Back and exit slides do the same thing: hide the panel, show the bubble once, and give
        // touch handling back to the parent.
        swipeBackLayout.setSlideStateListener(new ISlideStateListener() {
            @Override
            public void onSlideBack() {
                LogUtil.d(TAG,"onSlideBack");
                sucLy.setVisibility(View.GONE);
                startBubbleMessage();
                swipeBackLayout.setParentIntercept(false);
            }

            @Override
            public void onSlideExit() {
                LogUtil.d(TAG,"onSlideExit");
                sucLy.setVisibility(View.GONE);
                startBubbleMessage();
                swipeBackLayout.setParentIntercept(false);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending runnable and message, including the delayed forced request, the
        // panel message and the keep-screen-on clears.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // soundPool is set to null after release so a second cleanup in finishActivity or here
        // skips it.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        if (mStateReceiver != null) {
            unregisterReceiver(mStateReceiver);
        }
        // Ended without finishActivity (e.g. class mode): stop taking events and IM pushes.
        if (imReceiver != null) {
            imReceiver.unRegister();
        }
        EventBus.getDefault().unregister(this);
        // The delayed release was dropped with the handler's callbacks above.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public void onBackPressed() {
        // Cleared before finishing so HTTP callbacks that are still in flight skip their UI work.
        backState = false;
        super.onBackPressed();
        finishActivity();
    }

    /**
     * Also reached from onStop and the lost panel tap; onDestroy repeats most of these steps, and
     * unRegister and the null checks make the repeat harmless.
     */
    private void finishActivity() {
        LogUtil.d(TAG, "PKResultActivity--onBackPressed");
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (imReceiver != null) {
            imReceiver.unRegister();
        }
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        finish();
        // System.gc only asks the runtime for a collection; it does not force one.
        System.gc();
    }

    /**
     * 给View加上高斯模糊背景
     */
    @SuppressWarnings("deprecation")
    private void doGetViewBlur(final View view) {
        // The view bitmap is captured on the calling thread, the UI thread via GaussianBlurThread.
        // Blurring at radius 25 and adding the black mask run on the io scheduler, and the result
        // is delivered on the main thread.
        final GaussianBlurUtil util = new GaussianBlurUtil(this);
        final Bitmap viewBitmap = util.getViewBitmap(view);
        Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                Bitmap blurBitmap = util.doBlur(viewBitmap, 25f);
                subscriber.onNext(util.addBlackMask(blurBitmap));
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Bitmap>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Shows the panel on its plain background, as for a missing bitmap.
                        onNext(null);
                    }

                    @Override
                    public void onNext(Bitmap bitmap) {
                        // Shows the swipe container and the panel, using the plain pk_bmg image as
                        // background when no bitmap is available.
                        swipeBackLayout.setVisibility(View.VISIBLE);
                        sucLy.setVisibility(View.VISIBLE);
                        if (bitmap == null) {
                            sucLy.setBackground(getDrawable(R.mipmap.pk_bmg));
                        } else {
                            sucLy.setBackground(new BitmapDrawable(getResources(), bitmap));
                        }
                        view.setDrawingCacheEnabled(false);
                    }
                });
    }
    /**
     * 释放内存
     */
    public void recycleResource() {
        RecycleImgUtil.recycleImageViewBitMap(resultTitleImg);
        RecycleImgUtil.recycleImageViewBitMap(frGrain);
        RecycleImgUtil.recycleImageViewBitMap(myGrain);
        RecycleImgUtil.recycleImageViewBitMap(friendIcon);
        RecycleImgUtil.recycleImageViewBitMap(myIcon);
    }

    /**
     * Started by both resultFailAnimation and resultSucAnimation; its only work is to post
     * doGetViewBlur to the UI thread.
     */
    class GaussianBlurThread extends Thread {
        @Override
        public void run() {
            super.run();
            if (resultRl != null) {
                // The view is drawn on the UI thread; the blur itself runs on the io scheduler.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        doGetViewBlur(resultRl);
                    }
                });
            }
        }
    }

    /**
     * Receives the PK_RESULT_SUCCESS or PK_RESULT_FAILURE message that setResultView sends 2000 ms
     * after the reveal is scheduled, and opens the matching panel.
     */
    class ResultHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PK_RESULT_FAILURE:
                    resultFailAnimation();
                    break;
                case PK_RESULT_SUCCESS:
                    resultSucAnimation();
                    break;
            }
        }
    }

    /**
     * Registered in initData with the activity as context. isRegister keeps unRegister from
     * calling unregisterReceiver twice, which would throw IllegalArgumentException.
     */
    class IMResReceiver extends BroadcastReceiver {
        private Boolean isRegister = false;
        public Context mContext;

        public IMResReceiver(Context context) {
            mContext = context;
        }

        protected void register() {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(StringConstants.IM_ACTION);
            mContext.registerReceiver(this, intentFilter);
            isRegister = true;
        }

        protected void unRegister() {
            if (isRegister) {
                mContext.unregisterReceiver(this);
                isRegister = false;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action is handled; the push mode defaults to 0 when the extra is missing.
            if (StringConstants.IM_ACTION.equals(intent.getAction())) {
                int pushMode = intent.getIntExtra(StringConstants.PUSH_MODE, 0);
                String content = intent.getStringExtra(StringConstants.PUSH_MSG);
                LogUtil.d(TAG, "onReceive imType:" + pushMode + ",content:" + content);
                //410：PK结果数据返回
                if (pushMode == StringConstants.IM_RECEIVE_TYPE && type == StringConstants.FACE_TO_FACEPK
                        && isNeedIMPush) {
                    // Accepted only in face-to-face mode and only while isNeedIMPush is still
                    // true. Clearing isNeedFinishRequest stops the delayed forced request, and the
                    // screen is woken before drawing.
                    isNeedFinishRequest = false;
                    screenOn();
                    // The pushed JSON is parsed into the same DataBean the HTTP path returns, so
                    // dealResponse handles both sources the same way.
                    PKSRecordResponse.DataBean dataBean = JSONUtil.fromJSON(content, PKSRecordResponse.DataBean.class);
                    LogUtil.d(TAG, " IM PUSH response:" + JSONUtil.toJSON(dataBean));
                    dealResponse(dataBean);
                }
            }
        }
    }


}
