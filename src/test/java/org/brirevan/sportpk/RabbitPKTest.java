/*
 * Drives the Rabbit PK flow under Robolectric against a local SportPKServer. setUp starts the
 * server, binds an account for watch-1, sets the permission flag and stores the watch id before
 * each test, and tearDown stops the server. Tests launch MainActivity through WatchScreen and tap
 * the rabbit entry. runPk then walks SmartRabbitActivity, PKActivity and PKResultActivity by
 * advancing the screen clock and feeding step counts. Outcomes are read from visible TextViews,
 * recorded toasts and the server's score and PK counters. forgetTaps runs before the clicks
 * because ClickUtil keeps a static last tap time.
 */
package org.brirevan.sportpk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.brirevan.bigdata.common.utils.SharedPrefUtils;

import org.brirevan.sportpk.activity.MainActivity;
import org.brirevan.sportpk.activity.PKActivity;
import org.brirevan.sportpk.activity.PKResultActivity;
import org.brirevan.sportpk.activity.SmartRabbitActivity;
import org.brirevan.sportpk.stubs.SportPKServer;
import org.brirevan.sportpk.stubs.WatchAccountHost;
import org.brirevan.sportpk.stubs.WatchScreen;
import org.brirevan.sportpk.utils.ClickUtil;
import org.brirevan.sportpk.utils.GaussianBlurUtil;
import org.brirevan.sportpk.utils.SharedPerferenceUtil;
import org.brirevan.sportpk.utils.StringConstants;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Rabbit PK: the check before it, the run through its screens, its result and the H5 entry. */
@RunWith(RobolectricTestRunner.class)
public class RabbitPKTest {

    /**
     * Watch id used for the bound account, the stored preference and every server score or count
     * query.
     */
    private static final String WATCH = "watch-1";

    /**
     * JUnit builds a new test instance per test, so each test starts its own server and stops it
     * in tearDown.
     */
    private final SportPKServer server = new SportPKServer();
    private final Application app = RuntimeEnvironment.getApplication();
    private WatchScreen screen;

    @Before
    public void setUp() throws Exception {
        server.start();
        WatchAccountHost.install(app).setAccount(WATCH, "Lily", "13800000001");
        WatchAccountHost.setBindStatus(true);
        // Sets the permission flag to true before any activity launches.
        SharedPrefUtils.getInstance().saveKeyBooleanValue(StringConstants.PERMISSION_KEY, true);
        SharedPerferenceUtil.getInstance(app).setWatchId(WATCH);
        screen = new WatchScreen();
    }

