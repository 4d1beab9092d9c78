/*
 * Entry screen for sport PK. It gates everything on a stored consent flag, then either shows the
 * PK entries or, when launched with the H5 classify id, skips its own UI and requests smart-rabbit
 * PK at once. Taps pass through requestPKPermission, getPKPermission and requestPermission, which
 * ask the server whether this watch may play and then open the matching PK screen or show a toast
 * giving the reason. Bluetooth is switched on in onStart if it was off, with that fact recorded in
 * StatusInfo, and is switched off again in onStop only after a back-press. PK results arrive over
 * EventBus and are returned to an H5 caller.
 */
package org.brirevan.sportpk.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brirevan.architecture.mvp.PermissionListener;
import com.brirevan.bigdata.common.utils.SharedPrefUtils;
import com.brirevan.common.bigdata.BehaviorUtil;
import com.brirevan.domain.Domain;
import com.brirevan.domain.DomainManager;
import com.brirevan.hardware.bluetooth.ble.util.BleUtils;
import com.brirevan.log.LogUtil;
import com.brirevan.ui.widget.button.LongSolidButton;
import com.brirevan.ui.widget.privacy.IPrivacyDialogListener;
import com.brirevan.ui.widget.scalablecontainer.AppLinearLayout;
import com.brirevan.ui.widget.util.DialogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.brirevan.sportpk.R;
import org.brirevan.sportpk.bean.PKPermissionResponse;
import org.brirevan.sportpk.bean.PKResultEvent;
import org.brirevan.sportpk.bluetooth.BleProfile;
import org.brirevan.sportpk.bluetooth.StatusInfo;
import org.brirevan.sportpk.constant.ClassifyIdConstants;
import org.brirevan.sportpk.http.IHttpResponseCallback;
import org.brirevan.sportpk.http.SportPKHttpImpl;
import org.brirevan.sportpk.http.body.PKPermissionBody;
import org.brirevan.sportpk.utils.ClickUtil;
import org.brirevan.sportpk.utils.RecycleImgUtil;
import org.brirevan.sportpk.utils.SharedPerferenceUtil;
import org.brirevan.sportpk.utils.SportPKCommonUtil;
import org.brirevan.sportpk.utils.StringConstants;
import org.brirevan.sportpk.utils.SwitchUtil;
import org.brirevan.sportpk.utils.SystemConfigUtil;
import org.brirevan.sportpk.utils.ToastUtil;
import org.brirevan.sportpk.utils.Utils;

/**
 * Description: 运动PK入口
 */

public class MainActivity extends BaseSportActivity implements View.OnClickListener {

    /**
     * Bonded devices with exactly this name are unpaired by enableBluetooth each time the screen
     * starts with consent.
     */
    private static final String DEVICE_NAME = "XTC-Z3";

    /**
     * Pair of color resource ids given to both entry buttons as their background colors.
     */
    public static final int[] GRAY = {R.color.color_222C3B, R.color.color_3F4D61};
    /**
     * Intent extra key for the classify id; when it equals the H5 classify id the screen skips its
     * own UI and hands the PK result back to the caller.
     */
    public static final String START_CLASSIFY_ID_RESULT = "classifyIdResult";

    /**
     * Event names passed to BehaviorUtil.countEvent: the first on each consented start, the others
     * when face-to-face or smart-rabbit PK is requested.
     */
    public static final String PLAY_SPORT_PK = "play_sport_pk";
    public static final String PLAY_FACE_2_FACE_PK = "play_face2face_pk";
    public static final String PLAY_TCT_PK = "play_tct_pk";

