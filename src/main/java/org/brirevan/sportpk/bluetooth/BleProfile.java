package org.brirevan.sportpk.bluetooth;

/**
 * Delays (ms) of the face-to-face BLE exchange. The first pairing after Bluetooth was switched on
 * gets longer pauses, since the stack is still settling; 2G watches answer more slowly than
 * Android ones. BleManager picks the set from the scan result before connecting.
 */
public final class BleProfile {

    /** Pause before BleManagerService prepares the data and starts; leaving quickly cancels it. */
    public static final long DELAY_RESTART_ADD_FRIEND = 500;
    /** Time the client allows for service discovery before it drops the connection. */
    public static final long ClientWaitingForServiceDiscovered = 5000;
    /** Pause before a 2G client starts its own writes once the peer's last frame arrived. */
    public static final long DELAY_BEFORE_FIRST_WRITE_TO_2G = 300;

    /** Pause between a connection and the service discovery. */
    public static long DELAY_AFTER_CONNECTED;
    /** Pause between stopping the scan and connecting as client. */
    public static long DELAY_AFTER_STOP_SCAN;
    /** Pause between the discovered services and the first frame written. */
    public static long DELAY_BEFORE_FIRST_WRITE;
    /** Pause after a write (or notification) callback before the next frame. */
    public static long DELAY_BETWEEN_WRITE;
    /** Pause after each writeCharacteristic call, also between its retries. */
    public static long DELAY_REWRITE;

    static {
        // The first-time set is loaded with the class, so the longest delays apply until
        // BleManager picks another set.
        setDelayFirstTime();
    }

    private BleProfile() {
    }

    /**
     * First pairing after this app switched Bluetooth on.
     */
    public static void setDelayFirstTime() {
        setDelays(800, 600, 600, 100, 50);
    }

    /**
     * Later pairings with an Android watch.
     */
    public static void setDelayNormal() {
        // Halves the first-time delays for connecting, stopping the scan and the first write.
        setDelays(400, 300, 300, 50, 30);
    }

    /**
     * Pairing with a 2G watch.
     */
    public static void setDelay2g() {
        setDelays(600, 300, 300, 100, 100);
    }

    /**
     * Argument order matches the field order. E.g. the 2G set waits 100 ms between frames and 100
     * ms after each write call.
     */
    private static void setDelays(long afterConnected, long afterStopScan, long beforeFirstWrite,
                                  long betweenWrite, long rewrite) {
        DELAY_AFTER_CONNECTED = afterConnected;
        DELAY_AFTER_STOP_SCAN = afterStopScan;
        DELAY_BEFORE_FIRST_WRITE = beforeFirstWrite;
        DELAY_BETWEEN_WRITE = betweenWrite;
        DELAY_REWRITE = rewrite;
    }
}
