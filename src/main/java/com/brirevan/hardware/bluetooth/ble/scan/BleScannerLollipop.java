/*
 * Implements the scanner contract with a flag that startScan sets and stopScan clears. It keeps an
 * IScanResultCallbackLollipop that callers can replace.
 */
package com.brirevan.hardware.bluetooth.ble.scan;

import android.bluetooth.BluetoothAdapter;

/**
 * description: 基于Android5.0+用来搜索低功耗蓝牙远程设备的类。
 *
 */
public class BleScannerLollipop implements IBleScanner {

    private static final String TAG = BleScannerLollipop.class.getSimpleName();

    private IScanResultCallbackLollipop mScanResultCallback;

    /**
     * isScanning returns this flag, so it reflects only the last startScan or stopScan call.
     */
    private boolean mIsScanning;

    public BleScannerLollipop(BluetoothAdapter adapter, IScanResultCallbackLollipop scanResultCallback) {
        // The adapter argument is not kept; only the callback is stored.
        mScanResultCallback = scanResultCallback;
    }

    /**
     * 开始扫描
     */
    @Override
    public void startScan() {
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
     * 停止扫描
     */
    @Override
    public void stopScan() {
        mIsScanning = false;
    }

    /**
     * 设置回调函数
     *
     * @param scanResultCallback 回调函数实现
     */
    public void setScanResultCallback(IScanResultCallbackLollipop scanResultCallback) {
        // Replaces the callback given to the constructor.
        mScanResultCallback = scanResultCallback;
    }

    /**
     * 此类提供了扫描结果回调接口
     */
    public static abstract class IScanResultCallbackLollipop implements IScanResultCallback {

        /**
         * 扫描结果失败回调接口
         *
         * @param errorCode 错误码
         */
        public void onScanFailed(int errorCode) {

        }

    }

}
