/*
 * Runs the face-to-face PK flow in Robolectric, with PeerWatch's shadows in place of the GATT
 * server and LE scanner, and checks the rules it rests on. setUp starts the local server, installs
 * a bound account with both PK module switches on, grants the Bluetooth permissions, gives the
 * adapter a fixed address in the off state, and binds BleManagerService. Role.sRole is reset and
 * PeerWatch.leave is called on the class before each test. tearDown calls leave again, finishes
 * every screen and stops the server. The helpers at the end move the clock, count logged requests
 * and read visible text.
 */
package org.brirevan.sportpk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.brirevan.bigdata.common.utils.SharedPrefUtils;
import com.google.gson.Gson;

import org.brirevan.sportpk.activity.Face2FaceActivity;
import org.brirevan.sportpk.activity.MainActivity;
import org.brirevan.sportpk.activity.PKActivity;
import org.brirevan.sportpk.activity.PKResultActivity;
import org.brirevan.sportpk.bluetooth.Role;
import org.brirevan.sportpk.bluetooth.client.BleClient;
import org.brirevan.sportpk.bluetooth.client.Client2gStrategy;
import org.brirevan.sportpk.bluetooth.client.ClientAndroidStrategy;
import org.brirevan.sportpk.bluetooth.client.ClientStrategy;
import org.brirevan.sportpk.bluetooth.data.PrepareData;
import org.brirevan.sportpk.bluetooth.server.BleServer;
import org.brirevan.sportpk.bluetooth.service.BleManagerService;
import org.brirevan.sportpk.constant.ModuleSwitch;
import org.brirevan.sportpk.stubs.PeerWatch;
import org.brirevan.sportpk.stubs.SportPKServer;
import org.brirevan.sportpk.stubs.WatchAccountHost;
import org.brirevan.sportpk.stubs.WatchScreen;
import org.brirevan.sportpk.utils.SharedPerferenceUtil;
import org.brirevan.sportpk.utils.StringConstants;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import rx.plugins.RxJavaErrorHandler;
import rx.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Face-to-face PK: the whole run against the peer watch stand-in, then the rules it rests on
 * (role by address, packet check, no watch around, register failure, waiting for the peer's
 * result and the IM push 410).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PeerWatch.AirGattServer.class, PeerWatch.AirLeScanner.class})
public class FaceToFaceTest {

    // The app's last byte, 50, sits between the peers'. With HIGHER, 60 > 50 and the app is LEFT;
    // with LOWER, 40 < 50 and it is RIGHT.
    private static final String APP_ADDRESS = "00:11:22:33:44:50";
    /** Last byte greater than the app's: the app is LEFT (client). */
    private static final String HIGHER = "00:11:22:33:44:60";
    /** Last byte smaller than the app's: the app is RIGHT (server). */
    private static final String LOWER = "00:11:22:33:44:40";
    // Path prefix of the PK endpoints. count compares whole log entries such as "POST " + PK +
    // "register".
    private static final String PK = "/sportweather/z3/pk/";

