/*
 * Checks the privacy consent dialog that MainActivity shows on launch. The positive button stores
 * PERMISSION_KEY as true and shows the tct_ly and pace2face_pk_ly entries. The negative button
 * finishes the activity and stores the key as false, so the next launch shows the dialog again.
 * Each test installs a watch account first and answers the dialog through press.
 */
package org.brirevan.sportpk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.brirevan.bigdata.common.utils.SharedPrefUtils;

import org.brirevan.sportpk.activity.MainActivity;
import org.brirevan.sportpk.stubs.WatchAccountHost;
import org.brirevan.sportpk.stubs.WatchScreen;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Start and privacy consent: the first launch asks, allow shows the main screen, refuse asks again. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private WatchScreen screen;

    @Before
    public void setUp() throws Exception {
        WatchAccountHost.install(RuntimeEnvironment.getApplication())
                .setAccount("watch-1", "Lily", "13800000001");
        screen = new WatchScreen();
    }

    private MainActivity launch() {
        return screen.launch(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /**
     * Clicks a button of the latest dialog, which must be showing, then advances 200 ms so the
     * click's effects run.
     */
    private void press(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(button).performClick();
        screen.advance(200);
    }

    @Test
    public void firstLaunchAsksConsentAndAllowShowsBothEntries() {
        MainActivity main = launch();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Until consent is given, the entry layout is absent, so findViewById returns null.
        assertTrue(main.findViewById(R.id.tct_ly) == null);

        press(Dialog.BUTTON_POSITIVE);

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(SharedPrefUtils.getInstance().getKeyBooleanValue("PERMISSION_KEY", false));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tct_ly).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.pace2face_pk_ly).getVisibility());
    }

    @Test
    public void refuseClosesAndAsksAgainNextLaunch() {
        MainActivity main = launch();
        press(Dialog.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
        // The default is true, so this passes only if the key was stored as false.
        assertFalse(SharedPrefUtils.getInstance().getKeyBooleanValue("PERMISSION_KEY", true));

        // The stored false does not count as consent, so a second launch shows the dialog again.
        launch();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
