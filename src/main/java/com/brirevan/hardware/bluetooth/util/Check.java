package com.brirevan.hardware.bluetooth.util;

/**
 * Argument checks shared by the Bluetooth helpers.
 */
public final class Check {

    private Check() {
    }

    /**
     * Returns the reference unchanged, so a check can be written inline in an assignment or a
     * call; a null reference throws NullPointerException at once.
     */
    public static <T> T preNonNull(T reference) {
        // Thrown without a message, so only the stack trace shows which argument was null.
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