    private final SportPKServer server = new SportPKServer();
    private Application app;
    private WatchScreen screen;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server.start();
        // Both module switches are turned on before any screen launches, so every test starts with
        // face-to-face PK enabled.
        WatchAccountHost.install(app).setAccount("watch-1", "Lily", "13800000001")
                .setModuleSwitch(ModuleSwitch.MODULE_SWITCH_F2F_PK, true)
                .setModuleSwitch(ModuleSwitch.MODULE_SWITCH_TCT_PK, true);
        WatchAccountHost.setBindStatus(true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        // The adapter's address is the app's side of the role comparison. The adapter starts in
        // the off state.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress(APP_ADDRESS);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        // Robolectric does not start services for bindService on its own. This hands the service's
        // binder to any bind of BleManagerService, so screens get a working binder.
        BleManagerService service = Robolectric.setupService(BleManagerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BleManagerService.class), service.onBind(null));
        SharedPrefUtils.getInstance().saveKeyBooleanValue("PERMISSION_KEY", true);
        // sRole is a static field, so a role decided in one test would carry into the next without
        // this reset.
        Role.sRole = Role.UNKNOWN;
        PeerWatch.leave();
        screen = new WatchScreen();
    }

    @After
    public void tearDown() {
        PeerWatch.leave();
        // Each pass finishes the top screen and settles so the one below surfaces. The loop stops
        // once no screen is left.
        while (screen.top() != null) {
            screen.top().finish();
            screen.settle();
        }
        server.stop();
    }

    @Test
    public void faceToFacePkRunsFromMainScreenToResult() {
        PeerWatch peer = new PeerWatch(HIGHER, "Tom", false).appear();
        screen.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN).setClass(app, MainActivity.class));
        screen.click(R.id.face2face_title_btn);
        // waitFor takes a timeout in milliseconds and returns whether the condition held in time.
        assertTrue(screen.waitFor(() -> screen.top() instanceof Face2FaceActivity, 5000));

        assertTrue(screen.waitFor(() -> "Tom".equals(shown(R.id.face2face_name_tv)), 15000));
        assertEquals(Role.LEFT, Role.sRole);
        assertTrue(screen.waitFor(() -> !peer.heard().isEmpty(), 2000));
        // The first message the peer heard is split on "##"; field 1 must be the account's name.
        // The 2G test expects a different field order.
        assertEquals("Lily", peer.heard().get(0).split("##")[1]);
        // advanceUntil is used because reaching the PK screen depends on the clock moving, not
        // only on waiting.
        assertTrue(advanceUntil(() -> screen.top() instanceof PKActivity, 5000));
        // Exactly one register POST is expected, so an extra or repeated registration fails here.
        assertEquals(1, count("POST " + PK + "register"));
        assertEquals(StringConstants.FACE_TO_FACEPK, screen.top().getIntent().getIntExtra("sport_pk_type", 0));
        // The stored UUId must equal the peer's pkId, so both watches report to the same PK.
        assertEquals(peer.pkId(), SharedPerferenceUtil.getInstance(app).getUUId());

        // Records 30 steps for the other watch under this pkId; later the friend's step view must
        // show "30".
        server.recordStep(peer.pkId(), "watch-2", 30, 60, SportPKServer.FACE_TO_FACE);
        screen.advance(6000);
        // Two step readings, 1000 then 1045, give the app 1045 - 1000 = 45 steps, which the result
        // screen must show as my_step.
        screen.steps(1000);
        screen.steps(1045);
        screen.advance(6000);
        screen.click(R.id.pk_root_rl);
        assertTrue(advanceUntil(() -> screen.top() instanceof PKResultActivity
                && "45".equals(shown(R.id.my_step)), 5000));
        // With 45 steps against 30, the app's success image is expected to be visible.
        screen.advance(3000);
        assertEquals("30", shown(R.id.friend_step));
        assertEquals(View.VISIBLE, screen.top().findViewById(R.id.my_pk_suc_img).getVisibility());
    }

    @Test
    public void lowerPeerMakesAppTheServer() {
        PeerWatch peer = new PeerWatch(LOWER, "Max", false).appear();
        screen.launch(Face2FaceActivity.class, new Intent(app, Face2FaceActivity.class));

        assertTrue(screen.waitFor(() -> "Max".equals(shown(R.id.face2face_name_tv)), 15000));
        // LOWER's last byte, 40, is below the app's 50, so the app takes the RIGHT role. The peer
        // still hears the name in field 1.
        assertEquals(Role.RIGHT, Role.sRole);
        assertEquals("Lily", peer.heard().get(0).split("##")[1]);
    }

    @Test
    public void serverStoppedBetweenItsTwoServicesAddsBothWhenStartedAgain() throws Exception {
        // Start and stop run on real threads, so real sleeps are used. The 300 ms lets pending
        // callbacks finish before the peer appears. Finding it within 5 s then needs the restarted
        // server to offer both services.
        BleServer.INSTANCE.startGattServer(app);
        // Stopped while the first service's callback waits before adding the second.
        Thread.sleep(100);
        BleServer.INSTANCE.stopGattServer();
        Thread.sleep(300);

        new PeerWatch(LOWER, "Max", false).appear();
        screen.launch(Face2FaceActivity.class, new Intent(app, Face2FaceActivity.class));
        assertTrue(screen.waitFor(() -> "Max".equals(shown(R.id.face2face_name_tv)), 5000));
    }

    @Test
    public void serverSideRestartsWhenTheWatchFoundDoesNotConnect() {
        // silent makes the peer visible to the scan but never connecting. The app still becomes
        // RIGHT, since 40 < 50.
        new PeerWatch(LOWER, "Max", false).silent().appear();
        screen.launch(Face2FaceActivity.class, new Intent(app, Face2FaceActivity.class));
        assertTrue(screen.waitFor(() -> Role.sRole == Role.RIGHT, 5000));
        // The peer leaves here, so the scan that follows the restart does not find it again.
        PeerWatch.leave();
        // After 6 s without a connection the app starts over and decides the role anew.
        assertTrue(screen.waitFor(() -> Role.sRole == Role.UNKNOWN, 9000));
    }

    @Test
    public void clientClosesTheGattItRetriesAndLeavesAWatchWithoutTheWriteService() {
        BleClient client = BleClient.INSTANCE;
        client.setRemoteAddress(HIGHER);
        // A second startConnect must close the gatt from the first call before replacing it. The
        // first one is kept to check that it was closed.
        client.startConnect(app, HIGHER);
        BluetoothGatt replaced = client.bluetoothGatt;
        client.startConnect(app, HIGHER);
        assertTrue(shadowOf(replaced).isClosed());

        BluetoothGatt gatt = client.bluetoothGatt;
        // The only service offered holds a notify characteristic and none for writing. After
        // discovery the client must drop the connection.
        BluetoothGattService battery = new BluetoothGattService(
                UUID.fromString("0000180F-0000-1000-8000-00805F9B34FB"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        battery.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("00002A19-0000-1000-8000-00805F9B34FB"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ));
        shadowOf(gatt).addDiscoverableService(battery);
        gatt.discoverServices();
        assertFalse(shadowOf(gatt).isConnected());
        // BleClient.INSTANCE outlives the test, so its connection is stopped here rather than left
        // for the next test.
        client.stopConnect();
    }

    @Test
    public void twoGWatchMakesAppThe2gClient() {
        // The third argument marks the peer as 2G. The app becomes FOR_2G even though 40 < 50
        // would otherwise make it RIGHT.
        PeerWatch peer = new PeerWatch(LOWER, "Ann", true).appear();
        screen.launch(Face2FaceActivity.class, new Intent(app, Face2FaceActivity.class));

        assertTrue(screen.waitFor(() -> "Ann".equals(shown(R.id.face2face_name_tv)), 15000));
        assertEquals(Role.FOR_2G, Role.sRole);
        // In the 2G message, field 1 is the account's phone number and field 2 its name.
        String[] sent = peer.heard().get(0).split("##");
        assertEquals("13800000001", sent[1]);
        assertEquals("Lily", sent[2]);
    }

    @Test
    public void scanningStartsAgainWhenTheScreenIsResumedAfterAPause() {
        Face2FaceActivity scan = screen.launch(Face2FaceActivity.class, new Intent(app, Face2FaceActivity.class));
        // A condition that never holds turns waitFor into a plain real-time wait of the full
        // timeout.
        screen.waitFor(() -> false, 1000);
        // Something covers the screen for a moment, without stopping it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(scan);
        screen.waitFor(() -> false, 500);
        new PeerWatch(HIGHER, "Tom", false).appear();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(scan);

        assertTrue(screen.waitFor(() -> "Tom".equals(shown(R.id.face2face_name_tv)), 15000));
    }

    @Test
    public void packetCheckTakesBuiltFramesAndRefusesABadChecksum() {
        PrepareData data = new PrepareData();
        data.cleanTempBuf();
        // A 32-character id plus "##" and a 3-letter name gives a 37-character payload, which is
        // built into 3 frames.
        String payload = "0123456789abcdef0123456789abcdef##Tom";
        data.PrepareDataForI3(payload);
        assertEquals(3, data.getPrepareDataForI3Len());

        assertEquals(payload, receive(data, false));
        // One changed byte in the first frame must make the check refuse the message, so no
        // payload arrives and receive returns null.
        assertNull(receive(data, true));
    }

    @Test
    public void aShortMessageGetsItsEndFrameAndAnOverlongOneIsRefused() {
        PrepareData data = new PrepareData();
        data.cleanTempBuf();
        // The 7-character "id##Tom" still gets its end frame: it is accepted, and the check gives
        // back the same text.
        assertTrue(data.PrepareDataForI3("id##Tom"));
        assertEquals("id##Tom", receive(data, false));

        data.cleanTempBuf();
        // Nine copies of 16 characters make 144. The message is refused with false, and no frames
        // are left to send.
        assertFalse(data.PrepareDataForI3(String.join("", Collections.nCopies(9, "0123456789abcdef"))));
        assertEquals(0, data.getPrepareDataForI3Len());
    }

    @Test
    public void twoGClientStopsItsWriteTimerOnceTheLastPacketIsWritten() {
        AtomicInteger timeouts = new AtomicInteger();
        Client2gStrategy strategy = new Client2gStrategy(recording(new ArrayList<>(), timeouts));
        PrepareData.getInstance().cleanTempBuf();
        // The message holds four "##"-separated fields and ends with "##".
        PrepareData.getInstance().PrepareDataForY12I6("0123456789abcdef##13800000001##Lily##0000##");
        // One call for each packet, then the last packet's write callback.
        for (int i = 0; i <= PrepareData.getInstance().getToBeSentDataForY12I6Len(); i++) {
            strategy.nextWrite(null, null);
        }
        // Waits up to 1.5 s of real time and returns early only if a timeout is counted. The
        // assert then requires none.
        screen.waitFor(() -> timeouts.get() > 0, 1500);
        assertEquals(0, timeouts.get());
    }

    /** A client strategy's callback that keeps the payloads and counts the timeouts. */
    private static ClientStrategy.IClientStrategyCallback recording(List<String> got, AtomicInteger timeouts) {
        return new ClientStrategy.IClientStrategyCallback() {
            @Override
            public void ReceivePayLoad(String payLoad) {
                got.add(payLoad);
            }

            @Override
            public void writeFail() {
            }

            @Override
            public void waitingTimeout() {
                timeouts.incrementAndGet();
            }
        };
    }

    /** Feeds the frames to the client's packet check; with a bad checksum byte if asked. */
    private static String receive(PrepareData data, boolean badChecksum) {
        List<String> got = new ArrayList<>();
        // A new strategy is built for each call, so no partly read message from an earlier call
        // carries over.
        ClientAndroidStrategy strategy = new ClientAndroidStrategy(recording(got, new AtomicInteger()));
        for (int i = 0; i < data.getPrepareDataForI3Len(); i++) {
            byte[] frame = data.getToBeSentDataForI3(i);
            if (badChecksum && i == 0) {
                // Only the first frame is changed, by adding one to byte 5.
                frame[5]++;
            }
            strategy.ReadPacketFromPeripherial(frame, null, null);
        }
        // Only the first delivered payload is returned; null when the check delivered none.
        return got.isEmpty() ? null : got.get(0);
    }

    @Test
    public void noWatchAroundIn30sShowsTheViewWhoseTapCloses() {
        Face2FaceActivity scan = screen.launch(Face2FaceActivity.class, new Intent(app, Face2FaceActivity.class));
        // The app's 30 s timer runs in real time; the clock moves along so posted work runs.
        long end = System.currentTimeMillis() + 29000;
        while (System.currentTimeMillis() < end) {
            screen.advance(50);
            screen.waitFor(() -> false, 40);
        }
        assertNull(scan.findViewById(R.id.face2face_con_fail_rl));
        // advanceUntil's 80 passes each wait about 30 ms of real time, roughly 2.4 s more, which
        // carries past the 30 s mark.
        assertTrue(advanceUntil(() -> scan.findViewById(R.id.face2face_con_fail_rl) != null, 8000));
        // When the failure view shows, the contact view must be GONE.
        assertEquals(View.GONE, scan.findViewById(R.id.face2face_contact_rl).getVisibility());

        screen.click(R.id.face2face_con_fail_rl);
        assertTrue(scan.isFinishing() || scan.isDestroyed());
    }

    @Test
    public void failedRegisterShowsItsToast() {
        new PeerWatch(HIGHER, "Tom", false).appear();
        // Only the register request fails, so the count of 1 shows that a failed register is not
        // retried. The screen stays open 2 s later.
        server.failNextRequest();
        screen.launch(Face2FaceActivity.class, new Intent(app, Face2FaceActivity.class));

        String toast = app.getString(R.string.regist_fail);
        assertTrue(screen.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 15000));
        screen.advance(2000);
        assertTrue(screen.top() instanceof Face2FaceActivity);
        assertEquals(1, count("POST " + PK + "register"));
    }

    @Test
    public void refusedRegisterIsTriedThreeTimesThenCloses() {
        new PeerWatch(HIGHER, "Tom", false).appear();
        SharedPerferenceUtil.getInstance(app).setWatchId("watch-1");
        // A PK count of 10 for this watch makes the server refuse the register. Three POSTs are
        // expected before the screen closes.
        server.setPkCount("watch-1", SportPKServer.FACE_TO_FACE, 10);
        Face2FaceActivity scan = screen.launch(Face2FaceActivity.class, new Intent(app, Face2FaceActivity.class));

        String toast = app.getString(R.string.regist_fail);
        assertTrue(advanceUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertEquals(3, count("POST " + PK + "register"));
        assertTrue(scan.isFinishing() || scan.isDestroyed());
    }

    @Test
    public void oneAccountBackWaitsThenAsksForTheResult() {
        String pkId = "feedface0000000000000000000000aa";
        PKResultActivity result = openResult(pkId);
        // The result screen posts its own steps first; the other watch's steps are recorded only
        // after that.
        assertTrue(screen.waitFor(() -> server.requests().contains("POST " + PK + "step"), 5000));
        // uptimeMillis is Robolectric's clock, so the 5 s checked below is clock time moved by
        // advanceUntil, not real time.
        long posted = SystemClock.uptimeMillis();
        server.recordStep(pkId, "watch-2", 70, 60, SportPKServer.FACE_TO_FACE);
        // The rest of the 65 s (5 s after a 60 s PK) passes before the result is asked for.
        assertTrue(advanceUntil(() -> count("GET " + PK + "result/" + pkId) == 1, 10000));
        assertTrue(SystemClock.uptimeMillis() - posted >= 5000);
        // The friend's 70 steps beat the app's 50, so the friend's success image must be shown.
        assertTrue(advanceUntil(() -> "70".equals(shown(R.id.friend_step))
                && result.findViewById(R.id.friend_pk_suc_img).getVisibility() == View.VISIBLE, 5000));
    }

    @Test
    public void resultAnswerWithoutDataShowsTheLostViewWithoutAnError() {
        String pkId = "feedface0000000000000000000000cc";
        List<Throwable> errors = new ArrayList<>();
        // RxJava 1 refuses a second handler registration, so the plugins are reset first. The
        // finally block resets them again so this handler does not reach later tests.
        RxJavaPlugins.getInstance().reset();
        RxJavaPlugins.getInstance().registerErrorHandler(new RxJavaErrorHandler() {
            @Override
            public void handleError(Throwable e) {
                errors.add(e);
            }
        });
        try {
            openResult(pkId);
            assertTrue(screen.waitFor(() -> server.requests().contains("POST " + PK + "step"), 5000));
            // The result request is answered without data. The lost text must show after exactly
            // one GET, with no error reaching the handler.
            server.answerNextWithoutData();
            assertTrue(advanceUntil(() -> app.getString(R.string.lost_tv_text).equals(shown(R.id.lose_tv)), 10000));
            assertEquals(1, count("GET " + PK + "result/" + pkId));
            assertEquals(new ArrayList<Throwable>(), errors);
        } finally {
            RxJavaPlugins.getInstance().reset();
        }
    }

    @Test
    public void imPush410ShowsTheResultAtOnce() {
        String pkId = "feedface0000000000000000000000bb";
        openResult(pkId);
        assertTrue(screen.waitFor(() -> server.requests().contains("POST " + PK + "step"), 5000));
        // recordStep's returned record is turned into JSON by Gson and sent as the push message.
        String push = new Gson().toJson(server.recordStep(pkId, "watch-2", 20, 60, SportPKServer.FACE_TO_FACE));
        screen.waitFor(() -> false, 1500);

        app.sendBroadcast(new Intent("org.brirevan.sportpk.im.resp")
                .putExtra("push_mode", 410).putExtra("push_msg", push));
        screen.advance(3000);
        assertEquals("20", shown(R.id.friend_step));
        assertEquals("50", shown(R.id.my_step));
        // No GET for the result proves that the 410 push alone supplied the friend's 20 steps.
        assertEquals(0, count("GET " + PK + "result/" + pkId));
    }

    @Test
    public void resultLetsTheWakeLockGoWhenItEndsWithinFiveSecondsOfWaking() {
        String pkId = "feedface0000000000000000000000dd";
        PKResultActivity result = openResult(pkId);
        assertTrue(screen.waitFor(() -> server.requests().contains("POST " + PK + "step"), 5000));
        String push = new Gson().toJson(server.recordStep(pkId, "watch-2", 20, 60, SportPKServer.FACE_TO_FACE));
        // With the screen not interactive, the push is expected to make the result screen take a
        // wake lock.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        app.sendBroadcast(new Intent("org.brirevan.sportpk.im.resp")
                .putExtra("push_mode", 410).putExtra("push_msg", push));
        screen.advance(1000);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());

        // The screen is left about one second after waking; once it is destroyed, the lock must no
        // longer be held.
        result.onBackPressed();
        screen.settle();
        assertTrue(result.isDestroyed());
        assertFalse(lock.isHeld());
    }

    /** The result screen of a face-to-face PK of 50 steps in 60 s, the registered pkId given. */
    private PKResultActivity openResult(String pkId) {
        // The pkId and watch id are stored before launch, so the result screen finds them when it
        // starts.
        SharedPerferenceUtil.getInstance(app).setUUId(pkId);
        SharedPerferenceUtil.getInstance(app).setWatchId("watch-1");
        Intent intent = new Intent(app, PKResultActivity.class)
                .putExtra(StringConstants.STEP_COUNT, 50)
                .putExtra(StringConstants.STEP_TIME, 60.0)
                .putExtra("sport_pk_type", StringConstants.FACE_TO_FACEPK);
        return screen.launch(PKResultActivity.class, intent);
    }

    /** Moves the clock in small steps, giving background threads time, until the condition holds. */
    private boolean advanceUntil(BooleanSupplier condition, long millis) {
        // millis counts clock time: each pass waits up to 30 ms of real time for the condition,
        // then moves the clock 100 ms. For example, 5000 gives 50 passes, then one last check.
        for (long moved = 0; moved < millis; moved += 100) {
            if (screen.waitFor(condition, 30)) {
                return true;
            }
            screen.advance(100);
        }
        return condition.getAsBoolean();
    }

    private long count(String request) {
        // Entries must match exactly, method and path included, and every repeat is counted.
        return server.requests().stream().filter(request::equals).count();
    }

    /** Text of a visible TextView on the top screen, or null. */
    private String shown(int id) {
        Activity top = screen.top();
        View view = top == null ? null : top.findViewById(id);
        // Returns null when there is no screen, no such view, a view that is not a TextView, or a
        // view that is not shown on screen.
        if (!(view instanceof TextView) || !view.isShown()) {
            return null;
        }
        return ((TextView) view).getText().toString();
    }
}
