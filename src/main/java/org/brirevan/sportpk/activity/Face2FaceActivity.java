/*
 * Runs the face-to-face PK pairing screen: it makes sure Bluetooth is on, binds BleManagerService
 * and has it scan and advertise, then waits for EventBus events that report the peer watch or a
 * failure. A Timer armed in onResume shows the failure view after TIME_OUT unless a success event
 * cancels it first. On success the peer string is split into a name and a UUID, the name is sized
 * to fit and shown, and a PK game is registered over HTTP under the larger of the two UUIDs, after
 * which PKActivity starts. The session status in the shared StatusInfo decides whether scanning
 * starts, and lifecycle callbacks stop scanning, unbind, release sounds and may switch Bluetooth
 * off.
 */
package org.brirevan.sportpk.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.brirevan.hardware.bluetooth.ble.util.BleUtils;
import com.brirevan.log.Log;
import com.brirevan.log.LogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.brirevan.sportpk.R;
import org.brirevan.sportpk.bean.PhoneRingMessage;
import org.brirevan.sportpk.bean.PkGameResponse;
import org.brirevan.sportpk.bluetooth.AddFriendUiEvent;
import org.brirevan.sportpk.bluetooth.InitServeImpl;
import org.brirevan.sportpk.bluetooth.Role;
import org.brirevan.sportpk.bluetooth.StatusInfo;
import org.brirevan.sportpk.bluetooth.client.BleClient;
import org.brirevan.sportpk.bluetooth.server.BleServer;
import org.brirevan.sportpk.bluetooth.service.BleManagerService;
import org.brirevan.sportpk.http.IHttpResponseCallback;
import org.brirevan.sportpk.http.SportPKHttpImpl;
import org.brirevan.sportpk.http.body.PKGameBody;
import org.brirevan.sportpk.receiver.PhoneReceiver;
import org.brirevan.sportpk.receiver.StateReceiver;
import org.brirevan.sportpk.utils.SharedPerferenceUtil;
import org.brirevan.sportpk.utils.StringConstants;

/**
 * 当面pk的扫描界面
 */
