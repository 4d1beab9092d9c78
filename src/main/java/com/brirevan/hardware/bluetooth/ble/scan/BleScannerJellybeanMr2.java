/*
 * Wraps BluetoothAdapter's startLeScan/stopLeScan API, passes each found device, RSSI and
 * advertisement bytes to an IScanResultCallbackJellybeanMr2, and tracks whether a scan is running.
 */
package com.brirevan.hardware.bluetooth.ble.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.brirevan.hardware.bluetooth.util.Check;

/**
 * description: 基于Android4.3+用来搜索低功耗蓝牙远程设备的类。
 *
 */
public class BleScannerJellybeanMr2 implements IBleScanner {

    private static final String TAG = BleScannerJellybeanMr2.class.getSimpleName();

    /**
     * 此类提供了扫描结果回调接口
     */
    public static abstract class IScanResultCallbackJellybeanMr2 implements IScanResultCallback {

        /**
         * 扫描远程设备，获取扫描结果回调接口
         *
         * @param bluetoothDevice 蓝牙设备对象
         * @param rssi            设备信号强度
         * @param bytes           蓝牙广播信息
         */
        public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] bytes) {

        }

    }

    private BluetoothAdapter mAdapter;

    private IScanResultCallbackJellybeanMr2 mScanResultCallback;

    /**
     * Set by startScan and by every scan result, cleared by stopScan; BlePeriodicScanner reads it
     * to decide whether to stop this scanner.
     */
    private boolean mIsScanning;

    /**
     * One shared callback instance is passed to both startLeScan and stopLeScan, because the
     * adapter identifies the scan to stop by that object.
     */
    BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            mIsScanning = true;
            // The callback field is read on every result, so setScanResultCallback takes effect
            // for the next result without restarting the scan.
            mScanResultCallback.onLeScan(Check.preNonNull(device), rssi, Check.preNonNull(scanRecord));
        }

    };

    public BleScannerJellybeanMr2(BluetoothAdapter adapter,
            IScanResultCallbackJellybeanMr2 scanResultCallback) {
        mAdapter = adapter;
        mScanResultCallback = scanResultCallback;
    }

    /**
     * 开始Ble扫描
     */
    @Override
    public void startScan() {
        mAdapter.startLeScan(mLeScanCallback);
        mIsScanning = true;
    }

    /**
     * 获取当前扫描状态
     *
     * @return 扫描状态
     */
    @Override
    public boolean isScanning() {
        return mIsScanning;
    }

    /**
     * 停止Ble扫描
     */
    @Override
    public void stopScan() {
        mAdapter.stopLeScan(mLeScanCallback);
        mIsScanning = false;
    }

    /**
     * 设置扫描结果回调函数
     *
     * @param scanResultCallback 扫描结果回调
     */
    public void setScanResultCallback(IScanResultCallbackJellybeanMr2 scanResultCallback) {
        mScanResultCallback = scanResultCallback;
    }

}
