package org.brirevan.sportpk.bluetooth;

import android.content.Context;
import android.text.TextUtils;

/**
 * Process-wide state of the face-to-face session: the session stage, whether this app switched
 * Bluetooth on, this watch's identity (filled by InitServeImpl) and the peer's watch id.
 * <p>
 * Session stages as the callers set them: 0 idle, 1 scanning and advertising, 2 connected and
 * sending, 7 peer message received.
 */
public class StatusInfo {

    /**
     * Volatile so that double-checked locking publishes a fully built instance.
     */
    private static volatile StatusInfo sInstance;

    private final Context mContext;
    /**
     * Each field alone reads and writes atomically. Sequences that check one field and then set
     * another are not atomic.
     */
    private volatile int mSessionStatus = 0;
    private volatile boolean mOpenBtSelf = false;
    private volatile String mWatchId = "";
    private volatile String mWatchName = "";
    private volatile String mTelNumber = "";
    private volatile String mFriendWatchId = "";

    private StatusInfo(Context context) {
        // Only the application context is kept, so no activity is held for the life of the
        // process.
        mContext = context.getApplicationContext();
    }

    /**
     * The application context of the first call is kept.
     */
    public static StatusInfo getInstance(Context context) {
        if (sInstance == null) {
            synchronized (StatusInfo.class) {
                if (sInstance == null) {
                    sInstance = new StatusInfo(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Back to an idle session with no peer. The watch identity and the open-bt-self flag are kept:
     * the identity is loaded once per screen, and MainActivity still needs the flag to switch
     * Bluetooth off when the app exits.
     */
    public void resetStatusInfo() {
        mSessionStatus = 0;
        mFriendWatchId = "";
    }

    public int getSessionStatus() {
        return mSessionStatus;
    }

    public void setSessionStatus(int sessionStatus) {
        mSessionStatus = sessionStatus;
    }

    /**
     * Records whether this app switched Bluetooth on, so only that case is switched off again.
     */
    public void SetOpenBtSelf(boolean openBtSelf) {
        mOpenBtSelf = openBtSelf;
    }

    public boolean getOpenBtSelf() {
        return mOpenBtSelf;
    }

    /**
     * Returns the stored watch id; while none is stored yet, it also asks InitServeImpl to load it,
     * which stores it here when it arrives.
     */
    public String getWatchId() {
        // Until InitServeImpl stores the id, each call starts a new load and still returns the
        // empty value.
        if (TextUtils.isEmpty(mWatchId)) {
            new InitServeImpl(mContext).getWatchId();
        }
        return mWatchId;
    }

    public void setWatchId(String watchId) {
        mWatchId = watchId;
    }

    public void setWatchName(String watchName) {
        mWatchName = watchName;
    }

    public String getTelNumber() {
        return mTelNumber;
    }

    public void setTelNumber(String telNumber) {
        mTelNumber = telNumber;
    }

    public void setFriendWatchId(String friendWatchId) {
        mFriendWatchId = friendWatchId;
    }
}
