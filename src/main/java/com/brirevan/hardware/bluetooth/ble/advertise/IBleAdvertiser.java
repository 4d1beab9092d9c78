package com.brirevan.hardware.bluetooth.ble.advertise;

/**
 * 蓝牙进行BLE广播的接口
 *
 */

public interface IBleAdvertiser {

    /**
     * 开始广播
     */
    void startAdvertise();

    /**
     * 停止广播
     */
    void stopAdvertise();

    /**
     * 重启广播
     */
    void readvertise();


}
