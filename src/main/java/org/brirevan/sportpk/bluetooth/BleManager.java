/*
 * Runs a Bluetooth LE friend-pairing session. Each device first runs a GATT server with
 * advertising and a scanner, then uses the first scan result to stay a peripheral or connect as a
 * central. A single instance holds the shared state: start flags for advertiser, scanner and
 * server, the role in Role.sRole, one single-thread executor shared by client and server, and one
 * pending restart thread. prepareData(listener) builds the payload strings, prepareData() packs
 * them, and StartPeripheralAndCentral starts the radios. Disconnects and timeouts loop back
 * through RestartPeripheralAndCentral, and the first message received is posted to the UI and
 * handed to an upload service.
 */
package org.brirevan.sportpk.bluetooth;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;

import com.brirevan.hardware.bluetooth.ble.util.BleDataUtils;
import com.brirevan.hardware.bluetooth.ble.util.BleUtils;
import com.brirevan.log.LogUtil;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.brirevan.sportpk.activity.MainActivity;
import org.brirevan.sportpk.bluetooth.behavior.BleAddFriendBeh;
import org.brirevan.sportpk.bluetooth.client.BleClient;
import org.brirevan.sportpk.bluetooth.client.IBleClientCallback;
import org.brirevan.sportpk.bluetooth.data.PrepareData;
import org.brirevan.sportpk.bluetooth.server.BleServer;
import org.brirevan.sportpk.bluetooth.server.IBleServerCallback;
import org.brirevan.sportpk.bluetooth.service.AddFriendsService;
import org.brirevan.sportpk.bluetooth.service.BleManagerService;
import org.brirevan.sportpk.bluetooth.util.Compare;
import org.brirevan.sportpk.bluetooth.util.WaitingThread;
import org.brirevan.sportpk.utils.SharedPerferenceUtil;

public class BleManager {
    private static final String TAG = "BleManager";
    /**
     * Number of extra GATT server start attempts after the first one fails. With the 400 ms sleep
     * below, this gives up to three calls and at most 800 ms of waiting.
     */
    private static final int RetryStartServerTime = 2;
    private static final int RetrySleepTimeMillis = 400;
    /* Message Code */
    private static final int HTTP_LOST_CONNECTION = 99;
    private static final int BLE_SERVER_CONNECT = 100;
    private static final int BLE_CLIENT_CONNECT = 102;
    private static final int BLE_ADD_FRIEND_SUCCESSFUL = 104;
    private static final int BLE_ADD_FRIEND_FAILED = 105;
    private static final int BLE_TOGETHER = 106;
    private static final int BLE_TOUCH_FRIEND_WATCH = 107;
    /**
     * Pause in milliseconds between stopping every component and starting the next session in
     * StartPeripheralAndCentral.
     */
    private static final long PrepareInterval = 200;
    private static BleManager sInstance = null;
    /**
     * Set to BLE_CLIENT_CONNECT in handleMsg and read only by the log line in
     * sendMessageToUiThread.
     */
    private int mMsgCode = -1;
    private StatusInfo mStatusInfo;
    private boolean mIsSendTogetherMsg;
    /**
     * At most one pending restart is tracked. Every new WaitingThread is preceded by
     * interruptRestartThread, so an older delayed restart is cancelled before a new one is stored.
     */
    private Thread mRestartBleThread;
    private Handler mHandler;
    private Context mContext = null;
    /**
     * Stays -1 until a scan result arrives. StartSendMsgToPeripheral then uses 1 or 0 to pick the
     * write mode, and handleMsg uses it to pick the name field.
     */
    private int mDeviceType = -1;
    private boolean IsStoppingClient = false;
    /**
     * These flags record whether this class started each component, so repeated start or stop
     * calls do nothing.
     */
    private boolean IsStartGatServer;
    private boolean IsStartAdverister;
    private boolean IsStartBleScaning;

