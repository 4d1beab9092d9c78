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
        setDelayFirstTime();
    }

    private BleProfile() {
    }

    /**
     * First pairing after this app switched Bluetooth on.
     */
    public static void setDelayFirstTime() {
        DELAY_AFTER_CONNECTED = 800;
        DELAY_AFTER_STOP_SCAN = 600;
        DELAY_BEFORE_FIRST_WRITE = 600;
        DELAY_BETWEEN_WRITE = 100;
        DELAY_REWRITE = 50;
    }

    /**
     * Later pairings with an Android watch.
     */
    public static void setDelayNormal() {
        DELAY_AFTER_CONNECTED = 400;
        DELAY_AFTER_STOP_SCAN = 300;
        DELAY_BEFORE_FIRST_WRITE = 300;
        DELAY_BETWEEN_WRITE = 50;
        DELAY_REWRITE = 30;
    }

    /**
     * Pairing with a 2G watch.
     */
    public static void setDelay2g() {
        DELAY_AFTER_CONNECTED = 600;
        DELAY_AFTER_STOP_SCAN = 300;
        DELAY_BEFORE_FIRST_WRITE = 300;
        DELAY_BETWEEN_WRITE = 100;
        DELAY_REWRITE = 100;
    }
}
