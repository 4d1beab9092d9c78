/*
 * Runs one app-wide BLE advertisement through an enum singleton. The constructor builds the
 * settings and the manufacturer-data payload once. startAdvertise lazily fetches the platform
 * advertiser and starts it with a single shared callback. stopAdvertise must pass that same
 * callback back to stop it. The callback forwards success or an error code to an optional
 * listener, which is read only when the result arrives, so it must be set before then to be
 * notified.
 */
package org.brirevan.sportpk.bluetooth;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;

import com.brirevan.hardware.bluetooth.ble.util.BleUtils;
import com.brirevan.log.LogUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

public enum  BleAdvertiser {
    INSTANCE;

    private final AdvertiseSettings advertiseSettings;
    private final AdvertiseData advertiseData;
    private BluetoothLeAdvertiser advertiser;
    private IAdvertiseResultListener advertiseResultListener;
    public boolean haveAdvertised = false;

    /**
     * The constant's field initializers, including advertiseCallback, run before this body, so
     * every final field is ready once INSTANCE exists.
     */
    BleAdvertiser() {
        AdvertiseSettings.Builder settingBuilder = new AdvertiseSettings.Builder();
        settingBuilder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED);
        settingBuilder.setConnectable(true);
        // A timeout of zero means advertising continues until stopAdvertise is called.
        settingBuilder.setTimeout(0);
        settingBuilder.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);
        advertiseSettings = settingBuilder.build();
        // UUID
        advertiseData = createIBeaconAdvertiseData(UUID.fromString("00006000-0000-1000-8000-00805f9b34fb"),
                (short) 256, (short) 512, (byte) -59);
    }

    /**
     * Replaces any earlier listener; passing null silences result notifications.
     */
    public void setAdvertiseResultListener(IAdvertiseResultListener advertiseResultListener) {
        this.advertiseResultListener = advertiseResultListener;
    }

    public void startAdvertise(Context context) {
        // The advertiser is cached after the first successful lookup. Android returns null when
        // Bluetooth is off or unsupported, so a null result leaves this field null and the next
        // call tries the lookup again.
        if (advertiser == null) {
            advertiser = BleUtils.getAdapter(context).getBluetoothLeAdvertiser();
            LogUtil.i(":", "bluetooth enabled " + BleUtils.isBluetoothEnabled(context));
        }
        LogUtil.i(":", "advertiser=" + advertiser);
        if (advertiser != null) {
            // Passing the same callback object while already advertising makes Android report
            // ADVERTISE_FAILED_ALREADY_STARTED through onStartFailure.
            advertiser.startAdvertising(advertiseSettings, advertiseData,advertiseCallback);
        }

    }

    public void stopAdvertise() {
        // If start never obtained an advertiser, there is nothing to stop.
        if (advertiser == null) {
            return;
        }
        LogUtil.i("Finish", "停止广播");
        advertiser.stopAdvertising(advertiseCallback);
    }

    public static AdvertiseData createIBeaconAdvertiseData(UUID proximityUuid,
                                                           short major, short minor, byte txPower) {
        // This null check runs before any bytes are built.
        if (proximityUuid == null) {
            throw new IllegalArgumentException("proximity Uuid null");
        }
        // The manufacturer data is a fixed marker; major, minor and txPower are not encoded
        byte[] manufacturerData = new byte[5];
        final ByteBuffer buf = ByteBuffer.wrap(manufacturerData);
        buf.order(ByteOrder.BIG_ENDIAN);
        buf.put((byte) '2');
        buf.put((byte) '0');
        buf.put((byte) '1');
        buf.put((byte) '7');
        AdvertiseData.Builder dataBuilder = new AdvertiseData.Builder();
        dataBuilder.addManufacturerData(0x3349, manufacturerData);
        AdvertiseData data = dataBuilder.build();
        LogUtil.d(":", "###############AdvertiseData##############:" + data.toString());
        return data;
    }

    /**
     * One shared instance; Android matches stopAdvertising to the running advertisement by this
     * callback object.
     */
    private final AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            super.onStartSuccess(settingsInEffect);
            LogUtil.d(":", "["+Thread.currentThread().getStackTrace()[2].getFileName()
                    +"_"+Thread.currentThread().getStackTrace()[2].getLineNumber()
                    +"_"+Thread.currentThread().getStackTrace()[2].getMethodName()+"]");
            LogUtil.i(":", "onStartSuccess success");
            // The listener hears of success before the effective settings are logged; a null
            // listener is skipped.
            if (advertiseResultListener != null) {
                advertiseResultListener.onAdvertiseSuccess();
            }
            // The effective settings may differ from the requested ones, so they are logged when
            // present.
            if (settingsInEffect != null) {
                LogUtil.d(":", "onStartSuccess TxPowerLv="
                        + settingsInEffect.getTxPowerLevel()
                        + " mode=" + settingsInEffect.getMode()
                        + " timeout=" + settingsInEffect.getTimeout());
            } else {
                LogUtil.e(":", "onStartSuccess, settingInEffect is null");
            }
            LogUtil.i(":", "onStartSuccess settingsInEffect" + settingsInEffect);
        }

        @Override
        public void onStartFailure(int errorCode) {
            super.onStartFailure(errorCode);
            LogUtil.e(":", "Advertise failed.Error code: " + errorCode);
            // The raw Android error code is passed through unchanged.
            if (advertiseResultListener != null) {
                advertiseResultListener.onAdvertiseFailed(errorCode);
            }
        }
    };
}
