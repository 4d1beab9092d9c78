/*
 * Loads the watch ID, name and phone number and stores each in a StatusInfo obtained at
 * construction. init issues the three lookups one after another. The ID comes through
 * InitServiceData, while the name and number are each read from the first row of the watch_account
 * table in a database belonging to another package. Each lookup reports to its own listener field,
 * which writes a non-empty value into StatusInfo and only logs on failure. An empty or failed
 * result therefore leaves the stored value unchanged.
 */
package org.brirevan.sportpk.bluetooth;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.brirevan.log.LogUtil;
import com.brirevan.system.account.InitServiceData;
import com.brirevan.utils.storage.ShareDBHelper;
import com.brirevan.utils.storage.ShareUserIdUtil;

public class InitServeImpl implements IInitServe {
    /**
     * Package whose shared context and database hold the watch account data.
     */
    private static final String PACKAGE_NAME = "org.brirevan.bridge";
    private static final String DB_NAME = "i3launcher.db";

    private Context mContext;
    private StatusInfo mStatusInfo;

    public InitServeImpl(Context context) {
        mContext = context;
        mStatusInfo = StatusInfo.getInstance(mContext);
    }

    @Override
    public void init() {
        // The three lookups do not depend on each other, and each updates StatusInfo on its own
        // when its listener fires.
        getWatchId();
        getWatchName();
        getWatchTelNumber();

    }

    @Override
    public void getWatchId() {
        InitServiceData.getWatchId(mContext, mGetWatchIdListener);
    }

    @Override
    public void getWatchName() {
        getBabyName(mContext, mOnGetWatchNameListener);
    }

    @Override
    public void getWatchTelNumber() {
        getWatchTelNum(mContext, mOnGetWatchNumListener);
    }


    /**
     * Public and static, so other callers can supply their own listener. A null listener throws
     * IllegalArgumentException before any work is done.
     */
    public static void getWatchTelNum(Context context, final OnGetWatchNumListener listener) {

        if (listener == null)
            throw new IllegalArgumentException("listener is null");

        // Without a shared context for that package the database cannot be reached, so the request
        // fails at once.
        Context others = ShareUserIdUtil.getShareContext(context, PACKAGE_NAME);
        if (others == null) {
            listener.onFail();
            return;
        }

        try {
            ShareDBHelper dbHelper = ShareUserIdUtil.getShareDBHelper(others, DB_NAME);
            String sqlStr = "select * from watch_account";
            dbHelper.getCursorData(sqlStr, new ShareDBHelper.ICursorCallBack() {
                @Override
                public void callBack(Cursor cursor) {
                    // Only the first row is read, and an empty result or a null cursor counts as
                    // failure.
                    if (cursor != null && cursor.moveToFirst()) {
                        String telNumber = cursor.getString(cursor.getColumnIndex("number"));
                        listener.onSuccess(telNumber);
                    } else {
                        listener.onFail();
                    }

                    // The cursor is closed on both branches, after the listener has been called.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            });


        } catch (Exception e) {
            LogUtil.e(":", e.getMessage());
            listener.onFail();
        }

    }

    public interface OnGetWatchNumListener {
        void onSuccess(String watchTelNumber);
        void onFail();
    }
    private OnGetWatchNumListener mOnGetWatchNumListener= new OnGetWatchNumListener() {
        @Override
        public void onSuccess(String watchTelNumber) {
            // An empty number is skipped, so a number stored earlier is kept.
            if (!TextUtils.isEmpty(watchTelNumber)) {
                mStatusInfo.setTelNumber(watchTelNumber);
            }
            LogUtil.v("InitServeImplInit", "watchNumber初始化完毕！");
        }

        @Override
        public void onFail() {
            LogUtil.e(":", "get init service updateWatchNum fail");
        }
    };


    /**
     * Follows the same flow as getWatchTelNum, but reads the name column of the first
     * watch_account row.
     */
    public static void getBabyName(Context context, final OnGetWatchNameListener listener) {

        if (listener == null)
            throw new IllegalArgumentException("listener is null");

        Context others = ShareUserIdUtil.getShareContext(context, PACKAGE_NAME);
        if (others == null) {
            listener.onFail();
            return;
        }

        try {
            ShareDBHelper dbHelper = ShareUserIdUtil.getShareDBHelper(others, DB_NAME);
            String sqlStr = "select * from watch_account";
            dbHelper.getCursorData(sqlStr, new ShareDBHelper.ICursorCallBack() {
                @Override
                public void callBack(Cursor cursor) {
                    if (cursor != null && cursor.moveToFirst()) {
                        String name = cursor.getString(cursor.getColumnIndex("name"));
                        listener.onSuccess(name);
                    } else {
                        listener.onFail();
                    }

                    if (cursor != null) {
                        cursor.close();
                    }
                }
            });

        } catch (Exception e) {
            LogUtil.e(":", "getBabyName error" + e.getMessage());
            listener.onFail();
        }
    }

    private OnGetWatchNameListener mOnGetWatchNameListener=new OnGetWatchNameListener() {
        @Override
        public void onSuccess(String watchName) {
            // Writes only a non-empty name into StatusInfo, and a failure is only logged.
            if (!TextUtils.isEmpty(watchName)) {
                mStatusInfo.setWatchName(watchName);
            }
            LogUtil.v("InitServeImplInit", "watchName初始化完毕！");
        }

        @Override
        public void onFail() {
            LogUtil.e(":", "get init service watchName fail");
        }
    };
    public interface OnGetWatchNameListener {
        void onSuccess(String watchName);
        void onFail();
    }
    /**
     * Receives the ID from InitServiceData.getWatchId. An empty ID is ignored, and a failure is
     * only logged.
     */
    private InitServiceData.OnGetWatchIdListener mGetWatchIdListener=new InitServiceData.OnGetWatchIdListener() {
        @Override
        public void onSuccess(String watchId) {
            LogUtil.d("Get Watchid[%s] From InitServices", watchId);
            if (!TextUtils.isEmpty(watchId)) {
                mStatusInfo.setWatchId(watchId);
            }
            LogUtil.v("InitServeImplInit", "watchId初始化完毕！");
        }

        @Override
        public void onFail() {
            LogUtil.e(":", "获得watchId失败");
        }
    };
}
