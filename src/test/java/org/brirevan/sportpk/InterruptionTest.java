/*
 * Sends the broadcasts the watch sends for calls, alarms, screen off, class mode, video calls and
 * IM messages, and checks which rabbit, PK and result screens each one ends. Each test starts the
 * local server and installs an account. rabbit launches SmartRabbitActivity, and pk reaches
 * PKActivity from it by moving the clock 3.6 s. send moves the clock 50 ms after broadcasting, so
 * delivery happens before the asserts. call sets the shadow's call state first, since the
 * broadcast carries no state extra.
 */
package org.brirevan.sportpk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;


import org.brirevan.sportpk.activity.PKActivity;
import org.brirevan.sportpk.activity.PKResultActivity;
import org.brirevan.sportpk.activity.SmartRabbitActivity;
import org.brirevan.sportpk.receiver.ClockRingReceiver;
import org.brirevan.sportpk.stubs.SportPKServer;
import org.brirevan.sportpk.stubs.WatchAccountHost;
import org.brirevan.sportpk.stubs.WatchScreen;
import org.brirevan.sportpk.utils.StringConstants;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Interruptions sent as the watch sends them: calls, alarms, screen off, class mode, video calls
 * and IM pushes end the rabbit, PK and result screens as their handlers say.
 */
@RunWith(RobolectricTestRunner.class)
public class InterruptionTest {

    /**
     * Action strings that the screens' receivers are expected to react to. Class mode carries its
     * on/off value in a boolean extra.
     */
    private static final String CLASS_MODE = "com.brirevan.setting.action.CLASS.ACTION";
    private static final String VIDEO_CALL = "com.brirevan.videochat.callin";

    private final SportPKServer server = new SportPKServer();
    private Application app;
    private WatchScreen screen;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server.start();
        WatchAccountHost.install(app).setAccount("watch-1", "Lily", "13800000001");
        screen = new WatchScreen();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Activity rabbit() {
        return screen.launch(SmartRabbitActivity.class, new Intent(app, SmartRabbitActivity.class));
    }

    /** The PK screen as the rabbit screen opens it after its connect animation. */
    private Activity pk() {
        rabbit();
        // If this clock move no longer brings up PKActivity, the assert fails here rather than in
        // the test.
        screen.advance(3600);
        assertTrue(screen.top() instanceof PKActivity);
        return screen.top();
    }

    /** Sends a broadcast; it is delivered within the next frame (a pending layout holds it back). */
    private void send(Intent intent) {
        app.sendBroadcast(intent);
        screen.advance(50);
    }

