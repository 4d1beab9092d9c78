/*
 * Shared start, stop and status contract for the BLE scanners, with an empty interface that their
 * result callbacks extend.
 */
package com.brirevan.hardware.bluetooth.ble.scan;

public interface IBleScanner {

    /**
     * BLE扫描结果回调
     */
    interface IScanResultCallback {

    }

    /**
     * 开始Ble扫描
     */
    void startScan();

    /**
     * 获取当前扫描状态
     *
     * @return 扫描状态
     */
    boolean isScanning();

    /**
     * 停止Ble扫描
     */
    void stopScan();

}
