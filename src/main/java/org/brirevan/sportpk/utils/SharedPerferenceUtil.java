/*
 * Stores the watch id, a UUID and boolean flags in the private "sport_pk" SharedPreferences file.
 * A single instance is created lazily by InstanceHolder the first time getInstance runs.
 * getInstance stores the context before touching the holder, so the holder's initializer sees it.
 * Only the first caller's context is used to open the file; later contexts are stored but do not
 * change the instance.
 */
package org.brirevan.sportpk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brirevan.log.LogUtil;

public class SharedPerferenceUtil {

    private SharedPreferences mPreference = null;

    private static final String TAG = "SharedPerferenceUtil" ;

    private static Context mContext;

    public static  SharedPerferenceUtil getInstance(Context context) {
        // Must be assigned before InstanceHolder is first accessed, or the constructor would
        // receive a null context.
        SharedPerferenceUtil.mContext = context;
        return InstanceHolder.Instance;
    }

    public SharedPerferenceUtil(Context context) {
        mPreference = context.getSharedPreferences(StringConstants.SPORT_PK, Context.MODE_PRIVATE);
    }

    public void setWatchId(String watchid) {
        LogUtil.i(TAG, "setWatchId, watchid = " + watchid);
        // apply() updates memory at once and writes to disk in the background.
        mPreference.edit().putString(StringConstants.WATCH_ID, watchid).apply();
    }

    public String getWatchId() {
        // Returns "" when no id was saved.
        String watchid = mPreference.getString(StringConstants.WATCH_ID, "");
        LogUtil.i(TAG, "getWatchId, watchid = " + watchid);
        return watchid;
    }


    public void setUUId(String pkuuid) {
        LogUtil.i(TAG, "setWatchId, pkuuid = " + pkuuid);
        mPreference.edit().putString(StringConstants.WATCH_UUID, pkuuid).apply();
    }

    public String getUUId() {
        String pkuuid = mPreference.getString(StringConstants.WATCH_UUID, "");
        LogUtil.i(TAG, "getWatchId, pkuuid = " + pkuuid);
        return pkuuid;
    }


    public void saveBoolean(String key,boolean value){
        mPreference.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key){
       // A key that was never saved reads as true.
       return mPreference.getBoolean(key,true);
    }


    public static final class InstanceHolder {
        private static final SharedPerferenceUtil Instance = new SharedPerferenceUtil(mContext);
    }


}
