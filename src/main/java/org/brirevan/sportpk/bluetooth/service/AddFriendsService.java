/*
 * Service that, when started with the post-data action, launches a background
 * PostDataSessionThread. Binding instead returns a binder that gives callers this instance, so
 * they can call StartPostDataToServer directly. The thread reference is static: once it is set,
 * further calls start nothing until onDestroy clears it. The thread's run only logs and switches
 * on the status it was given.
 */
package org.brirevan.sportpk.bluetooth.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;

import com.brirevan.httplib.HttpManager;
import com.brirevan.log.LogUtil;

import org.brirevan.sportpk.bluetooth.StatusInfo;

public class AddFriendsService extends Service {
    private HttpManager mHttpManager;
    private ServiceBinder mBinder = new ServiceBinder();
    private static PostDataSessionThread mPostDataSessionThread;
    private StatusInfo mStatusInfo;
    private ConnectivityManager connectivityManager;
    private NetworkInfo info;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d(":", "onCreate: ");
        mStatusInfo = StatusInfo.getInstance(getApplicationContext());
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // equalsIgnoreCase called on the literal returns false for a null action, so such intents
        // start nothing.
        String action = intent.getAction();
        LogUtil.i(":", "[onStartCommand], action = " + action);

        if ("com.brirevan.bleaddfriend.post.data".equalsIgnoreCase(action)){
            LogUtil.i(":", "[onStartCommand], Start Post Data");
            StartPostDataToServer();
        }
        // With START_NOT_STICKY the system does not recreate the service after killing it unless
        // start requests are pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(":", "onDestroy: ");
        mPostDataSessionThread = null;
    }

    public class ServiceBinder extends Binder {
        public AddFriendsService getService() {
            return AddFriendsService.this;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void StartPostDataToServer() {
        LogUtil.i(":", "start query packages......");
        // The field stays set after the thread finishes, so later calls start nothing until
        // onDestroy resets it.
        if (mPostDataSessionThread == null) {
            mPostDataSessionThread = new PostDataSessionThread(0);
            mPostDataSessionThread.start();
        }
    }

    class PostDataSessionThread extends Thread {
        private int mStatus;

        public PostDataSessionThread(int status) {
            mStatus = status;

        }

        @Override
        public void run() {
            LogUtil.d(":", "SessionStateControlThread, status = " + mStatus);
            LogUtil.d(":", "thread run " + Thread.currentThread().getName());
            switch (mStatus) {
                case 0:

                    break;

                default:
                    break;
            }
        }
    }

}