    /** The last tap time is static and read from the real clock: earlier taps must not count. */
    private static void forgetTaps() throws ReflectiveOperationException {
        Field lastClick = ClickUtil.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // The field is static, so setLong takes a null receiver; zero puts the last tap as far
        // back as possible, so the next click is not dropped.
        lastClick.setLong(null, 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The tests pass -1 for a normal start from the main screen and -2 for the H5 entry, which
     * goes straight to the rabbit screen.
     */
    private MainActivity launchMain(int classifyId) {
        Intent intent = new Intent(app, MainActivity.class)
                .putExtra(MainActivity.START_CLASSIFY_ID_RESULT, classifyId);
        return screen.launch(MainActivity.class, intent);
    }

    /** From the rabbit screen: the PK screen, steps 100 then 100 + mySteps, a tap after 5 s. */
    private void runPk(int mySteps) throws ReflectiveOperationException {
        // The rabbit screen can appear only after asynchronous work, so this polls for up to 15 s.
        assertTrue(screen.waitFor(() -> screen.top() instanceof SmartRabbitActivity, 15000));
        // 3600 ms on the rabbit screen must be enough to hand over to PKActivity, which is
        // asserted at once.
        screen.advance(3600);
        assertTrue(screen.top() instanceof PKActivity);
        screen.advance(8000);
        // Two readings, 100 then 100 + mySteps, so the run counts only the difference: runPk(80)
        // feeds 100 and then 180, and the result shows 80.
        screen.steps(100);
        screen.steps(100 + mySteps);
        screen.advance(5000);
        // Taps are reset just before the click on pk_root_rl that ends the run, so no earlier tap
        // blocks it.
        forgetTaps();
        screen.click(R.id.pk_root_rl);
        assertTrue(screen.top() instanceof PKResultActivity);
    }

    private String text(int id) {
        View view = screen.top().findViewById(id);
        // A missing or hidden view gives null, so waitForText keeps polling until the text is
        // shown. Only a visible view is cast to TextView.
        return view == null || view.getVisibility() != View.VISIBLE ? null : ((TextView) view).getText().toString();
    }

    private boolean waitForText(int id, String expected) {
        // Each poll advances the clock by 100 ms before comparing, so delayed UI work can run. The
        // wait gives up after 15000 ms.
        return screen.waitFor(() -> {
            screen.advance(100);
            return expected.equals(text(id));
        }, 15000);
    }

    @Test
    public void rabbitRunEndsOnResultWithStepsAndWinner() throws Exception {
        forgetTaps();
        server.setRabbitSteps(65);
        launchMain(-1);
        screen.click(R.id.smart_rabbit_pk_title_btn);
        runPk(80);

        assertTrue(waitForText(R.id.my_step, "80"));
        assertTrue(waitForText(R.id.friend_step, "65"));
        assertTrue(waitForText(R.id.result_score_tv1, app.getString(R.string.result_congratulation)));
        assertEquals(11, server.getScore(WATCH));
        assertEquals(1, server.getPkCount(WATCH, SportPKServer.RABBIT));
    }

    @Test
    public void checkRefusesUnboundOfflineCountUsedAndLowScore() throws Exception {
        launchMain(-1);
        WatchAccountHost.setBindStatus(false);
        assertToastAfterTap(R.string.bind_toast);

        WatchAccountHost.setBindStatus(true);
        // The main screen asks its own connectivity service.
        ConnectivityManager connectivity =
                (ConnectivityManager) screen.top().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the live network info so it can be restored for the later checks.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertToastAfterTap(R.string.net_work_unavailable);

        shadowOf(connectivity).setActiveNetworkInfo(network);
        server.setPkCount(WATCH, SportPKServer.RABBIT, 5);
        assertToastAfterTap(R.string.toast_count_used);

        // The count goes back to 0 so that only the score of 1 blocks the last tap.
        server.setPkCount(WATCH, SportPKServer.RABBIT, 0);
        server.setScore(WATCH, 1);
        assertToastAfterTap(R.string.permission_fail_toast);
        assertTrue(screen.top() instanceof MainActivity);
    }

    @Test
    public void tapWhileTheWatchIdIsMissingLeavesTheNextTapFree() throws Exception {
        WatchAccountHost.install(app).clearAccount();
        SharedPerferenceUtil.getInstance(app).setWatchId("");
        launchMain(-1);
        forgetTaps();
        screen.click(R.id.smart_rabbit_pk_title_btn);
        // The condition is always false, so this just gives the first tap's work a full second;
        // the result is ignored.
        screen.waitFor(() -> false, 1000);

        // The watch id has come in since.
        SharedPerferenceUtil.getInstance(app).setWatchId(WATCH);
        forgetTaps();
        screen.click(R.id.smart_rabbit_pk_title_btn);
        assertTrue(screen.waitFor(() -> screen.top() instanceof SmartRabbitActivity, 15000));
    }

    private void assertToastAfterTap(int message) throws ReflectiveOperationException {
        forgetTaps();
        // Toasts are cleared first so that an earlier toast with the same text cannot satisfy the
        // wait.
        ShadowToast.reset();
        screen.click(R.id.smart_rabbit_pk_title_btn);
        String expected = app.getString(message);
        assertTrue(expected, screen.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()), 15000));
    }

    private PKResultActivity showResult(int mySteps) {
        // Opens the result screen directly for a Smart Rabbit PK with mySteps steps and STEP_TIME
        // 30.0, without running the PK.
        Intent intent = new Intent(app, PKResultActivity.class)
                .putExtra(StringConstants.STEP_COUNT, mySteps)
                .putExtra(StringConstants.STEP_TIME, 30.0)
                .putExtra(StringConstants.SPORT_PK_TYPE, StringConstants.SMART_RABBIT_PK);
        return screen.launch(PKResultActivity.class, intent);
    }

    @Test
    public void resultShowsLossDrawAndLostViewOnFailure() {
        server.setRabbitSteps(65);
        showResult(10);
        assertTrue(waitForText(R.id.result_score_tv2, app.getString(R.string.result_lose)));
        assertEquals(9, server.getScore(WATCH));

        showResult(65);
        assertTrue(screen.waitFor(() -> {
            screen.advance(100);
            return screen.top().findViewById(R.id.rl_pk_same_step).getVisibility() == View.VISIBLE;
        }, 15000));

        // Only the next request fails, so the 30-step result goes through the failure path once.
        server.failNextRequest();
        showResult(30);
        assertTrue(waitForText(R.id.lose_tv, app.getString(R.string.lost_tv_text)));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        showResult(30);
        // Read at once without waiting: with no network, the lost text must already be visible
        // after launch.
        assertEquals(app.getString(R.string.lost_tv_text), text(R.id.lose_tv));
        assertEquals(app.getString(R.string.net_work_unavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blurWritesANewBitmapAndNotTheOneItIsGiven() {
        // An 8x8 ARGB_8888 bitmap copied as immutable, so the blur cannot draw into its input; the
        // test requires a different bitmap back.
        Bitmap shot = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false);
        assertNotSame(shot, new GaussianBlurUtil(app).doBlur(shot, 25f));
    }

    @Test
    public void h5EntryGoesStraightToRabbitAndReturnsTheResult() throws Exception {
        forgetTaps();
        server.setRabbitSteps(5);
        MainActivity main = launchMain(-2);
        runPk(80);

        // isFinishing is polled while the clock advances 100 ms at a time.
        assertTrue(screen.waitFor(() -> {
            screen.advance(100);
            return main.isFinishing();
        }, 15000));
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        assertEquals("0", shadowOf(main).getResultIntent().getStringExtra("data"));
    }
}