    /**
     * True while no permission request is pending; it is set false before sending and back to true
     * in both callbacks, so a tap in between only shows the loading toast.
     */
    private boolean responseState = true;
    private ImageView ivF2FPk;
    private ImageView ivTCTPk;
    private SportPKHttpImpl sportPKHttp;
    /**
     * Cached watch ID, filled by initData and re-read on demand in getPKPermission when still
     * empty.
     */
    private String watchId;
    private  Dialog permissionDialog;
    private LongSolidButton btnF2FPk;
    private LongSolidButton btnTCTPk;
    /**
     * Shared status holder whose open-by-self flag records that this screen turned Bluetooth on,
     * so closeBluetooth only turns off what was turned on here.
     */
    private StatusInfo mStatusInfo;
    /**
     * Static and public; set true whenever enableBluetooth finds Bluetooth off.
     */
    public static boolean isFirstAddFriend = true;
    private AppLinearLayout allTCTPk;
    private AppLinearLayout allF2FPk;
    /*设置PK*/
    private FrameLayout aboutSportPk;
    private SystemConfigUtil systemConfigUtil;
    /**
     * Background thread that turns Bluetooth off after a back-press; the thread clears this field
     * itself when it ends.
     */
    private Thread btThread;
    /** back键监听标识 */
    private boolean isOnBackPressed = false;
    /** 运动步数权限标识 */
    private boolean isPerMission = true;

    /** * onCreate
     * mainActivity方法
     */
    protected void onCreate(Bundle savedInstanceState) {
        // EventBus registration comes before the consent check, so PK results are delivered even
        // on the H5 path, which never builds the view.
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // The consent flag persists in shared preferences, so once allowed, later launches skip
        // the dialog and go straight to comePk.
        boolean isPermission = SharedPrefUtils.getInstance().getKeyBooleanValue(StringConstants.PERMISSION_KEY, false);
        if (isPermission){
            isPerMission = true;
            comePk();
        }else {

            isPerMission = false;
            // Without consent only the dialog is shown, and nothing else is set up until the user
            // answers.
            permissionDialog = DialogUtil.makePrivacyDialog(this, new IPrivacyDialogListener() {
                @Override
                public void allow() {
                    isPerMission = true;
                    SharedPrefUtils.getInstance().saveKeyBooleanValue(StringConstants.PERMISSION_KEY, true);
                    permissionDialog.dismiss();
                    comePk();
                    // onStart already ran without consent and skipped its Bluetooth and analytics
                    // steps, so they run here; comePk goes first because its initData sets the
                    // mStatusInfo that comeOnStart passes on.
                    comeOnStart();
                }

                @Override
                public void refuse() {
                    isPerMission = false;
                    SharedPrefUtils.getInstance().saveKeyBooleanValue(StringConstants.PERMISSION_KEY, false);
                    permissionDialog.dismiss();
                    // Refusing stores false and closes the screen, so the dialog appears again on
                    // the next launch.
                    finish();
                }

                @Override
                public String getH5Domain() {
                    return DomainManager.getInstance(MainActivity.this).getDomain(Domain.H5);
                }
            });
            permissionDialog.show();
        }

    }

    /**
     * Builds the screen for a consenting user; it is called from onCreate when consent is stored
     * or from the dialog's allow callback.
     */
    private void comePk() {
        // The classify id falls back to DEFAULT_CLASSIFY_ID when the launching intent lacks the
        // extra.
        int classifyId = getIntent().getIntExtra(START_CLASSIFY_ID_RESULT, ClassifyIdConstants.DEFAULT_CLASSIFY_ID);
        if (classifyId == ClassifyIdConstants.H5_CLASSIFY_ID) {//屏蔽投票PK，H5把用户带到兔兔PK页面
            // On the H5 path no layout is set; initData runs first because the request uses the
            // sportPKHttp and systemConfigUtil it creates, and the screen then waits for the PK
            // result event.
            initData();
            requestPKPermission(StringConstants.SMART_RABBIT_PK);
        } else {
            // requestWindowFeature has to come before setContentView, assignViews needs the
            // inflated layout, and showEnabledEntries needs the fields that assignViews fills.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_main);
            assignViews();
            showEnabledEntries();
            initData();
        }
    }

    /**
     * * onStart
     * activity可见时调用
     */
    protected void onStart(){
        super.onStart();
        LogUtil.d("SportPKTag", "MainActivity onStart ");
        // Cleared on every start, so a back-press from an earlier visit cannot make the next
        // onStop turn Bluetooth off.
        isOnBackPressed = false;
        comeOnStart();
    }