    private BleAdvertiser bleAdvertiser;
    private BleScanner bleScanner;
    private BleClient bleClient;
    private BleServer bleServer;
    private ExecutorService mExecutor;
    private String mI3Data;
    private String mY12I6Data;
    private PrepareData mPrepareData;
    private boolean mIsStartWatchTogether;
    private boolean mIsStartShakeDetec = false;

    /**
     * Shared by the server and client callbacks so only the first message from either direction is
     * handled in a session. prepareToTransmission clears it.
     */
    private boolean mHaveSuccess;
    /**
     * Set while a restart is running so a second restart request returns at once instead of
     * starting the radios twice.
     */
    private boolean mHaveRestarted;
    /**
     * Reports the result of prepareData(listener), which finishes asynchronously after the watch
     * name lookup.
     */
    public interface OnDataPreparedListener {
        void succeed();

        void fail();
    }

    /**
     * Builds the four listeners and registers them on the shared client, server, advertiser and
     * scanner instances, so they report to the single BleManager that getInstance creates.
     */
    private BleManager(Context context) {
        mContext = context;
        IBleServerCallback bleServerCallback = new IBleServerCallback() {
            @Override
            public void serverOnConnected(Object dev) {
                LogUtil.i(":", "Peripheral Connect");
                // A central has connected, so a pending restart would tear down the live link, and
                // scanning and advertising are not needed any more.
                interruptRestartThread();
                StopScaning();
                StopAdvertise();
            }

            @Override
            public void serverOnDisconnected(Object dev) {
                LogUtil.i(":", "Peripheral DisConnect重启");
                // Only the server side (RIGHT) or an undecided side restarts here. LEFT and FOR_2G
                // restart from clientOnDisconnected, so one disconnect goes down only one restart
                // path.
                if(Role.sRole == Role.RIGHT || Role.sRole == Role.UNKNOWN){
                    LogUtil.d(":", "Right or unknown restart");
                    interruptRestartThread();
                    // A zero wait means the restart runs almost at once, but it still goes through
                    // mRestartBleThread so a later connect or write can cancel it.
                    mRestartBleThread = new WaitingThread(0, "Peripheral disconnect, restart", "peripheral restart interrupted", new WaitingThread.Action() {
                        @Override
                        public void apply() {
                            RestartPeripheralAndCentral();
                        }
                    });
                    mRestartBleThread.start();

                }
            }

            @Override
            public void serverOnMessageReceived(String message) {
                LogUtil.i(":", "serverOnMessageReceived" + message);
                // Messages arriving after the first one in a session are dropped, whichever side
                // received the first.
                if (mHaveSuccess) {
                    return;
                }
                mHaveSuccess = true;
                handleMsg(message);
            }

            @Override
            public void serverOnWriteRequest() {
                // A write request shows the peer is using this server. Any restart armed by a
                // disconnect or by the 6 second timeout is therefore cancelled.
                if (mRestartBleThread != null && !mRestartBleThread.isInterrupted()) {
                    LogUtil.i(":", "Server get write reqeust, no need to restart");
                    mRestartBleThread.interrupt();
                    mRestartBleThread = null;
                }
            }

            @Override
            public void noRoleChanged() {
                // Unlike serverOnDisconnected, this restart is armed whatever the current role is.
                interruptRestartThread();
                mRestartBleThread = new WaitingThread(0, "Server no role changed disconnect, restart", "Server no role changed interrupted", new WaitingThread.Action() {
                    @Override
                    public void apply() {
                        RestartPeripheralAndCentral();
                    }
                });
                mRestartBleThread.start();

            }
        };
        IBleClientCallback bleClientCallback = new IBleClientCallback() {
            @Override
            public void clientOnConnected(Object dev) {
                LogUtil.i(":", "############Central Connect###########");
                try {
                    // As central, the device starts writing its own payload as soon as the link is
                    // up. The peer replies through clientOnMessageReceived.
                    StartSendMsgToPeripheral();
                } catch (InterruptedException e) {
                    LogUtil.e(":", e);
                    e.printStackTrace();
                }
            }

            @Override
            public void clientOnDisconnected(Object dev) {
                LogUtil.i(":", "Central DisConnect重启");
                // Only the client roles restart on a central disconnect; server-side roles are
                // handled by serverOnDisconnected.
                if (Role.sRole == Role.LEFT || Role.sRole == Role.FOR_2G) {

                    interruptRestartThread();
                    mRestartBleThread = new WaitingThread(0, "Central disconnect, restart", "Central restart interrupted", new WaitingThread.Action() {
                        @Override
                        public void apply() {
                            RestartPeripheralAndCentral();
                        }
                    });
                    mRestartBleThread.start();
                }
            }

            @Override
            public void clientOnMessageReceived(String message) {
                LogUtil.i(":", "clientOnMessageReceived" + message);
                if (mHaveSuccess) {
                    return;
                }
                mHaveSuccess = true;
                handleMsg(message);
            }

            @Override
            public void SendMsgToPeripheral(String msg) {

            }

            @Override
            public void addFriendSuccessful() {

            }

            @Override
            public void discoverNullService() {

            }
        };

        IAdvertiseResultListener advertiseResultListener = new IAdvertiseResultListener() {
            @Override
            public void onAdvertiseSuccess() {
                LogUtil.i(":", "advertise success");
            }

            @Override
            public void onAdvertiseFailed(int errorCode) {
                LogUtil.e(":", "advertise failed");
            }
        };

        IScanResultListener scanResultListener = new IScanResultListener() {
            @Override
            public void onResultReceived(String remoteName, String remoteAddress, int rssi, int bondState, int deviceType) {
                // The device type is kept for StartSendMsgToPeripheral and handleMsg, which run
                // later on other callbacks.
                mDeviceType = deviceType;
                String localAddress = BleUtils.getAdapter(mContext).getAddress();

                LogUtil.i("Scan", "remoteAddress: " + remoteAddress + " localAddress: " + localAddress
                        + "  mDeviceRssi: " + rssi + " deviceType: " + deviceType);

                // 5. 发现蓝牙反馈到本地，记录系统时间
                BleAddFriendBeh.pairFriendFinishEvent(System.currentTimeMillis());
                // Both client and server get the peer address before the role is known, because
                // either may end up talking to it.
                bleClient.setRemoteAddress(remoteAddress);
                bleServer.setRemoteAddress(remoteAddress);

                // Type 1 chooses a role by comparing addresses. Any other type is treated as a 2G
                // watch, which this side always joins as client.
                if (deviceType == 1) {
                    boolean needRestart = true;
                    if (Role.sRole == Role.UNKNOWN) {
                        needRestart = false;
                    }
                    // decideRole overwrites Role.sRole, so the UNKNOWN check above must run before
                    // this call.
                    Role role = decideRole(localAddress, remoteAddress);
                    // The delay profile chosen here sets BleProfile.DELAY_AFTER_STOP_SCAN, which
                    // the connect tasks below sleep on.
                    if (MainActivity.isFirstAddFriend) {
                        BleProfile.setDelayFirstTime();
                    } else {
                        BleProfile.setDelayNormal();
                    }

                    if (role == Role.RIGHT) { //GattServer
                        // The executor may already be shut down by stopAction or by a newer
                        // prepareToTransmission. Calling execute on it then would throw
                        // RejectedExecutionException, so the task is skipped.
                        if (!mExecutor.isShutdown()) {
                            mExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // The server side only stops scanning and keeps its GATT
                                    // server and advertising running so the peer can connect to
                                    // it.
                                    StopScaning();
                                }
                            });
                        }
                        // needRestart is false only when no role was set before this scan result,
                        // so the 6 second fallback restart is armed on the first decision after a
                        // start or restart, and not again for later scan results.
                        if (!needRestart) {
                            // 有时候，右表扫描到左表之后，左表迟迟不连接自己，需要自己重启重新尝试连接左表
                            interruptRestartThread();
                            mRestartBleThread = new WaitingThread(6000L, "Server not be connected, restart", "Server not connected interrupted", new WaitingThread.Action() {
                                @Override
                                public void apply() {
                                    RestartPeripheralAndCentral();
                                }
                            });
                            mRestartBleThread.start();
                        }
                    } else { //GattClient
                        if (!mExecutor.isShutdown()) {
                            mExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The client side waits 100 ms, then stops its own server,
                                        // advertising and scanning, and waits the profile delay
                                        // before connecting. The order keeps the connect from
                                        // running while scanning is still active.
                                        Thread.sleep(100);
                                        stopGattServer();
                                        StopAdvertise();
                                        StopScaning();
                                        SystemClock.sleep(BleProfile.DELAY_AFTER_STOP_SCAN);
                                        bleClient.startConnect(mContext, remoteAddress);
                                    } catch (Exception e) {
                                        LogUtil.e(TAG, e);
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                } else {
                    //2G手表
                    Role.sRole = Role.FOR_2G;
                    // The 2G path uses its own delay profile and sets the role directly, without
                    // an address comparison.
                    BleProfile.setDelay2g();
                    if (!mExecutor.isShutdown()) {
                        mExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                stopGattServer();
                                StopAdvertise();
                                StopScaning();
                                SystemClock.sleep(BleProfile.DELAY_AFTER_STOP_SCAN);
                                // Unlike the dual-mode branch, this task has no initial 100 ms
                                // sleep and no try/catch around the connect.
                                bleClient.startConnect(mContext, remoteAddress);
                            }
                        });
                    }
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                LogUtil.e(":", "scan failed" + errorCode);
            }
        };

        mStatusInfo = StatusInfo.getInstance(mContext);
        bleClient = BleClient.INSTANCE;
        bleClient.setBleClientCallback(bleClientCallback);
        bleServer = BleServer.INSTANCE;
        bleServer.setBleServerCallback(bleServerCallback);
        bleAdvertiser = BleAdvertiser.INSTANCE;
        bleAdvertiser.setAdvertiseResultListener(advertiseResultListener);
        bleScanner = BleScanner.INSTANCE;
        bleScanner.setScanResultListener(scanResultListener);
        IsStartAdverister = false;
        IsStartBleScaning = false;
        mPrepareData = PrepareData.getInstance();
        mIsStartWatchTogether = false;
        mIsStartShakeDetec = false;
        mIsSendTogetherMsg = false;
    }

    /**
     * Both watches run this with their own address first, so they get opposite roles. When Compare
     * reports the local address LESS_THAN the remote, this side becomes LEFT and connects as
     * client. GREATER_THAN makes it RIGHT and it serves. Equal addresses fall back to LEFT. The
     * result is also stored in Role.sRole.
     */
    private static Role decideRole(String addr, String remoteAddr) {

        int compareResult = Compare.compareAddress(addr, remoteAddr);
        LogUtil.i("Role", "compareResult=" + compareResult);
        Role role;
        switch (compareResult) {
            case Compare.LESS_THAN:
                role = Role.LEFT;
                break;

            case Compare.GREATER_THAN:
                role = Role.RIGHT;
                break;

            default:
                // Same address is not expected
                LogUtil.wtf("Scan", "Same address!");
                role = Role.LEFT;
                break;
        }

        Role.sRole = role;
        return role;
    }

    /**
     * Makes a fresh session id each call: UUID.toString gives 36 characters, and removing the four
     * hyphens leaves 32 hex characters. The id is saved in shared preferences, then the watch name
     * is fetched asynchronously and both payload strings are built in the callback.
     */
    public void prepareData(final OnDataPreparedListener listener) {
        mStatusInfo.getWatchId();
        String uuid = UUID.randomUUID().toString().replaceAll("-", "");
        SharedPerferenceUtil.getInstance(mContext).setUUId(uuid);

        InitServeImpl.getBabyName(mContext, new InitServeImpl.OnGetWatchNameListener() {
            @Override
            public void onSuccess(String watchName) {
                // For id "abc" and name "Tom", mI3Data becomes "abc##Tom", which handleMsg splits
                // back into id and name.
                mI3Data = uuid + "##" + watchName;
                LogUtil.v("PrepareBytes", "mI3Data=" + mI3Data);

                String telNumber = mStatusInfo.getTelNumber();
                // With tel "123" this gives "abc##123##Tom##0000##". That is why handleMsg reads
                // the name from the third field when the device type is 0.
                mY12I6Data = uuid + "##" + telNumber + "##" + watchName + "##";
                mY12I6Data = mY12I6Data + "0000##";
                LogUtil.v("PrepareBytes", "mY12I6Data=" + mY12I6Data);

                listener.succeed();
            }

            @Override
            public void onFail() {
                listener.fail();
            }
        });
    }

    /**
     * Marks session status 2, then writes using the mode that matches the scanned device type. A
     * type still at -1, meaning no scan result, only logs an error.
     */
    private void StartSendMsgToPeripheral() throws InterruptedException {

        mStatusInfo.setSessionStatus(2);
        LogUtil.i("#### StartSendMsgToPeripheral DeviceType[%d] ###", String.valueOf(mDeviceType));
        LogUtil.e("mwriteCharacteristic","StartSendMsgToPeripheral thread:"+Thread.currentThread().getId()+ " name:"+ Thread.currentThread().getName());
        if(mPrepareData != null){
            if(mDeviceType == 1){
                LogUtil.i("#### getToBeSentDataForI3Len[%d] ", String.valueOf(mPrepareData.getToBeSentDataForI3Len()));
                LogUtil.i("Debug", "");
                bleClient.startWrite(1);
            }
            else if(mDeviceType == 0){
                LogUtil.i("#### getToBeSentDataForY12I6Len[%d] ", String.valueOf(mPrepareData.getToBeSentDataForY12I6Len()));
                LogUtil.i("Debug", "");
                bleClient.startWrite(0);
            }
            else {
                LogUtil.e(":", "### StartSendMsgToPeripheral Error### ");
            }
         }
    }

    /**
     * The context from the first call is kept for the life of the instance; contexts passed later
     * are ignored.
     */
    public static BleManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (BleManager.class) {
                if (sInstance == null)
                    sInstance = new BleManager(context);
            }
        }
        return sInstance;
    }

    public void setMessageHandler(Handler handler) {
        this.mHandler = handler;
        LogUtil.i(":", "setMessageHandler, mHandler = " + this.mHandler);
    }

    /**
     * The argument is not used; the stored handler is always cleared.
     */
    public void resetMessageHandler(Handler handler) {
        LogUtil.i(":", "resetMessageHandler");
        this.mHandler = null;
    }

    /**
     * Always posts a WATCH_TOGETHER event on the default EventBus, carrying "name&&id" from
     * handleMsg. mMsgCode only appears in the log line.
     */
    private void sendMessageToUiThread(String peerInfo) {
        LogUtil.i("Finish", "sendErrorMessage, mErrorCode = " + mMsgCode+"isStartWatchTogether="+mIsStartWatchTogether);

            AddFriendUiEvent event = new AddFriendUiEvent(BleManagerService.WATCH_TOGETHER, peerInfo);
            EventBus.getDefault().post(event);

    }

    /**
     * The flag is set even if advertising later fails. onAdvertiseFailed only logs, so the flag
     * will not allow another attempt until StopAdvertise runs.
     */
    private void StartAdvertise() {
        LogUtil.d(":", "IsStartAdverister=" + IsStartAdverister);
        if (!IsStartAdverister) {
            bleAdvertiser.startAdvertise(mContext);
            IsStartAdverister = true;
        }
    }

    /**
     * The flag is cleared before the stop call, so a stop that throws still leaves the flag
     * reading stopped.
     */
    private void StopAdvertise() {
        LogUtil.d(":", "IsStartAdverister" + IsStartAdverister);
        if (IsStartAdverister) {
            IsStartAdverister = false;
            bleAdvertiser.stopAdvertise();
        }
    }

    private void StartScaning() {
        LogUtil.d(":", "IsStartBleScaning" + IsStartBleScaning);
        if (!IsStartBleScaning) {
            bleScanner.startScan(mContext);
            IsStartBleScaning = true;
        }
    }

    private void StopScaning() {
        LogUtil.d(":", "IsStartBleScaning" + IsStartBleScaning);
        if (IsStartBleScaning) {
            IsStartBleScaning = false;
            bleScanner.stopScan(mContext);
        }
    }

    /**
     * The flag is set before the retries so a second call during the sleeps returns early. It is
     * reset to false if all three attempts fail, so the next start tries again. Advertising and
     * scanning start from the service-added callback, not here.
     */
    private void StartGattServer() throws InterruptedException {
        LogUtil.d(":", "IsStartGatServer" + IsStartGatServer);
        if (!IsStartGatServer) {
            boolean isStarted = bleServer.startGattServer(mContext);
            IsStartGatServer = true;
            int retryCount = 0;
            while (!isStarted && retryCount < RetryStartServerTime) {
                Thread.sleep(RetrySleepTimeMillis);
                isStarted = bleServer.startGattServer(mContext);
                LogUtil.d(":", "retry start server time="+retryCount+" isStarted="+isStarted);
                retryCount++;
            }
            if (!isStarted) {
                LogUtil.w(":", "StartGattServer: start gatt server retry exhausted.");
                IsStartGatServer=false;
            }
        }
    }

    private void stopGattServer() {
        LogUtil.d(":", "IsStartGatServer" + IsStartGatServer);
        if (IsStartGatServer) {
            IsStartGatServer = false;
            bleServer.stopGattServer();
        }
    }

    private void stopClient() {
        bleClient.stopConnect();
    }

    /**
     * The role goes back to UNKNOWN and stopAction runs first. This drops queued connect tasks and
     * cancels a pending restart before the components stop, so neither can bring a component back
     * afterwards. The session flags are cleared for the next start.
     */
    public void StopPeripheralAndCentral() {
        LogUtil.d(":", "");
        Role.sRole = Role.UNKNOWN;
        stopAction();
        StopScaning();
        StopAdvertise();
        stopGattServer();
        stopClient();
        mIsStartShakeDetec = false;
        mIsStartWatchTogether = false;
        mIsSendTogetherMsg = false;
    }

    /**
     * Skips the restart when the component for the current role already reports stopped: the
     * server for RIGHT and UNKNOWN, the client for LEFT and FOR_2G. The guard is reset on that
     * path so a later restart can still run.
     */
    private void RestartPeripheralAndCentral() {
        if (mHaveRestarted) {
            LogUtil.d(":", "已经重启");
            return;
        }
        mHaveRestarted = true;
        switch (Role.sRole) {
            case RIGHT:
                if (bleServer != null && bleServer.IsStop) {
                    LogUtil.i(":", "right不需要restart:");
                    mHaveRestarted = false;
                    return;
                }
                break;
            case LEFT:
                if (bleClient != null && BleClient.sIsStop) {
                    LogUtil.i(":", "left不需要restart:");
                    mHaveRestarted = false;
                    return;
                }
                break;
            case FOR_2G:
                if (bleClient != null && BleClient.sIsStop) {
                    LogUtil.i(":", "for 2g 不需要restart:");
                    mHaveRestarted = false;
                    return;
                }
                break;
            case UNKNOWN:
                if (bleServer != null && bleServer.IsStop) {
                    LogUtil.i(":", "unknown不需要restart:");
                    mHaveRestarted = false;
                    return;
                }
                break;
        }
        // Resetting to UNKNOWN means the next RIGHT decision in onResultReceived arms the 6 second
        // fallback restart again.
        Role.sRole = Role.UNKNOWN;
        LogUtil.i(":", "restart");
        try {
            StartPeripheralAndCentral();
        } catch (InterruptedException ignore) {
            LogUtil.d(":", "start ble being interrupted");
        }
        // The guard is cleared after an interrupted start as well, because the catch above only
        // logs.
        mHaveRestarted = false;
    }

    /**
     * Stops everything, waits PrepareInterval, and then makes a fresh executor. The service-added
     * callback is registered before the server starts, so advertising and scanning begin only once
     * the GATT service exists. An interrupt from the sleep or the server retries goes to the
     * caller.
     */
    public void StartPeripheralAndCentral() throws InterruptedException {
        LogUtil.d(":", "");
        StopScaning();
        StopAdvertise();
        stopClient();
        stopGattServer();
        Thread.sleep(PrepareInterval);
        prepareToTransmission();
        bleServer.setIServerCallback(new BleServer.IServerCallback() {
            @Override
            public void onServiceAddedSucceed() {
                StartAdvertise();
                StartScaning();
                mIsSendTogetherMsg = false;
            }
        });
        StartGattServer();
    }

    /**
     * Reads mI3Data and mY12I6Data, which are set only in the succeed path of
     * prepareData(listener). Until then both are null.
     */
    public void prepareData() {
        mPrepareData.cleanTempBuf();
        mPrepareData.PrepareDataForI3(mI3Data);
        mPrepareData.PrepareDataForY12I6(mY12I6Data);
    }

    /**
     * shutdownNow drops tasks still queued from the previous session and interrupts a running one.
     * The new single-thread executor is shared by client and server, so their tasks run one at a
     * time. Clearing mHaveSuccess lets the new session take a message.
     */
    private void prepareToTransmission() {
        if (mExecutor != null && !mExecutor.isShutdown()) {
            mExecutor.shutdownNow();
        }

        mExecutor = Executors.newSingleThreadExecutor();
        mHaveSuccess = false;
        bleClient.prepare(mExecutor);
        bleServer.prepare(mExecutor);
    }

    /**
     * Callers set mHaveSuccess before calling this method, so a message rejected here still blocks
     * later ones until the next prepareToTransmission. Example: type 0 "abc##123##Tom##0000##"
     * splits into four fields, since String.split drops trailing empty strings. That gives id
     * "abc" and name "Tom".
     */
    private void handleMsg(String msg) {
        LogUtil.d(":", "0");
        LogUtil.i("### Start handleMsg msg[%s] Len[%d]###", msg+msg.length());
        // Session status 7 is set before the format check, so even a rejected message moves the
        // status on.
        mStatusInfo.setSessionStatus(7);
        String[] params = msg.split("##");
        if (params.length < 2) {
            LogUtil.w(":", "handleMsg: unexpected message format, fields=" + params.length);
            return;
        }
        String friendWatchId = params[0];
        String friendWatchName;
        if (mDeviceType == 0 && params.length > 2) {
            friendWatchName = params[2];
        } else {
            friendWatchName = params[1];
        }
        LogUtil.i("Finish", BleDataUtils.logText("mDeviceType", mDeviceType, "watchId", friendWatchId, "watchName", friendWatchName));

        // The shake detector is started once per session; StopPeripheralAndCentral clears the
        // flag.
        if(!mIsStartShakeDetec) {
            StartShakeDetector();
            mIsStartShakeDetec = true;
        }
        mMsgCode = BLE_CLIENT_CONNECT;
        sendMessageToUiThread(friendWatchName + "&&" + friendWatchId);

        // The friend id is stored in StatusInfo before the service is started with the post
        // action.
        mStatusInfo.setFriendWatchId(friendWatchId);
        // here, service交互，上报到http
        Intent intent = new Intent(mContext, AddFriendsService.class);
        intent.setAction("com.brirevan.bleaddfriend.post.data");
        mContext.startService(intent);

    }

    /**
     * shutdownNow drops pending scan-result tasks, and the restart thread is cancelled, so no
     * queued work restarts the radios after a stop.
     */
    private void stopAction() {
        if (mExecutor != null && !mExecutor.isShutdown()) {
            mExecutor.shutdownNow();
        }
        interruptRestartThread();
    }

    /**
     * The reference is cleared only when the thread was not already interrupted, so an
     * already-interrupted thread stays referenced until the next assignment.
     */
    private void interruptRestartThread() {
        if (mRestartBleThread != null && !mRestartBleThread.isInterrupted()) {
            mRestartBleThread.interrupt();
            mRestartBleThread = null;
        }
    }

    private void StartShakeDetector() {

    }

    public void StopShakeDetector() {

    }

}
