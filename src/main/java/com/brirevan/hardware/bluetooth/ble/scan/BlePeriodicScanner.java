/*
 * Runs a wrapped BLE scanner in repeated windows on a java.util.Timer. startScan schedules two
 * tasks. One is a repeating task that starts the inner scanner, sleeps for scanPeriod and stops
 * it. The other is a one-shot task that ends everything after totalDuration. Both tasks run on the
 * Timer's single thread, so the stop task cannot run while a scan task is sleeping. A non-null
 * Timer blocks a second start, and stopScan clears it so a later startScan can begin a new cycle.
 */
package com.brirevan.hardware.bluetooth.ble.scan;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.brirevan.hardware.bluetooth.ble.operate.BleOperationExecutor;
import com.brirevan.hardware.bluetooth.util.Check;
import com.brirevan.log.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * BLE周期性扫描器对象，首次扫描任务时延为{@link PeriodicScanSettings#getStartDelay()}，每个Timer周期为
 * {@link PeriodicScanSettings#getScanPeriod()} + {@link PeriodicScanSettings#getPausePeriod()}，
 * 在{@link PeriodicScanSettings#getTotalDuration()}毫秒后停止周期性扫描。
 * <p/>
 * 任务1：时延startDelay后，每隔(scanPeriod + pausePeriod)毫秒执行一次扫描，每次扫描持续scanPeriod毫秒。
 * 任务2：延迟totalDuration毫秒停止任务1。
 */
public class BlePeriodicScanner implements IBleScanner {

    /**
     * Does the actual starting and stopping; isScanning delegates to it, so it reports false
     * during each pause.
     */
    private IBleScanner mBleScanner;

    private boolean mIsScanning;

    /** 周期性扫描任务定时器对象 **/
    private Timer mPeriodicScanTimer;

    /** 周期性扫描设置 **/
    private PeriodicScanSettings mPeriodicScanSettings = new PeriodicScanSettings.Builder().build();

    /** 周期性扫描Handler **/
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private BlePeriodicScanner(IBleScanner bleScanner) {
        mBleScanner = bleScanner;
    }

    /**
     * 创建Ble周期性扫描器
     *
     * @param bluetoothAdapter   Ble Android操作类
     * @param scanResultCallback 扫描结果统一回调
     * @return 返回BLE周期性扫描器
     */
    public static BlePeriodicScanner buildScanner(BluetoothAdapter bluetoothAdapter,
            BleScannerJellybeanMr2.IScanResultCallbackJellybeanMr2 scanResultCallback) {
        BleScannerJellybeanMr2 scanner = new BleScannerJellybeanMr2(Check.preNonNull(bluetoothAdapter),
                Check.preNonNull(scanResultCallback));
        return new BlePeriodicScanner(scanner);
    }

    /**
     * 设置周期性扫描设置
     *
     * @param periodicScanSettings 周期性扫描设置
     */
    public BlePeriodicScanner setPeriodicScanSettings(PeriodicScanSettings periodicScanSettings) {
        mPeriodicScanSettings = periodicScanSettings;
        return this;
    }

    /**
     * 获取周期性扫描配置
     *
     * @return 周期性扫描配置
     */
    public PeriodicScanSettings getPeriodicScanSettings() {
        return mPeriodicScanSettings;
    }

    /**
     * 开始周期性扫描任务
     */
    @Override
    public synchronized void startScan() {
        if (mPeriodicScanTimer != null) {
            LogUtil.w("BlePeriodicScanner", "startScan: start scan while is on periodic scanning");
            return;
        }
        mPeriodicScanTimer = new Timer();
        // Fixed-delay schedule: with the default settings the windows begin near 2, 18, 34 and 50
        // s, each lasting 15 s, with about 1 s between them.
        mPeriodicScanTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Ble扫描任务
                mBleScanner.startScan();
                // The settings field is read on each run, so settings replaced after startScan
                // change the window length but not the period or stop time already scheduled.
                SystemClock.sleep(mPeriodicScanSettings.getScanPeriod());
                mBleScanner.stopScan();
            }
        }, mPeriodicScanSettings.getStartDelay(), mPeriodicScanSettings.getScanPeriod()
                + mPeriodicScanSettings.getPausePeriod());
        mPeriodicScanTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 扫描停止任务
                stopScan();
                // Wakes one thread, if any, waiting on the lock from BleOperationExecutor.GAP.
                Object lock = BleOperationExecutor.GAP.getLock();
                synchronized (lock) {
                    lock.notify();
                }
            }
        }, mPeriodicScanSettings.getTotalDuration());
        // This is set while the object lock is still held, so even with a total duration of 0 the
        // stop task's synchronized stopScan runs after it and leaves the flag false.
        mIsScanning = true;
    }

    /**
     * 停止周期性扫描任务
     */
    @Override
    public synchronized void stopScan() {
        if (mPeriodicScanTimer != null) {
            mPeriodicScanTimer.cancel();
            mPeriodicScanTimer = null;
        }
        // The inner scanner is stopped only while a window is open; during a pause it is already
        // stopped.
        if (mBleScanner.isScanning()) {
            mBleScanner.stopScan();
        }
        mIsScanning = false;
    }

    /**
     * 获取当前扫描状态
     *
     * @return 扫描状态
     */
    @Override
    public boolean isScanning() {
        return mBleScanner.isScanning();
    }

    /**
     * 判断是否在进行周期性扫描
     *
     * 特别注意：mBleScanner.isScanning()表示Ble扫描器正在扫描；此时的isPeriodicScanning表示正处于周期性扫描流程中，
     * 即在周期性扫描任务以及定时器有效期间，返回true,否则返回false。
     *
     * @return 是否在进行周期性扫描
     */
    public synchronized boolean isPeriodicScanning() {
        return mIsScanning;
    }

}