public final class Face2FaceActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "Face2FaceActivity";

    /**当面pk扫描失败超时时间*/
    private static final long TIME_OUT = 30 * 1000;

    /******
     * Broadcast action name for showing alarm clock view
     */
    private static final String ALARM_VIEW_SHOWING_ACTION = "com.brirevan.alarmclock.action.ALARM_VIEW_SHOWING";
    /**
     * Lottie animation that plays while scanning; it is paused when either the success view or the
     * failure view takes over.
     */
    private LottieAnimationView faceToFaceContact;
    /**
     * Root layout whose keep-screen-on flag is cleared by the runnable posted in initVariables.
     */
    private RelativeLayout faceRL;

    /**
     * 语音提示
     **/
    SoundPool soundPool;
    SoundPool.Builder spb;
    /**
     * Maps a local key to the sound id returned by SoundPool.load; key 1 is the finish sound
     * played when the peer is found.
     */
    private Map<Integer, Integer> map;    //存放id
    /**
     * watchId的长度上限
     **/
    private int WATCHID_LENGTH = 40;

    /**
     * Pixel thresholds compared with the friend's name measured at 17sp; the wider the name, the
     * smaller the text size chosen in showBleConnectView.
     */
    private final int NAME_MIDDLE_WIDTH = 186;
    private final int NAME_ORDINARY_WIDTH = 156;
    private final int NAME_MAX_WIDTH = 210;
    /**
     * Text sizes in sp for the friend name, passed to TextView.setTextSize, from smallest up to
     * the 17sp default.
     */
    private final int TEXT_SIZE_SMALL = 10;
    private final int TEXT_SIZE_MIDDLE = 12;
    private final int TEXT_SIZE_BIG = 14;
    private final int TEXT_SIZE_SEVENTEEN = 17;

    /**
     * 蓝牙所有驱动的服务
     */
    BleManagerService mService = null;

    /**
     * On connect it gives the service the UI handler and starts scanning and advertising if the
     * session is idle; on disconnect it stops them and drops the service reference.
     */
    ServiceConnection mConnection;

    /**
     * 蓝牙适配器
     */
    private BluetoothAdapter mAdapter;

    /**
     * 标记蓝牙状态广播是否已经被注册
     */
    private boolean hasRegisterReceiver = false;

    /**
     * 标记是否已绑定蓝牙服务
     */
    private boolean hasBindService = false;

    /**
     * 标记蓝牙外设和中心是否已经正在工作
     */
    private boolean hasStartPeripheralAndCentral = false;

    /**
     * 失败界面的ViewStub
     */
    private ViewStub bleFailViewStub;

    /**
     * 标记是否主动退出
     */
    private boolean isBack;

    /**
     * 蓝牙配对扫描中的Rl
     */
    private LinearLayout contactRl;

    /**
     * 蓝牙配对成功Rl
     */
    private RelativeLayout contactSucRl;

    /**
     * 蓝牙配对成功的好友姓名
     */
    private TextView mFriendNameTv;

    /**
     * 当前的状态信息
     */
    private StatusInfo mStatusInfo;

    /**
     * Created on the main thread in initVariables, so runnables posted from the timer thread or
     * the HTTP callback run on the UI thread; the service also receives it through setHandler.
     */
    private Handler mUiHandler;

    /**
     * 倒计时定时器
     */
    private Timer mTimeOfFail;
    /**
     * Helper thread whose only job is to schedule StopAddFriends on mTimeOfFail; it is interrupted
     * and cleared together with the timer.
     */
    private Thread mTimeOutOfFailThread;

    /**
     * 添加好友成功的标志
     */
    public static boolean isAddSuccessful = false;
    /**
     * 已进行PK的标志
     */
    private boolean mIsConnect;

    /**
     * 注册pk请求到的好友的uuid
     */
    private String uuid;

    /**
     * 网络请求
     */
    private SportPKHttpImpl sportPKHttp;
    /**
     * Counts registration responses that were not a success; the third one ends the retries.
     */
    private int count = 0;
    private StateReceiver mStateReceiver;
    private TelephonyManager telephonyManager;
    private PhoneReceiver phoneReceiver;
    /**
     * Cleared by the delayed runnable posted in initVariables and read only by onEvent.
     */
    private boolean isScreenKeptOn = true;

    /**
     * 蓝牙开关监听广播
     */
    private BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                LogUtil.d(":", "### Bluetooth State has changed ##");
                // If the broadcast carries no EXTRA_STATE it is treated as STATE_ON, and binding
                // is attempted.
                int defaultValue = BluetoothAdapter.STATE_ON;
                final int btState = intent
                        .getIntExtra(BluetoothAdapter.EXTRA_STATE, defaultValue);
                LogUtil.d(":", "onReceive: btState=" + btState);
                switch (btState) {
                    case BluetoothAdapter.STATE_ON:
                        // Once Bluetooth is on, bind the service, or start scanning at once if it
                        // is already connected; StartBindService returns early when scanning
                        // already runs.
                        MainActivity.requestBluetoothFromSettings(context);
                        StartBindService(mService, mConnection);
                        break;

                    case BluetoothAdapter.STATE_TURNING_ON:
                        break;

                    case BluetoothAdapter.STATE_OFF:
                        // Bluetooth was switched off while this screen waits, so it is turned back
                        // on; the adapter is fetched here if onUiEvent has not set it yet.
                        if (mAdapter == null) {
                            mAdapter = BleUtils
                                    .getAdapter(Face2FaceActivity.this);
                        }
                        LogUtil.e(":",
                                "onReceive: mAdapter=" + String.valueOf(mAdapter));
                        mAdapter.enable();
                        break;

                    case BluetoothAdapter.STATE_TURNING_OFF:
                        break;

                    default:
                        LogUtil.w(":", "onReceive: ?state");
                        break;
                }
            }
        }
    };

    /**
     * 关机和闹钟界面显示的广播监听
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.d(":", "onReceive: " + action);
            // Only the alarm action closes the screen; ACTION_SHUTDOWN is registered too, but it
            // reaches the default branch and is only logged.
            switch (action) {
                case ALARM_VIEW_SHOWING_ACTION:
                    // Drops pending handler work, such as the keep-screen runnable and a delayed
                    // registration result, before finishing.
                    mUiHandler.removeCallbacksAndMessages(null);
                    finish();
                    break;
                default:
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_to_face_pk);
        // Order matters: views and the handler must exist before InitData builds the
        // ServiceConnection that uses mUiHandler, and mStatusInfo must be set before onResume
        // reads its session status.
        initVariables();
        InitData();
        checkBluetooth();
        registerListener();
    }

    private void registerListener() {
        //注册系统广播
        IntentFilter filter = new IntentFilter();
        // Paired with unregisterListener in onDestroy, which unregisters this receiver and
        // EventBus without checking a flag.
        filter.addAction(Intent.ACTION_SHUTDOWN);
        filter.addAction(ALARM_VIEW_SHOWING_ACTION);
        registerReceiver(mBroadcastReceiver, filter);
        EventBus.getDefault().register(this);
    }

    private void checkBluetooth() {
        // Delegates to MainActivity with the shared StatusInfo; binding happens later, in
        // handleIntent or onUiEvent, depending on the adapter state they see.
        MainActivity.enableBluetooth(this, mStatusInfo);
    }

    /**
     * 初始化变量
     */
    private void initVariables() {
        mFriendNameTv = findViewById(R.id.face2face_name_tv);
        contactRl = findViewById(R.id.face2face_contact_rl);
        contactSucRl = findViewById(R.id.face2face_contact_suc_rl);
        bleFailViewStub = findViewById(R.id.face2face_con_vs);
        faceToFaceContact = findViewById(R.id.face2face_contact);
        faceRL = findViewById(R.id.face_rl);

        mUiHandler = new Handler();
        sportPKHttp = new SportPKHttpImpl(getApplicationContext());
        // Both receivers created here are unregistered in onDestroy.
        registScreenStatusReceiver();
        phoneReceiver = new PhoneReceiver();
        phoneReceiver.registPhoneReceiver(this);

        // For the first 30 seconds the screen is kept on and isScreenKeptOn stays true. While that
        // is true, a FINISH_PK message closes this screen.
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isScreenKeptOn = false;
                faceRL.setKeepScreenOn(false);
            }
        }, 30 * 1000);

        // Allows up to 10 streams, but only the finish sound is loaded; if opening the asset
        // fails, the exception is printed and key 1 stays absent.
        spb = new SoundPool.Builder();
        spb.setMaxStreams(10);
        soundPool = spb.build();
        map = new HashMap<Integer, Integer>();
        try {
            map.put(1, soundPool.load(getAssets().openFd("audio/finish.wav"), 1));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * 初始化数据
     */
    private void InitData() {
        // InitServeImpl.init runs off the main thread and nothing waits for it; the rest of setup
        // continues at once.
        Thread initThread = new Thread() {
            @Override
            public void run() {
                super.run();
                new InitServeImpl(getApplicationContext()).init();
            }
        };
        initThread.start();

        mStatusInfo = StatusInfo.getInstance(getApplicationContext());
        // The shared singleton is reset before any binding, so the session status tested by
        // handleIntent and the ServiceConnection starts fresh.
        mStatusInfo.resetStatusInfo();

        mConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName className, IBinder rawBinder) {
                LogUtil.i(":", "onServiceConnected");
                mService = ((BleManagerService.BleServiceBinder) rawBinder).getService();
                if (mService != null) {
                    mService.setHandler(mUiHandler);
                }

                // 空闲状态时开始扫描和广播
                if (mStatusInfo.getSessionStatus() == 0) {
                    LogUtil.i(":", "### Current Status Is Idle, Starte Scanning And Adverister ####");
                    StartPeripheralAndCentral();
                }
            }

            public void onServiceDisconnected(ComponentName classname) {
                LogUtil.i(":", "[onServiceDisconnected]");
                // Stops scanning through the lost service and clears the reference, so a later
                // StartBindService call binds again.
                if (mService != null) {
                    mService.setHandler(null);
                    mService.StopPeripheralAndCentral();
                    mService = null;
                }
            }
        };

        // isAddSuccessful is static, so it is reset here for each new screen; StopAddFriends reads
        // both flags.
        isAddSuccessful = false;
        mIsConnect = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.face2face_con_fail_rl:
                isBack = true;
                finish();
                break;

            default:
                break;
        }
    }

    private void StartPeripheralAndCentral() {
        // Guards against starting the radio twice across repeated binds, resumes and Bluetooth
        // broadcasts; onPause clears the flag.
        if (hasStartPeripheralAndCentral) {
            return;
        }

        // The status becomes 1 even when the service is not connected yet; in that case nothing
        // starts and the flag stays false.
        mStatusInfo.setSessionStatus(1);
        if (mService != null) {
            LogUtil.d(":", "");
            mService.StartPeripheralAndCentral();
            hasStartPeripheralAndCentral = true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        //倒计时
        // Made here, so onPause or a success event can always cancel it; once cancelled, the
        // thread's schedule throws and is caught below.
        final Timer timeOfFail = new Timer();
        mTimeOfFail = timeOfFail;
        mTimeOutOfFailThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    timeOfFail.schedule(new StopAddFriends(), TIME_OUT);
                } catch (IllegalStateException e) {
                    LogUtil.e(TAG, "timer schedule error.");
                    e.printStackTrace();
                }
            }
        });
        mTimeOutOfFailThread.start();

        LogUtil.w(":", "########### onResume ################");
        handleIntent(getIntent());
    }

    void StartBindService(BleManagerService serv, ServiceConnection conn) {
        if(hasStartPeripheralAndCentral){
            return;
        }
        // With no service yet, bind and let onServiceConnected start the radio; hasBindService
        // stores what bindService returned, so onDestroy knows whether to unbind.
        if (null == serv) {
            hasBindService = bindService(new Intent(this, BleManagerService.class), conn,
                    Context.BIND_AUTO_CREATE);
        } else {
            serv.StartPeripheralAndCentral();
            hasStartPeripheralAndCentral = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        MainActivity.isFirstAddFriend = false;
        //取消倒计时
        if (mTimeOfFail != null) {
            mTimeOfFail.cancel();
            mTimeOfFail = null;
        }

        if (mTimeOutOfFailThread != null) {
            mTimeOutOfFailThread.interrupt();
            mTimeOutOfFailThread = null;
        }

        LogUtil.w(":", "########### onPause ################");
        Log.d(TAG, "ScanActivity onPause");
        if (mService != null) {
            mService.StopPeripheralAndCentral();
            // Lets onResume start scanning and advertising again.
            hasStartPeripheralAndCentral = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.w(":", "########### onStop ################");
        //只有主动退出时才会关闭蓝牙
        if (isBack == true) {
            closeBlueTooth();
        }
        // Finishing on every stop means this screen never comes back from the background; a later
        // entry creates a new instance.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregisters EventBus and the broadcast receivers before super.onDestroy.
        unregisterListener();
        super.onDestroy();
        mUiHandler.removeCallbacksAndMessages(null);
        if (mStateReceiver != null) {
            unregisterReceiver(mStateReceiver);
        }
        if (phoneReceiver != null) {
            unregisterReceiver(phoneReceiver);
        }
        Log.d(TAG, "ScanActivity onDestroy");
        if (mService != null) {
            mService.resetHandler(mUiHandler);
            mService.StopShakeDetecor();
        }
        // Also when the service never connected or has disconnected since.
        if (hasBindService) {
            unbindService(mConnection);
        }
        // Leaves the shared StatusInfo reset for whichever screen uses it next.
        mStatusInfo.resetStatusInfo();
        //退出界面时释放soundpool
        if(soundPool!=null){
            soundPool.release();
        }
        System.gc();
    }

    /**
     * 关闭蓝牙
     */
    private void closeBlueTooth() {
        LogUtil.d("SportPKTag", "Face2FacePK 关闭蓝牙");
        BluetoothAdapter mBluetoothAdapter = BleUtils.getAdapter(getApplicationContext());
        // Only STATE_ON disables the adapter; OFF and TURNING_OFF only set the OpenBtSelf flag to
        // false, and TURNING_ON is left untouched.
        int btState = mBluetoothAdapter.getState();
        switch (btState) {
            case BluetoothAdapter.STATE_OFF:
            case BluetoothAdapter.STATE_TURNING_OFF:
                mStatusInfo.SetOpenBtSelf(false);
                break;

            case BluetoothAdapter.STATE_TURNING_ON:
                break;

            case BluetoothAdapter.STATE_ON:
                mStatusInfo.SetOpenBtSelf(false);
                LogUtil.d("SportPKTag", "已经关闭蓝牙");
                mBluetoothAdapter.disable();
                break;

            default:
                LogUtil.w(":", "Illegal state=" + btState);
                break;
        }
    }
    /**
     * 解注册广播
     */
    private void unregisterListener() {
        EventBus.getDefault().unregister(this);
        unregisterReceiver(mBroadcastReceiver);
        // mBluetoothReceiver is registered only when Bluetooth was found off, so it is
        // unregistered only when that flag is set.
        if (hasRegisterReceiver) {
            unregisterReceiver(mBluetoothReceiver);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtil.d(":", "onNewIntent");
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * 根据当前状态启动蓝牙服务，蓝牙未打开时监听蓝牙状态
     *
     * @param intent
     */
    private boolean handleIntent(Intent intent) {
        LogUtil.d(":", "############## handleIntent ####################");
        int runningStage = mStatusInfo.getSessionStatus();

        LogUtil.d(":", "handleIntent: runningStage :" + runningStage);
        // Only statuses 0 and 1 lead to binding or to waiting for Bluetooth; any other status is
        // only logged.
        switch (runningStage) {
            case 0:
            case 1:
                boolean bluetoothEnabled = BleUtils.isBluetoothEnabled(this);
                if (bluetoothEnabled) {
                    LogUtil.i(":", "start bind service");

                    MainActivity.requestBluetoothFromSettings(this);
                    StartBindService(mService, mConnection);
                } else {
                    LogUtil.i(":", "register receiver");
                    // Waits for ACTION_STATE_CHANGED; mBluetoothReceiver binds once the state
                    // becomes on.
                    registerReceiver(mBluetoothReceiver, new IntentFilter(
                            BluetoothAdapter.ACTION_STATE_CHANGED));
                    hasRegisterReceiver = true;
                }
                break;
            default:
                LogUtil.e(":", "default");
                break;
        }
        // Always returns true; onResume and onNewIntent ignore the value.
        return true;
    }

    //监听物理返回键
    @Override
    public void onBackPressed() {
        LogUtil.d("Ui", "onBackPressed 退出");
        // The flag is set after super.onBackPressed has started finishing, but onStop runs later,
        // so it still sees isBack and switches Bluetooth off.
        super.onBackPressed();
        isBack = true;
    }

    void showNoWatchAroundView() {
        LogUtil.d("SportPKTag", "showNoWatchAroundView");
        LogUtil.d("Ui", "Result=Fail, Reason=" + failReason());
        try {
            // A ViewStub inflates only once; a second call throws because the stub has left the
            // hierarchy, and the catch absorbs it while the failure view already shows.
            bleFailViewStub.inflate();
            faceToFaceContact.pauseAnimation();
            contactRl.setVisibility(View.GONE);
            RelativeLayout conFailRl = findViewById(R.id.face2face_con_fail_rl);
            conFailRl.setVisibility(View.VISIBLE);
            conFailRl.setOnClickListener(this);
        } catch (Exception e) {
            LogUtil.e("SportPKTag", "face2face viewsub inflate error:" + e.getMessage());
        }
    }

    private String failReason() {
        // Builds a diagnostic string used only in the log: UNKNOWN means no peer was found,
        // otherwise it names the first step the role's flags show as not done.
        if (Role.sRole == Role.UNKNOWN) {
            return "No watch scanned";
        }

        // FOR_2G tests the received flag before the written one and LEFT does the reverse; every
        // other role is reported as RIGHT from BleServer flags. For example, LEFT connected with
        // services found but nothing written gives "LEFT: Failed to write data".
        switch (Role.sRole) {
            case FOR_2G:
                if (BleClient.BigData_HaveConnected == false) {
                    return "FOR_2G: Not connected";
                } else if (BleClient.BigData_HaveServiceDiscovered == false) {
                    return "FOR_2G: Failed to find services";
                } else if (BleClient.BigData_HaveChanged == false) {
                    return "FOR_2G: Failed to receive data";
                } else if (BleClient.BigData_HaveWritten == false) {
                    return "FOR_2G: Failed to write data";
                } else {
                    return "FOR_2G: Transmission not complete";
                }

            case LEFT:
                if (BleClient.BigData_HaveConnected == false) {
                    return "LEFT: Not connected";
                } else if (BleClient.BigData_HaveServiceDiscovered == false) {
                    return "LEFT: Failed to find services";
                } else if (BleClient.BigData_HaveWritten == false) {
                    return "LEFT: Failed to write data";
                } else if (BleClient.BigData_HaveChanged == false) {
                    return "LEFT: Failed to receive data";
                } else {
                    return "LEFT: Transmission not complete";
                }

            default:
                if (BleServer.BigData_HaveConnected == false) {
                    return "RIGHT: Not connected";
                }else if (BleServer.BigData_HaveWriteRequest == false) {
                    return "RIGHT: Failed to receive data";
                } else if (BleServer.BigData_HaveSent == false) {
                    return "RIGHT: Failed to send data";
                } else {
                    return "RIGHT: Transmission not complete";
                }
        }
    }

    void showBleConnectView(String watchName) {
        LogUtil.d("SportPKTag", "showBleConnectView");
        // 格式为 名字&&uuid
        String[] watch = watchName.split("&&");
        if (watch.length == 2) {
            uuid = watch[1];
            String name = watch[0];
            // A UUID of 40 characters or more is rejected, and the failure view is shown instead.
            if (uuid.length() < WATCHID_LENGTH) {
                faceToFaceContact.pauseAnimation();
                contactRl.setVisibility(View.INVISIBLE);
                contactSucRl.setVisibility(View.VISIBLE);
                // 测量文本的长度
                float scaledDensity = this.getResources().getDisplayMetrics().scaledDensity;

                TextPaint textPaint = new TextPaint();
                textPaint.setTextSize( TEXT_SIZE_SEVENTEEN * scaledDensity);
                float textPaintWidth = textPaint.measureText(name);
                LogUtil.d("SportPKTag", "测量文本的长度textPaintWidth："+textPaintWidth );

                if (textPaintWidth > NAME_MAX_WIDTH){
                    mFriendNameTv.setTextSize(TEXT_SIZE_SMALL);

                }else if (textPaintWidth>NAME_MIDDLE_WIDTH){
                    mFriendNameTv.setTextSize(TEXT_SIZE_MIDDLE);
                }else if (textPaintWidth>NAME_ORDINARY_WIDTH){
                    mFriendNameTv.setTextSize(TEXT_SIZE_BIG);
                }else {
                    mFriendNameTv.setTextSize(TEXT_SIZE_SEVENTEEN);
                }

                // Plays the finish sound once at full volume on both channels, with no loop and at
                // normal rate.
                soundPool.play(map.get(1),1,1,0,0,1);
                mFriendNameTv.setText(name);

                // 获取uuid之后进行pk注册
                registPkGame(uuid);
            } else {
                showNoWatchAroundView();
            }
        }
    }

    /****
     * 注册PK
     * @param friendUUID
     */
    private void registPkGame(String friendUUID) {
        // Each watch keeps the larger of the two UUIDs, so both sides derive the same pkId; it is
        // saved with setUUId and sent with this watch's id and the face-to-face type.
        String pkId = compareUUID(friendUUID);
        SharedPerferenceUtil.getInstance(getApplicationContext()).setUUId(pkId);
        PKGameBody pkGameBody = new PKGameBody();
        pkGameBody.setAccountId(SharedPerferenceUtil.getInstance(getApplicationContext()).getWatchId());
        pkGameBody.setType(StringConstants.FACE_TO_FACEPK);
        pkGameBody.setPkId(pkId);

        sportPKHttp.registPKGame(pkGameBody, new IHttpResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                // The response is handled on the UI handler two seconds later, whichever thread
                // delivers the callback.
                mUiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final PkGameResponse pkGameResponse = (PkGameResponse) data;
                        // Success needs the success code, the desc text "success" and non-null
                        // data; only then, and only if the user has not backed out, does
                        // PKActivity start and this screen close.
                        if (StringConstants.SUCCESS_CODE.equals(pkGameResponse.getCode()) && "success".equals(pkGameResponse.getDesc()) && pkGameResponse.getData() != null) {
                            if (!isBack && !isFinishing()) {
                                Intent intent = new Intent(Face2FaceActivity.this, PKActivity.class);
                                intent.putExtra(StringConstants.SPORT_PK_TYPE,StringConstants.FACE_TO_FACEPK);
                                startActivity(intent);
                                Face2FaceActivity.this.finish();
                            }
                        } else {
                            // Each non-success response increments count: the first and second
                            // retry with the stored friend uuid, and the third shows the failure
                            // toast and finishes. A retry derives the same pkId, because the saved
                            // value is already the larger UUID.
                            count++;
                            if (count < 3) {
                                registPkGame(Face2FaceActivity.this.uuid);
                            } else {
                                Toast.makeText(Face2FaceActivity.this, getText(R.string.regist_fail), Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }
                    }
                }, 2000);
            }

            @Override
            public void onFail(String errorMsg) {
                // A transport failure only shows the toast and logs it; no retry is made and the
                // screen is not finished here.
                Toast.makeText(Face2FaceActivity.this, getText(R.string.regist_fail), Toast.LENGTH_SHORT).show();
                LogUtil.d("SportPKTag", "注册失败：" + errorMsg);
            }
        });

    }

    private String compareUUID(String friendUUID) {
        String selfUUID = SharedPerferenceUtil.getInstance(getApplicationContext()).getUUId();
        LogUtil.d("SportPKTag", "UUID:localUuId" + selfUUID + ":friendUUID :" + friendUUID);
        // Plain String.compareTo, so the order goes by char values: with self "b7" and friend
        // "a9", self is returned.
        if (selfUUID.compareTo(friendUUID) > 0) {
            LogUtil.d("SportPKTag", "UUID:RETURN" + selfUUID);
            return selfUUID;
        } else {
            LogUtil.d("SportPKTag", "UUID:RETURN" + friendUUID);
            return friendUUID;
        }
    }

    /**
     * 接收来电、闹钟等消息，关闭该界面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PhoneRingMessage phoneRingMessage) {
        String msg = phoneRingMessage.getRing();
        LogUtil.d("SportPKTag", "收到广播：" + msg);
        // An incoming call or an alarm closes the screen, VIDEO_FINISH_PK always closes it, and
        // FINISH_PK closes it only while isScreenKeptOn is true.
        if (StringConstants.CALL_STATE_RING.equals(msg) || StringConstants.CLOCK_RING_ON.equals(msg)) {
            finish();
        }
        if (StringConstants.FINISH_PK.equals(msg) && isScreenKeptOn == true) {
            finish();
        }
        if (StringConstants.VIDEO_FINISH_PK.equals(msg)) {
            finish();
        }
    }

    /**
     * 接收BLE通信后的消息，对UI进行更新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUiEvent(AddFriendUiEvent event) {
        LogUtil.d(":", "onUiEvent: event.what" + event.what);
        // Cases 0 and 1 repeat handleIntent's check, but read the adapter state directly.
        switch (event.what) {
            case 0:
            case 1:
                // 蓝牙已打开则启动服务，否则监听蓝牙状态
                mAdapter = BleUtils.getAdapter(this);
                LogUtil.d(":", "onUiEvent: mAdapter=" + mAdapter);
                if (mAdapter.getState() == BluetoothAdapter.STATE_ON) {
                    LogUtil.i(":", "start bind service");
                    MainActivity.requestBluetoothFromSettings(this);
                    StartBindService(mService, mConnection);
                } else {
                    LogUtil.i(":", "register receiver");
                    registerReceiver(mBluetoothReceiver, new IntentFilter(
                            BluetoothAdapter.ACTION_STATE_CHANGED));
                    hasRegisterReceiver = true;
                }
                break;

            // WATCH_TOGETHER carries the peer string. The timeout is stopped first so the failure
            // view cannot replace the success view.
            case BleManagerService.WATCH_TOGETHER:
                LogUtil.i("Finish" , "0");
                ClearTimeScheduler();

                String watchName = (String) event.obj;
                LogUtil.i("Finish" , "watchName="+watchName);
                // An empty or null peer string leaves the scanning view as it is.
                if (TextUtils.isEmpty(watchName) == false) {
                    if (mTimeOfFail != null) {
                        mTimeOfFail.cancel();
                        mTimeOfFail = null;
                    }
                    // 连接成功，显示配对成功界面
                    showBleConnectView(watchName);
                }
                break;

            // ADD_FRIEND_FAILED reports failure directly, without waiting for the timeout.
            case BleManagerService.ADD_FRIEND_FAILED:
                showNoWatchAroundView();

                break;

            default:
                LogUtil.e(":", "unexpect value");
                break;
        }
    }

    /**
     * 停止超时计时
     */
    void ClearTimeScheduler() {
        // 连接成功，停止查询是否扫描的Timer
        if (mTimeOfFail != null) {
            mTimeOfFail.cancel();
            mTimeOfFail = null;
        }
        // 连接成功，停止查询是否扫描的Thread
        if(mTimeOutOfFailThread != null) {
            mTimeOutOfFailThread.interrupt();
            mTimeOutOfFailThread = null;
        }
    }

    /**
     * 注册灭屏和亮屏的广播
     */
    private void registScreenStatusReceiver() {
        mStateReceiver = new StateReceiver();
        mStateReceiver.registStatusReceiver(this);
    }

    /**
     * 倒计时任务
     */
    class StopAddFriends extends TimerTask {
        /**
         * Runs on the Timer's own thread after TIME_OUT, so the view change is posted to
         * mUiHandler.
         */
        @Override
        public void run() {
            LogUtil.e(":", "StopAddFriends");
            // mIsConnect is only ever assigned false in this class, so whenever the task fires,
            // scanning is stopped and the failure view is shown.
            if (isAddSuccessful != true || mIsConnect != true) {
                if (mService != null) {
                    mService.StopPeripheralAndCentral();
                }
                // 在界面上显示:当前无可用的Watch的提示信息
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showNoWatchAroundView();
                    }
                });
            }
        }
    }
}