    /**
     * Bluetooth setup and the start analytics event run only once consent is known.
     */
    private void comeOnStart() {
        /** 运动步数权限判断 */
        if (isPerMission){
            // Unpairs the named device and turns Bluetooth on if it is off, then broadcasts the
            // delayed-close request to system settings.
            enableBluetooth(this, mStatusInfo);
            requestBluetoothFromSettings(this);
            countBehaviorEvent(PLAY_SPORT_PK);
        }
    }

    protected void onResume(){
        // setFlags with FULLSCREEN as the value and FULLSCREEN plus LAYOUT_NO_LIMITS as the mask
        // sets fullscreen and clears the no-limits layout, and this happens before super.onResume
        // on every resume.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        super.onResume();
    }
    /**
     * * onStop
     * activity不可见时调用
     */
    protected void onStop(){
        super.onStop();
        LogUtil.d("SportPKTag", "MainActivity onStop ");
        // Bluetooth is turned off here only when the stop follows a back-press; see
        // closeBluetooth.
        closeBluetooth();
    }

    /** * assignViews
     * 初始化view
     */
    private void assignViews() {
        ivF2FPk = findViewById(R.id.face2face_pk_img);
        ivTCTPk = findViewById(R.id.smart_rabbit_pk_img);
        btnF2FPk = findViewById(R.id.face2face_title_btn);
        btnTCTPk = findViewById(R.id.smart_rabbit_pk_title_btn);
        allTCTPk = findViewById(R.id.tct_ly);
        allF2FPk = findViewById(R.id.pace2face_pk_ly);
        aboutSportPk = findViewById(R.id.fl_about_sport_pk);
        // Both buttons share one background color pair, and the text size is given in pixels
        // because getDimension already returns a pixel value.
        btnF2FPk.setBgColorIdArray(GRAY);
        btnTCTPk.setBgColorIdArray(GRAY);
        TextView f2fTv = btnF2FPk.getTv();
        TextView tctTv = btnTCTPk.getTv();
        f2fTv.setText(R.string.main_face2face);
        f2fTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.main_btn_text_size));
        tctTv.setText(R.string.main_smart_rabbit);
        tctTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.main_btn_text_size));
        // The whole face-to-face layout and the about frame also route their taps through onClick.
        ivF2FPk.setOnClickListener(this);
        ivTCTPk.setOnClickListener(this);
        btnF2FPk.setOnClickListener(this);
        btnTCTPk.setOnClickListener(this);
        allF2FPk.setOnClickListener(this);
        aboutSportPk.setOnClickListener(this);

    }

    private void showEnabledEntries() {
        // Entries are only ever made visible here and never hidden, so when a switch is off the
        // layout's own visibility stays.
        if (SwitchUtil.isDisplayF2FPK(this)) {
            allF2FPk.setVisibility(View.VISIBLE);
            btnF2FPk.setVisibility(View.VISIBLE);
        }
        if (SwitchUtil.isDisplayTCTPK(this)) {
            allTCTPk.setVisibility(View.VISIBLE);
            btnTCTPk.setVisibility(View.VISIBLE);
        }
    }

    /**
     * onBackPressed
     *
     */
    public void onBackPressed() {
        try {
            // moveTaskToBack is wrapped in try so that a failure is only logged and the screen
            // still finishes.
            super.moveTaskToBack(true);
        } catch (Exception e) {
            LogUtil.e("activity已经被移除", e);
        }
        // The flag is set before finish, so the onStop that follows sees it and closeBluetooth
        // turns Bluetooth off.
        isOnBackPressed = true;
        finish();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the subscriber added in onCreate and dismisses the consent dialog so it does
        // not outlive the window.
        EventBus.getDefault().unregister(this);
        DialogUtil.dismissDialog(permissionDialog);
    }

    /**
     * View.OnClickListener
     * onClick
     *
     * @param v v
     */
    @Override
    public void onClick(View v) {
        // The image and the title button of each entry share one case, so both start the same
        // flow.
        switch (v.getId()) {
            case R.id.face2face_pk_img:
            case R.id.face2face_title_btn:
                // Face-to-face waits for the runtime Bluetooth permissions before its request,
                // while smart rabbit is requested at once.
                permissionBluetooth();
                break;
            case R.id.smart_rabbit_pk_img:
            case R.id.smart_rabbit_pk_title_btn:
                requestPKPermission(StringConstants.SMART_RABBIT_PK);
                countBehaviorEvent(PLAY_TCT_PK);
                break;
            case R.id.fl_about_sport_pk:
                startPrivacy();
                break;
            default:break;
        }
    }


    public void permissionBluetooth(){
        // The PK request and its analytics event run only once every listed permission is granted;
        // any denial shows the operation-failure toast and stops there.
        requestRunTimePermission(new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN}, new PermissionListener() {
            @Override
            public void onGranted() {
                requestPKPermission(StringConstants.FACE_TO_FACEPK);
                countBehaviorEvent(PLAY_FACE_2_FACE_PK);
            }

            @Override
            public void onPartPermissionDenied(List<String> deniedList, List<String> alwaysDeniedList) {
                ToastUtil.showLong(MainActivity.this, getResources().getString(R.string.operation_failure));
            }
        });
    }

    private void countBehaviorEvent(String playPk) {
        // Each event carries a play_time entry holding the current local time in yyyy-MM-dd
        // HH:mm:ss form.
        HashMap<String, String> map=new HashMap<>();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String format = formatter.format(new Date());
        map.put("play_time",format);//记录运动pk时间
        BehaviorUtil.countEvent(getApplicationContext(), playPk, "SportPK", null, map);
    }

    private void requestPKPermission(int pkType) {
        // The checks run in order: fast repeated taps are dropped silently, an unbound app gets
        // the bind toast, a pending request gets the loading toast, and the request is sent only
        // when doNetWorkTip returns true.
        if (ClickUtil.isFastClick()) {
            return;
        }
        if (!SportPKCommonUtil.isBindApp()) {
            Toast.makeText(getApplicationContext(), R.string.bind_toast, Toast.LENGTH_SHORT).show();
        } else if (!responseState) {
            Toast.makeText(this, R.string.loading_toast, Toast.LENGTH_SHORT).show();
        } else if (SportPKCommonUtil.doNetWorkTip(this)) {
            getPKPermission(pkType);
        }
    }

    private void getPKPermission(int type) {
        // Marked pending first; every branch below either sends a request, whose callbacks reset
        // the flag, or resets it directly.
        responseState = false;
        PKPermissionBody body = new PKPermissionBody();
        body.setType(type);
        // An empty cached ID is re-read from preferences, then fetched again through
        // systemConfigUtil and read once more.
        if (TextUtils.isEmpty(watchId)) {
            watchId = SharedPerferenceUtil.getInstance(getApplicationContext()).getWatchId();
            if (TextUtils.isEmpty(watchId)) {
                systemConfigUtil.getWatchID();//重新获取watchID
                watchId = SharedPerferenceUtil.getInstance(getApplicationContext()).getWatchId();
            }
            // If the ID is still empty, no request is sent and responseState is reset, so a later
            // tap asks again.
            if (!TextUtils.isEmpty(watchId)) {//再次判断
                body.setWatchId(watchId);
                requestPermission(type, body);
            } else {
                responseState = true;
            }
        } else {
            body.setWatchId(watchId);
            requestPermission(type, body);
        }
    }

    private void requestPermission(final int type, PKPermissionBody body) {
        // Both callbacks reset responseState, so a failure also unblocks later taps; on failure
        // the request is only logged.
        sportPKHttp.getPKPermission(body, new IHttpResponseCallback() {
            @Override
            public void onSuccess(Object obj) {
                responseState = true;
                PKPermissionResponse response = (PKPermissionResponse) obj;
                LogUtil.d("SportPKTag", "请求成功");
                boolean isEnable = response.getData().isEnable();
                LogUtil.d("运动PK---enable:", isEnable + "---type:" + type);
                // With the success code and enable set, the request type picks which PK screen
                // opens.
                if (StringConstants.SUCCESS_CODE.equals(response.getCode()) && isEnable) {
                    if (type == StringConstants.SMART_RABBIT_PK) {
                        startSmartRabbitPK();
                    } else if (type == StringConstants.FACE_TO_FACEPK) {
                        startFace2FacePK();
                    }
                } else if (StringConstants.SUCCESS_CODE.equals(response.getCode()) && !isEnable) { //不允许参与运动PK
                    // With the success code but enable false, the reason comes from the counts:
                    // reaching the type's maximum PK count wins over a low score, so a response at
                    // the limit whose score is at or below MIN_SCORE shows only toast_count_used.
                    if (type == StringConstants.SMART_RABBIT_PK) {
                        //提示用户PK次数已用完（达到5次）
                        if (response.getData().getTuPkCount() >= StringConstants.TCT_MAX_PK_COUNT) {
                            Toast.makeText(MainActivity.this, R.string.toast_count_used, Toast.LENGTH_SHORT).show();
                        } else if (response.getData().getScore() <= StringConstants.MIN_SCORE) {
                            //提示用户分数不足（不大于1分）
                            Toast.makeText(MainActivity.this, R.string.permission_fail_toast, Toast.LENGTH_SHORT).show();
                        }
                    } else if (type == StringConstants.FACE_TO_FACEPK) {
                        if (response.getData().getBluetoothPkCount() >= StringConstants.FACE2FACE_MAX_PK_COUNT) {
                            //提示用户PK次数已用完（达到10次）
                            Toast.makeText(MainActivity.this, R.string.toast_count_used, Toast.LENGTH_SHORT).show();
                        } else if (response.getData().getScore() <= StringConstants.MIN_SCORE) {
                            LogUtil.d("运动PK---分数：",""+ response.getData().getScore());
                            Toast.makeText(MainActivity.this, R.string.permission_fail_toast, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else { //提示用户账号未注册运动PK
                    // Any code other than SUCCESS_CODE is reported as an account not registered
                    // for sport PK.
                    Toast.makeText(MainActivity.this, R.string.toast_regist, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(String errorMsg) {
                responseState = true;
                LogUtil.d("SportPKTag", "请求是否可以pk失败,errorMsg:" + errorMsg);
            }
        });
    }

    private void startSmartRabbitPK() {
        Intent intent = new Intent(MainActivity.this, SmartRabbitActivity.class);
        startActivity(intent);
    }

    private void startFace2FacePK() {
        Intent intent = new Intent(MainActivity.this, Face2FaceActivity.class);
        startActivity(intent);
    }


    private void startPrivacy() {
        Intent intent  = new Intent(MainActivity.this, AboutSportPkActivity.class);
        startActivity(intent);
    }

    /**
     * 关闭蓝牙
     */
    private void closeBluetooth() {
        LogUtil.d(":", "closeBluetooth: isOnBackPressed=" + isOnBackPressed);
        //仅在按back键退出且蓝牙由本应用开启时关闭蓝牙
        if (isOnBackPressed) {
             // Runs on its own thread and acts only when the open-by-self flag says this screen
             // turned Bluetooth on.
             btThread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    if (mStatusInfo.getOpenBtSelf()) {
                        BluetoothAdapter mAdapter = BleUtils.getAdapter(getApplicationContext());
                        int state = mAdapter.getState();
                        switch (state) {
                            case BluetoothAdapter.STATE_OFF:
                            // Already off or turning off leaves nothing to disable, so only the
                            // flag is cleared.
                            case BluetoothAdapter.STATE_TURNING_OFF:
                                mStatusInfo.SetOpenBtSelf(false);
                                break;
                            case BluetoothAdapter.STATE_ON:
                                mStatusInfo.SetOpenBtSelf(false);
                                mAdapter.disable();
                                break;
                            // Turning on leaves the flag set, so a later back-press stop can still
                            // disable Bluetooth.
                            case BluetoothAdapter.STATE_TURNING_ON:
                                break;
                            default:
                                LogUtil.w(":", "Illegal state=" + state);
                                break;
                        }
                    }
                    // The field is cleared when the thread ends, whichever branch ran.
                    btThread = null;
                }
            };
            btThread.start();
        }
    }

    /**
     * 向系统设置申请关闭蓝牙，系统设置会关闭的
     *
     * @param context context
     */
    static void requestBluetoothFromSettings(Context context) {
        LogUtil.d(":", "");
        // Broadcasts the close request with a long "time" extra of 2 * 60 * 1000 = 120000 ms,
        // which is two minutes.
        String delayCloseAction = "com.brirevan.bluetooth.ACTION_DELAY_CLOSE";
        Intent intent = new Intent(delayCloseAction);
        long delayTime = 2 * 60 * 1000;//延迟2分钟关闭
        intent.putExtra("time", delayTime);
        context.sendBroadcast(intent);
    }
    /**
     * 清除与XTC-Z3设备的配对，蓝牙关闭时开启蓝牙
     *
     * @param context   context
     * @param statusInfo statusInfo
     */
    static void enableBluetooth(Context context, StatusInfo statusInfo) {
        BluetoothAdapter mAdapter = BleUtils.getAdapter(context);
        if (null != mAdapter) {
            // Every bonded device whose name matches DEVICE_NAME has its pairing removed, whatever
            // the adapter state.
            Set<BluetoothDevice> pairedDevices = mAdapter.getBondedDevices();
            for (BluetoothDevice bluetoothDevice : pairedDevices) {
                if (DEVICE_NAME.equals(bluetoothDevice.getName())) {
                    boolean result = Utils.removeBond(bluetoothDevice);
                    LogUtil.d(":", "Pair is removed=" + result);
                }
            }
            int state = mAdapter.getState();
            LogUtil.d(":", "bluetooth state==" + state);
            // Only an adapter that is off gets switched on, and the open-by-self flag is set first
            // so closeBluetooth later knows this screen turned it on.
            if (state == BluetoothAdapter.STATE_OFF) {
                isFirstAddFriend = true;
                LogUtil.d(":", "开启蓝牙");
                statusInfo.SetOpenBtSelf(true);
                BleUtils.enableBluetooth(mAdapter);
            }
        } else {
            // With no adapter nothing is unpaired or enabled; the method only logs.
            LogUtil.d(":", "enableBluetooth adapter is null");
        }
    }

    public void initData() {
        // Must run before any PK request, because getPKPermission and requestPermission use the
        // watchId, sportPKHttp and systemConfigUtil set here.
        watchId = SharedPerferenceUtil.getInstance(getApplicationContext()).getWatchId();
        sportPKHttp = new SportPKHttpImpl(getApplicationContext());
        mStatusInfo = StatusInfo.getInstance(getApplicationContext());
        BleProfile.setDelayFirstTime();
        systemConfigUtil = new SystemConfigUtil(this);
    }

    public void recycleResource() {
        RecycleImgUtil.recycleImageViewBitMap(ivF2FPk);
        RecycleImgUtil.recycleImageViewBitMap(ivTCTPk);
    }



    /**
     * 输赢结果对比显示
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPKResultEvent(PKResultEvent event) {
        LogUtil.d("onPKResultEvent", "result=" + event.getResult());
        // Only an H5 launch returns a result; for any other launch the event is only logged.
        int classifyIdResult = getIntent().getIntExtra(START_CLASSIFY_ID_RESULT, ClassifyIdConstants.DEFAULT_CLASSIFY_ID);
        if (classifyIdResult == ClassifyIdConstants.H5_CLASSIFY_ID) {//从H5进入时，将运动pk结果返回给调用方
            int result=event.getResult();
            Intent intent = new Intent();
            // The integer result goes back as the string extra "data" with RESULT_OK; for example,
            // result 1 becomes "1".
            intent.putExtra("data",String.valueOf(result));
            setResult(Activity.RESULT_OK,intent);
            finishSelf();
        }
    }

    private void finishSelf() {
        // Skips finish when the screen is already finishing.
        if (!isFinishing()) {
            finish();
        }
    }
}
