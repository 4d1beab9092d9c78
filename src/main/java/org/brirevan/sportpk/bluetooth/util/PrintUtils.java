/*
 * Logs a byte array as space-separated hex at debug level under the caller's tag.
 */
package org.brirevan.sportpk.bluetooth.util;

import com.brirevan.hardware.bluetooth.ble.util.BleDataUtils;
import com.brirevan.log.LogUtil;

public class PrintUtils {

    public static void printHexString(byte[] value, String tag) {
        LogUtil.d(tag, BleDataUtils.bytesToHexStringWithSpace(value));
    }
}
