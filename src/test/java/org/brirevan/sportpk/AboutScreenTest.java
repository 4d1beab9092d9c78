/*
 * Drives the About screen under Robolectric against a local HTTP server. It checks which privacy
 * page each entry opens and which entries the account's region shows. setUp starts the server,
 * installs an account and stores PERMISSION_KEY as true, then builds a WatchScreen; tearDown stops
 * the server. open taps an entry, reads the privacy page's title and last loaded URL, then backs
 * out so the next tap starts from the About screen again.
 */
package org.brirevan.sportpk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.brirevan.bigdata.common.utils.SharedPrefUtils;
import com.brirevan.ui.widget.privacy.PrivacyUriActivity;

import org.brirevan.sportpk.activity.AboutSportPkActivity;
import org.brirevan.sportpk.activity.MainActivity;
import org.brirevan.sportpk.stubs.SportPKServer;
import org.brirevan.sportpk.stubs.WatchAccountHost;
import org.brirevan.sportpk.stubs.WatchScreen;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** About screen: privacy pages on the H5 domain; filing notice and agreement only in CN and HK. */
@RunWith(RobolectricTestRunner.class)
public class AboutScreenTest {

    /**
     * JUnit 4 builds a new test instance for each test method, so every test gets its own server,
     * started in setUp and stopped in tearDown.
     */
    private final SportPKServer server = new SportPKServer();
    private Application app;
    private WatchScreen screen;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server.start();
        WatchAccountHost.install(app).setAccount("watch-1", "Lily", "13800000001");
        // Stored before WatchScreen is created, so every screen launched in the test finds the
        // flag already true.
        SharedPrefUtils.getInstance().saveKeyBooleanValue("PERMISSION_KEY", true);
        screen = new WatchScreen();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps an entry of the About screen and returns the privacy page's title and loaded address. */
    private String[] open(int entry) {
        screen.click(entry);
        Activity page = screen.top();
        assertTrue(page instanceof PrivacyUriActivity);
        // The content view's first child is the page layout. Its child 0 is cast to the title
        // TextView and child 1 to the WebView, so reordering that layout breaks these casts.
        ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        String title = ((TextView) root.getChildAt(0)).getText().toString();
        // Robolectric's WebView shadow records the address passed to load, without fetching
        // anything, so the URL can be compared as a string.
        String url = shadowOf((WebView) root.getChildAt(1)).getLastLoadedUrl();
        // Backing out and settling puts the About screen on top again before the caller taps the
        // next entry.
        page.onBackPressed();
        screen.settle();
        return new String[]{title, url};
    }

    @Test
    public void entriesOpenPrivacyPolicyAndAgreementOnTheH5Domain() {
        // The second test shows the agreement entry is visible only in CN and HK, so CN is needed
        // here for it to be tapped.
        WatchAccountHost.setRegion("CN");
        screen.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN).setClass(app, MainActivity.class));
        screen.click(R.id.fl_about_sport_pk);
        assertTrue(screen.top() instanceof AboutSportPkActivity);

        // The H5 domain is the local server's base URL. The mode query value tells the pages
        // apart: 1 for the privacy entry and 2 for the user agreement entry.
        String page = server.baseUrl() + "/watch/privacy_explain/index.html?mode=";
        String[] privacy = open(R.id.about_rii_privacy);
        assertEquals(page + "1", privacy[1]);
        // The privacy page is expected to have an empty title, while the agreement page carries
        // the privacy_agreement string.
        assertEquals("", privacy[0]);

        String[] agreement = open(R.id.about_rii_user);
        assertEquals(page + "2", agreement[1]);
        assertEquals(app.getString(R.string.privacy_agreement), agreement[0]);
        assertTrue(server.requests().contains("POST /route-service/route/getRouteInfo"));
    }

    @Test
    public void filingNoticeAndAgreementShowOnlyInCnAndHk() {
        // The arrays pair up by index; for example, index 2 expects TH to hide both views. The
        // empty region covers an account with no region set.
        String[] regions = {"CN", "HK", "TH", ""};
        int[] shown = {View.VISIBLE, View.VISIBLE, View.GONE, View.GONE};
        for (int i = 0; i < regions.length; i++) {
            WatchAccountHost.setRegion(regions[i]);
            Activity about = screen.launch(AboutSportPkActivity.class, new Intent(app, AboutSportPkActivity.class));
            // The region is the assert message, so a failure names the region that broke.
            assertEquals(regions[i], shown[i], about.findViewById(R.id.ipc).getVisibility());
            assertEquals(regions[i], shown[i], about.findViewById(R.id.about_rii_user).getVisibility());
            assertEquals(View.VISIBLE, about.findViewById(R.id.about_rii_privacy).getVisibility());
            // Finishing and settling means each pass launches a new About screen that reads the
            // region just set.
            about.finish();
            screen.settle();
        }
    }
}
