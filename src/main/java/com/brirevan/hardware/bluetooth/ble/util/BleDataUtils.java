package com.brirevan.hardware.bluetooth.ble.util;

/**
 * Byte and text helpers for BLE data: advertise codes and readable dumps for the logs.
 */
public final class BleDataUtils {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private BleDataUtils() {
    }

    /**
     * Packs the decimal digits of a number two per byte (BCD, first digit in the high nibble), so
     * "13800138000" gives 13 80 01 38 00 0F. An odd count of digits is padded with 0xF; any
     * character that is not a digit is skipped.
     */
    public static byte[] bindNumberToAdvertiseCode(String number) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
            }
        }
        // Rounds up: 11 digits give 6 bytes, and no digits give an empty array.
        byte[] code = new byte[(digits.length() + 1) / 2];
        for (int i = 0; i < code.length; i++) {
            int high = digits.charAt(2 * i) - '0';
            // Only the last byte of an odd digit count gets the 0xF pad in its low nibble.
            int low = 2 * i + 1 < digits.length() ? digits.charAt(2 * i + 1) - '0' : 0x0F;
            // The high digit is at most 9, so it fits in the nibble. The cast keeps the bits, so
            // 0x80 is stored as -128.
            code[i] = (byte) ((high << 4) | low);
        }
        return code;
    }

    /**
     * Two upper-case hex digits per byte, separated by single spaces: {0xAB, 0x01} gives "AB 01".
     * An empty array gives "" and null gives "null".
     */
    public static String bytesToHexStringWithSpace(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        // Three characters per byte: two digits and a space.
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            // A byte is sign-extended when shifted, so & 0x0F is needed. 0xAB is -85, -85 >> 4 is
            // -6, and -6 & 0x0F is 0xA.
            sb.append(HEX_DIGITS[(bytes[i] >> 4) & 0x0F]).append(HEX_DIGITS[bytes[i] & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Unsigned decimal value of each byte, separated by single spaces: {0xAB, 0x01} gives "171 1".
     * An empty array gives "" and null gives "null".
     */
    public static String bytesToStringWithSpace(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 4);
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            // & 0xFF gives the unsigned value: byte -85 prints as 171.
            sb.append(bytes[i] & 0xFF);
        }
        return sb.toString();
    }

    /**
     * Joins name/value pairs for a log line: logText("status", 0, "newState", 2) gives
     * "status=0, newState=2". A trailing name without a value is printed as "name=".
     */
    public static String logText(Object... namesAndValues) {
        StringBuilder sb = new StringBuilder();
        // Steps over pairs. An empty argument list gives "".
        for (int i = 0; i < namesAndValues.length; i += 2) {
            if (i > 0) {
                sb.append(", ");
            }
            // A null name or value prints as "null".
            sb.append(namesAndValues[i]).append('=');
            if (i + 1 < namesAndValues.length) {
                sb.append(namesAndValues[i + 1]);
            }
        }
        return sb.toString();
    }
}
