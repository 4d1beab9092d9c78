package com.brirevan.system.account;

import android.content.Context;
import android.database.Cursor;

import com.brirevan.utils.storage.ShareDBHelper;

/**
 * The app info the HTTP layer sends with each request (encryption switch, grey flag, RSA public
 * key, version), read from table app_info of the watch account host (see
 * {@link WatchAccountBase}). Every getter reads the host again, so changes show at once. Missing
 * values give 0 for the numbers and null for the texts.
 */
public class AppInfoImpl {

    private static volatile AppInfoImpl sDefaultInstance;

    private final Context context;

    private AppInfoImpl(Context context) {
        this.context = context;
    }

    /**
     * @return the instance bound to the application context
     */
    public static AppInfoImpl getDefaultInstance(Context context) {
        if (sDefaultInstance == null) {
            synchronized (AppInfoImpl.class) {
                if (sDefaultInstance == null) {
                    sDefaultInstance = new AppInfoImpl(context.getApplicationContext());
                }
            }
        }
        return sDefaultInstance;
    }

    /** @return 1 when request encryption is on, 0 when off */
    public int getEncSwitch() {
        String value = readColumn("enc_switch");
        return value == null ? 0 : Integer.parseInt(value);
    }

    /** @return 1 when the watch is in the grey (pre-release) group, else 0 */
    public int getGrey() {
        String value = readColumn("grey");
        return value == null ? 0 : Integer.parseInt(value);
    }

    public String getRsaPublicKey() {
        return readColumn("rsa_public_key");
    }

    public String getVersion() {
        return readColumn("version");
    }

    /**
     * @return the column of the first app_info row as text, or null when missing
     */
    private String readColumn(String column) {
        final String[] value = new String[1];
        WatchAccountBase.query(context, "select " + column + " from " + WatchAccountBase.TABLE_APP_INFO,
                null, new ShareDBHelper.ICursorCallBack() {
                    @Override
                    public void callBack(Cursor cursor) {
                        if (cursor.moveToFirst()) {
                            value[0] = cursor.getString(0);
                        }
                    }
                });
        return value[0];
    }
}
