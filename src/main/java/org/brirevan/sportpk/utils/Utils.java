package org.brirevan.sportpk.utils;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brirevan.log.LogUtil;

import java.lang.reflect.Method;

/**
 * Network and Bluetooth helpers used by the screens.
 */
public class Utils {

    private static final String TAG = "Utils";

    /**
     * True when the active network is connected; false with no active network.
     */
    public static boolean networkStatus(Context context) {
        // The service lookup may return null, so a missing manager is reported as no network
        // instead of throwing.
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Removes the pairing with the device. removeBond is hidden API, so it is called by reflection;
     * any failure is logged and reported as false.
     */
    public static boolean removeBond(BluetoothDevice device) {
        try {
            Method removeBond = BluetoothDevice.class.getMethod("removeBond");
            // The cast unboxes the reflected result; a null result would throw
            // NullPointerException, which the catch below also turns into false.
            return (Boolean) removeBond.invoke(device);
        } catch (Exception e) {
            LogUtil.e(TAG, e);
            return false;
        }
    }
}
