/*
 * Shared BLE identifiers: an action prefix, advertising model and manufacturer IDs, and two data
 * services, a phone-side one and a wear-side one, each with a write characteristic and a notify
 * characteristic.
 */
package com.brirevan.hardware.bluetooth.ble.protocol;

import java.util.UUID;

public interface BleConstants {
    String BLE_ACTION_PREFIX = "xtc.ble.action.";

    //被动连接广播Service UUID
    UUID PHONE_DATA_SERVICE = UUID.fromString("0000E0DC-0000-1000-8000-00805F9B34FB");
    //被动连接广播放数据
    byte MODEL_ID = 0x01;
    int MANUFACTURER_ID = 0x0001;
    //手机sdk发送数据给手表通道(write to)
    UUID PHONE_WRITE_CHARACTERISTIC = UUID.fromString("00004F16-0000-1000-8000-00805F9B34FB");
    //手表sdk发送数据给手机通道(read from)
    UUID PHONE_NOTIFY_CHARACTERISTIC = UUID.fromString("0000071E-0000-1000-8000-00805F9B34FB");

    //被动连接广播Service UUID
    UUID WEAR_DATA_SERVICE = UUID.fromString("0000E0EC-0000-1000-8000-00805F9B34FB");
    //手机sdk发送数据给手表通道(write to)
    UUID WEAR_WRITE_CHARACTERISTIC = UUID.fromString("00004F26-0000-1000-8000-00805F9B34FB");
    //手表sdk发送数据给手机通道(read from)
    UUID WEAR_NOTIFY_CHARACTERISTIC = UUID.fromString("0000072E-0000-1000-8000-00805F9B34FB");

    /**
     * Standard Bluetooth Client Characteristic Configuration Descriptor (0x2902), written on a
     * characteristic to turn its notifications on or off.
     */
    UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
