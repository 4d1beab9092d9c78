package com.brirevan.hardware.bluetooth.ble.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * Access to the system Bluetooth manager and adapter.
 */
public final class BleUtils {

    private BleUtils() {
    }

    /**
     * The system BluetoothManager, or null on a device without Bluetooth.
     */
    public static BluetoothManager getManager(Context context) {
        // getSystemService returns null where the service does not exist.
        return (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    }

    /**
     * The adapter of the system BluetoothManager, or null on a device without Bluetooth.
     */
    public static BluetoothAdapter getAdapter(Context context) {
        BluetoothManager manager = getManager(context);
        // The adapter can also be null even when the manager exists.
        return manager == null ? null : manager.getAdapter();
    }

    /**
     * True only when an adapter exists and is switched on.
     */
    public static boolean isBluetoothEnabled(Context context) {
        BluetoothAdapter adapter = getAdapter(context);
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Asks the adapter to switch on; the state change arrives later as
     * BluetoothAdapter.ACTION_STATE_CHANGED. Returns whether the request was accepted.
     */
    public static boolean enableBluetooth(BluetoothAdapter adapter) {
        // The adapter must not be null. A false return means the request was refused, and no state
        // change follows.
        return adapter.enable();
    }
}
