/*
 * Orders two colon-separated addresses field by field, parsing each of six fields as hexadecimal,
 * and returns one of the three constants.
 */
package org.brirevan.sportpk.bluetooth.util;

public final class Compare {

    public static final int EQUAL = 0;
    public static final int GREATER_THAN = 1;
    public static final int LESS_THAN = -1;

    public static int compareAddress(String address1, String address2) {
        String[] bytes1 = address1.split(":");
        String[] bytes2 = address2.split(":");
        // The last field decides first: "00:00:00:00:00:01" against "01:00:00:00:00:00" gives 1 -
        // 0 at index 5, so the result is GREATER_THAN.
        for (int i = 5; i >= 0; i--) {
            int subtractResult = Integer.parseInt(bytes1[i], 16)
                    - Integer.parseInt(bytes2[i], 16);
            if (subtractResult > 0) {
                return GREATER_THAN;
            } else if (subtractResult < 0) {
                return LESS_THAN;
            }
        }
        return EQUAL;
    }
}