    /** The call state changes and the system broadcasts it. */
    private void call(int state) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, "10086");
        send(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    }

    @Test
    public void ringingEndsRabbitAtOnceAndPkAfterSixSeconds() {
        Activity rabbit = rabbit();
        // Ringing must end the rabbit screen within the same 50 ms send.
        call(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(rabbit.isDestroyed());
        // The state goes back to idle so the ringing state does not carry over into the next
        // launch.
        call(TelephonyManager.CALL_STATE_IDLE);

        Activity pk = pk();
        call(TelephonyManager.CALL_STATE_RINGING);
        // Counting the 50 ms from send, 5900 ms is still under 6 s, so PK stays. 200 ms more
        // reaches 6150 ms and PK must be gone.
        screen.advance(5900);
        assertFalse(pk.isFinishing());
        screen.advance(200);
        assertTrue(pk.isDestroyed());
    }

    @Test
    public void hangUpWithinSixSecondsKeepsPkAndAnsweringEndsIt() {
        Activity pk = pk();
        call(TelephonyManager.CALL_STATE_RINGING);
        // The hang-up comes 3 s into ringing. Another 7 s passes the 6 s mark by far, yet PK
        // stays, so the hang-up cancels the pending end.
        screen.advance(3000);
        call(TelephonyManager.CALL_STATE_IDLE);
        screen.advance(7000);
        assertFalse(pk.isFinishing());

        // Answering, unlike ringing, must end PK within the same send.
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue(pk.isDestroyed());
    }

    @Test
    public void alarmEndsRabbitScreenButNotThePkRun() {
        Activity rabbit = rabbit();
        send(new Intent(ClockRingReceiver.ALARM_RING_ACTION));
        assertTrue(rabbit.isDestroyed());

        Activity pk = pk();
        send(new Intent(ClockRingReceiver.ALARM_RING_ACTION));
        // The alarm rings for 7 s, past the 6 s that ends PK on a call, and PK must still be
        // running.
        screen.advance(7000);
        send(new Intent(ClockRingReceiver.ALARM_STOP_ACTION));
        assertFalse(pk.isFinishing());
    }

    @Test
    public void screenOffAndVideoCallEndRabbitAndPk() {
        // The action is the assert message, so a failure names the broadcast that broke.
        for (String action : new String[]{Intent.ACTION_SCREEN_OFF, VIDEO_CALL}) {
            Activity rabbit = rabbit();
            send(new Intent(action));
            assertTrue(action, rabbit.isDestroyed());
            Activity pk = pk();
            send(new Intent(action));
            assertTrue(action, pk.isDestroyed());
        }
    }

    @Test
    public void classModeOnEndsPkAndResult() {
        Activity pk = pk();
        // An off state must leave PK running; only the on state ends it.
        send(new Intent(CLASS_MODE).putExtra("com.brirevan.setting.extra.STATE", false));
        assertFalse(pk.isFinishing());
        send(new Intent(CLASS_MODE).putExtra("com.brirevan.setting.extra.STATE", true));
        assertTrue(pk.isDestroyed());

        Activity result = screen.launch(PKResultActivity.class, new Intent(app, PKResultActivity.class)
                .putExtra("sport_pk_type", StringConstants.SMART_RABBIT_PK)
                .putExtra(StringConstants.STEP_COUNT, 30).putExtra(StringConstants.STEP_TIME, 20.0));
        // Screen off ends the rabbit and PK screens but must not end the result screen.
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertFalse(result.isFinishing());
        send(new Intent(CLASS_MODE).putExtra("com.brirevan.setting.extra.STATE", true));
        assertTrue(result.isDestroyed());
        // The ended result screen no longer takes events or IM pushes.
        assertFalse(EventBus.getDefault().isRegistered(result));
        // Matching on the name prefix also catches nested receivers, whose class names start with
        // PKResultActivity's name.
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(receiver.getBroadcastReceiver().getClass().getName().startsWith(PKResultActivity.class.getName()));
        }
    }

    @Test
    public void imPush34ClosesPkAndEveryPushIsPassedOn() {
        List<Intent> passed = new ArrayList<>();
        // Captures what is passed on under IM_ACTION, to check the mode and message of each push.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                passed.add(intent);
            }
        }, new IntentFilter(StringConstants.IM_ACTION));

        Activity pk = pk();
        // Push 410 must leave PK running, while push 34 ends it.
        send(imPush(410, "{}"));
        assertFalse(pk.isFinishing());
        send(imPush(34, "unbound"));
        assertTrue(pk.isDestroyed());

        assertEquals(2, passed.size());
        assertEquals(410, passed.get(0).getIntExtra(StringConstants.PUSH_MODE, 0));
        assertEquals("{}", passed.get(0).getStringExtra(StringConstants.PUSH_MSG));
        assertEquals(34, passed.get(1).getIntExtra(StringConstants.PUSH_MODE, 0));
        assertEquals("unbound", passed.get(1).getStringExtra(StringConstants.PUSH_MSG));
    }

    @Test
    public void imBroadcastWithoutReadableDataIsPassedOver() {
        Activity pk = pk();
        // One broadcast has no data extra and one has an empty string. Neither may end PK, and
        // push 34 must still work after them.
        send(new Intent("org.brirevan.sportpk.im.data"));
        send(new Intent("org.brirevan.sportpk.im.data").putExtra("data", ""));
        assertFalse(pk.isFinishing());
        send(imPush(34, "unbound"));
        assertTrue(pk.isDestroyed());
    }

    /** The IM service's broadcast: its "data" extra is the JSON {"message":{"type":..,"content":..}}. */
    private static Intent imPush(int type, String content) {
        // Quotes in the content are escaped so it stays a JSON string. For example, imPush(34,
        // "unbound") gives {"message":{"type":34,"content":"unbound"}}.
        String json = "{\"message\":{\"type\":" + type + ",\"content\":\"" + content.replace("\"", "\\\"") + "\"}}";
        return new Intent("org.brirevan.sportpk.im.data").putExtra("data", json);
    }
}
