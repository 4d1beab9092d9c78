/*
 * Shows a matchmaking screen before a smart-rabbit PK. A connecting animation plays; after 3000 ms
 * the view switches to the connected image and the accept-challenge title, and after 3500 ms
 * PKActivity opens with the smart-rabbit type and this screen finishes. Both steps are Runnables
 * kept in fields, so onResume can post them again and onStop can cancel them. Ring, alarm and
 * finish events from EventBus close the screen before the PK starts.
 */
package org.brirevan.sportpk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.brirevan.log.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.brirevan.sportpk.R;
import org.brirevan.sportpk.bean.PhoneRingMessage;
import org.brirevan.sportpk.receiver.PhoneReceiver;
import org.brirevan.sportpk.receiver.StateReceiver;
import org.brirevan.sportpk.utils.LottieUtil;
import org.brirevan.sportpk.utils.StringConstants;

/**
 * 智能兔pk页面
 */

public class SmartRabbitActivity extends Activity {

    /**
     * Created in onCreate; every timed step runs on it, so onStop and onDestroy can remove them.
     */
    private Handler mHandler;
    private ImageView tctConnectedBg;// 连接成功 pk ggg页面
    private TextView tctContactTitle;
    LottieAnimationView tctContact;
    private StateReceiver receiver;//开关机广播

    private PhoneReceiver phoneReceiver;

    /**
     * Kept so that the lifecycle methods can remove and re-post the same Runnables.
     */
    private Runnable mConnectRunnable;
    private Runnable mPkRunnable;
    /**
     * The 500 ms gap between the two delays is how long the connected view stays on screen before
     * the PK screen opens.
     */
    private final int delayConnectTime = 3000;
    private final int delayToPKTime = 3500;

    private void assignViews() {
        tctContact = findViewById(R.id.tct_contact);
        tctContactTitle = findViewById(R.id.tct_contact_title);
        tctConnectedBg = findViewById(R.id.tct_bg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_rabbit_pk);
        assignViews();
        EventBus.getDefault().register(this);
        LottieUtil.startLottieAnimation(tctContact,"","tct_c.json",true,false);

        receiver = new StateReceiver();
        receiver.registStatusReceiver(this);

        phoneReceiver = new PhoneReceiver();
        phoneReceiver.registPhoneReceiver(this);
        //定时连接成功
        mHandler = new Handler();

        // onResume, which runs next, removes these first posts and posts them again, so in
        // practice both delays count from each resume.
        mHandler.postDelayed(mConnectRunnable = new Runnable() {
            @Override
            public void run() {
                connectSucView();
            }
        }, delayConnectTime);// 3秒后

        mHandler.postDelayed(mPkRunnable = new Runnable() {
            @Override
            public void run() {
                startToPKActivity();
            }
        },delayToPKTime);

    }

    /**
     * 跳转pk页
     */
    private void startToPKActivity() {
        Intent intent = new Intent(this, PKActivity.class);
        // PKActivity passes this type to the result page and uses it for the upload id rule.
        intent.putExtra(StringConstants.SPORT_PK_TYPE, StringConstants.SMART_RABBIT_PK);//保存pk 类型
        startActivity(intent);
        tctContact.pauseAnimation();
        finish();
    }

    /**
     * 接收广播
     *
     * @param message
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PhoneRingMessage message) {
        String ring = message.getRing();
        LogUtil.d("SportPKTag", "收到广播：" + ring);
        // Any of these four events finishes the screen; onStop then removes the pending steps, so
        // the PK screen is not opened.
        if (StringConstants.CALL_STATE_RING.equals(ring) ||
                StringConstants.CLOCK_RING_ON.equals(ring) ||
                StringConstants.FINISH_PK.equals(ring) ||
                StringConstants.VIDEO_FINISH_PK.equals(ring)) {
            finish();
        }
    }

    private void connectSucView() {
        tctConnectedBg.setVisibility(View.VISIBLE);
        tctContactTitle.setText(getResources().getText(R.string.accept_challenge));
        tctContact.setVisibility(View.INVISIBLE);
        tctConnectedBg.setBackground(getDrawable(R.mipmap.pk_ggg));
    }

    @Override
    protected void onResume() {
        LogUtil.d("SportPKTag", "SmartRabbitActivity--onResume");
        super.onResume();
        try {
            // Skipped once finish has been called, so a closing screen does not schedule a new PK
            // start.
            if (!isFinishing() && mHandler != null) {

                // Removing before posting keeps one pending copy of each step and restarts the
                // full delay, so a resume at 2000 ms shows the connected view at 5000 ms.
                if (mConnectRunnable != null) {
                    mHandler.removeCallbacks(mConnectRunnable);
                    mHandler.postDelayed(mConnectRunnable, delayConnectTime);
                }

                if(mPkRunnable != null){
                    mHandler.removeCallbacks(mPkRunnable);
                    mHandler.postDelayed(mPkRunnable,delayToPKTime);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    protected void onPause() {
        LogUtil.d("SportPKTag", "SmartRabbitActivity--onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        LogUtil.d("SportPKTag", "SmartRabbitActivity--onStop");
        super.onStop();
        try {
            // Cancels both steps while the screen is hidden, so the PK screen never opens from the
            // background; onResume schedules them again.
            if (mHandler != null) {
                if (mConnectRunnable != null) {
                    mHandler.removeCallbacks(mConnectRunnable);
                }
                if(mPkRunnable != null){
                    mHandler.removeCallbacks(mPkRunnable);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        LogUtil.d("SportPKTag", "SmartRabbitActivity--onBackPressed");
        finish();
    }

    @Override
    protected void onDestroy() {
        LogUtil.d("SportPKTag", "SmartRabbitActivity--onDestroy");
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if(phoneReceiver != null){
            unregisterReceiver(phoneReceiver);
        }

        // Drops every callback still queued on the handler before the screen goes away.
        if(mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
        }

        EventBus.getDefault().unregister(this);
    }
}
