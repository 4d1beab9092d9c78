/*
 * Bound service that owns the BleManager singleton and runs its start and stop sequences on worker
 * threads. Clients bind, get the instance via BleServiceBinder and register a Handler with
 * setHandler. They then call StartPeripheralAndCentral or StopPeripheralAndCentral. Each call
 * interrupts the current worker and launches a BleManagerThread with status 0 (start) or 6 (stop).
 * The start path sleeps BleProfile.DELAY_RESTART_ADD_FRIEND, then prepares data, and on success
 * starts the peripheral and central roles. The worker reference is static, so every instance in
 * the process shares it.
 */
package org.brirevan.sportpk.bluetooth.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.brirevan.log.LogUtil;

import org.brirevan.sportpk.bluetooth.BleManager;
import org.brirevan.sportpk.bluetooth.BleProfile;

public class BleManagerService extends Service {
    private BleServiceBinder mBinder = new BleServiceBinder();
    private BleManager mBleManager;
    private static BleManagerThread mBleManagerThread;
    private static final int POST_DATA_TO_SERVER = 1;
    public static final int MSG_NO_NETWORK = 21;
    public static final int STARRT_SEARCH = 22;
    public static final int WATCH_TOGETHER = 23;
    public static final int ADD_FRIEND_SUCCESSFUL = 24;
    public static final int ADD_FRIEND_FAILED = 25;
    public static final int BLE_TOUCH_FRIEND_WATCH = 26;
    public static final int UNKNOWN_ERROR = 20;

    public class BleServiceBinder extends Binder {
        public BleManagerService getService() {
            return BleManagerService.this;
        }
    }

    /**
     * Does nothing until onCreate has fetched the BleManager. Binding follows onCreate, so bound
     * callers always find it set.
     */
    public void setHandler(Handler handler){
        if (mBleManager != null) {
            mBleManager.setMessageHandler(handler);
        }
    }

    public void resetHandler(Handler handler){
        if (mBleManager != null) {
            mBleManager.resetMessageHandler(handler);
        }
    }

    public void StopShakeDetecor() {
        if (mBleManager != null) {
            mBleManager.StopShakeDetector();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i("BleService", "");
        mBleManager = BleManager.getInstance(getApplicationContext());

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.i("BleService", "");
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.i("BleService", "");
        // Runs after all clients have unbound. The interrupt cancels a start that is still
        // sleeping through its delay.
        if (mBleManagerThread != null && !mBleManagerThread.isInterrupted()) {
            mBleManagerThread.interrupt();
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i("BleService", "");
    }


    public void StartPeripheralAndCentral() {
        LogUtil.i(":", "Start Peripheral And Central......");
        // interrupt() does not wait for the old worker, which may keep running beside the new one.
        // It only takes effect while that thread is blocked, such as during the initial sleep.
        if (mBleManagerThread != null && !mBleManagerThread.isInterrupted()) {
            mBleManagerThread.interrupt();
        }
        mBleManagerThread = null;
        mBleManagerThread = new BleManagerThread(0);
        mBleManagerThread.start();
    }


    public void StopPeripheralAndCentral() {
        LogUtil.i(":", "StopPeripheralAndCentral");
        LogUtil.d(":", "########################################");
        if (mBleManagerThread != null && !mBleManagerThread.isInterrupted()) {
            mBleManagerThread.interrupt();
        }
        mBleManagerThread = null;
        mBleManagerThread = new BleManagerThread(6);
        mBleManagerThread.start();
    }

    class BleManagerThread extends Thread {
        private int mStatus;

        public BleManagerThread(int status) {
            mStatus = status;

        }

        @Override
        public void run() {
            LogUtil.d(":", "BleManagerThread, status = " + mStatus);
            LogUtil.e("mwriteCharacteristic", "thread run " + Thread.currentThread().getName());
            switch (mStatus) {

                case 0:

                    try {
                        // An interrupt during this sleep jumps to the catch below, so no data is
                        // prepared and neither role is started.
                        Thread.sleep(BleProfile.DELAY_RESTART_ADD_FRIEND);
                        mBleManager.prepareData(new BleManager.OnDataPreparedListener() {
                            @Override
                            public void succeed() {
                                LogUtil.i(":", "\u51c6\u5907\u6570\u636e\u6210\u529f");
                                mBleManager.prepareData();

                                try {
                                    // An InterruptedException from the start call is logged and
                                    // swallowed, and the listener returns normally.
                                    mBleManager.StartPeripheralAndCentral();
                                } catch (InterruptedException e) {
                                    LogUtil.i(":", "start thread being interrupted");
                                }
                            }

                            @Override
                            public void fail() {
                                LogUtil.w(":", "\u51c6\u5907\u6570\u636e\u5931\u8d25");
                            }
                        });

                    } catch (InterruptedException e) {
                        LogUtil.d(":", "go out too speed");
                    }
                    break;

                case 6:
                    // The stop path runs at once, with no delay.
                    mBleManager.StopPeripheralAndCentral();
                    LogUtil.e(":", "mBleManager.StopPeripheralAndCentral()");
                    break;
                default:
                    LogUtil.e(":", "Error BleManagerThread, status = " + mStatus);
                    break;
            }
        }
    }

}
