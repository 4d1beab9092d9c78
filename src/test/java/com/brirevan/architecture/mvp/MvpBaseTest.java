/*
 * Checks, under Robolectric, the runtime permission flow of BaseSportActivity and the presenter
 * wiring of a BaseFragmentEx subclass. The permission tests share the heard list, which one
 * listener fills. They also share requestAndAnswer, which issues a request and then feeds the
 * shadow's last recorded system request back into onRequestPermissionsResult with the chosen
 * results. The fragment test hosts a small fragment in a plain Activity and follows its presenter
 * from attach to detach.
 */
package com.brirevan.architecture.mvp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.brirevan.architecture.mvp.core.MvpPresenter;
import com.brirevan.architecture.mvp.core.MvpView;

import org.brirevan.sportpk.activity.BaseSportActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.util.ArrayList;
import java.util.List;

/** BaseActivity runtime permissions (on the app's BaseSportActivity) and BaseFragmentEx. */
@RunWith(RobolectricTestRunner.class)
public class MvpBaseTest {

    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String SCAN = Manifest.permission.BLUETOOTH_SCAN;

    /**
     * Each listener call as a string in call order, so a test can check which method ran and how
     * many times; JUnit makes a new instance per test, so it starts empty.
     */
    private final List<String> heard = new ArrayList<>();
    private final PermissionListener listener = new PermissionListener() {
        @Override
        public void onGranted() {
            heard.add("granted");
        }

        @Override
        public void onPartPermissionDenied(List<String> granted, List<String> rejected) {
            // Lists print as [a, b], which gives the exact text the partly denied test expects.
            heard.add("denied " + rejected + ", granted " + granted);
        }
    };
    private BaseSportActivity activity;

    @Before
    public void setUp() {
        // setup() runs create, start and resume, so permission requests come from a resumed
        // activity.
        activity = Robolectric.buildActivity(BaseSportActivity.class).setup().get();
    }

    /** Requests FINE and SCAN and answers the system's request with the given results. */
    private PermissionsRequest requestAndAnswer(int... results) {
        activity.requestRunTimePermission(new String[]{FINE, SCAN}, listener);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The results array lines up with request.requestedPermissions, which holds only the
        // permissions still missing, not always both.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return request;
    }

    @Test
    public void onlyMissingPermissionsAreAskedAndAllGrantedCallsOnGranted() {
        // With FINE already held, only SCAN is asked, so one GRANTED result answers the whole
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
        PermissionsRequest request = requestAndAnswer(PackageManager.PERMISSION_GRANTED);
        assertArrayEquals(new String[]{SCAN}, request.requestedPermissions);
        assertEquals(List.of("granted"), heard);

        heard.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SCAN);
        // Both are held now, so onGranted comes at once and no new system request is made: the
        // last recorded request is still the earlier one.
        activity.requestRunTimePermission(new String[]{FINE, SCAN}, listener);
        assertEquals(List.of("granted"), heard);
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void partlyDeniedReportsGrantedAndRejected() {
        // Neither permission was held, so the two results go to FINE and then SCAN.
        requestAndAnswer(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        assertEquals(List.of("denied [" + SCAN + "], granted [" + FINE + "]"), heard);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyResultClosesTheActivity() {
        // No results at all call neither listener method and make the activity finish, unlike a
        // partial denial.
        requestAndAnswer();
        assertTrue(heard.isEmpty());
        assertTrue(activity.isFinishing());
    }

    /** Presenter that shows which view it is attached to. */
    public static class PagePresenter extends MvpPresenter<MvpView> {
        /**
         * Exposes getView so the test can see whether the presenter still holds the fragment.
         */
        MvpView view() {
            return getView();
        }
    }

    /** A page of a pager, as an app would write it on BaseFragmentEx. */
    public static class PageFragment extends BaseFragmentEx<MvpView, PagePresenter> {
        @Override
        public PagePresenter createPresenter() {
            return new PagePresenter();
        }
    }

    @Test
    public void fragmentAttachesItsPresenterWhileAliveAndTakesIndexAndCount() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PageFragment page = new PageFragment();
        // commitNow runs the add at once, so the fragment has been created and its presenter
        // attached when the next line runs.
        host.getFragmentManager().beginTransaction().add(page, "page").commitNow();
        PagePresenter presenter = page.getPresenter();
        assertSame(page, presenter.view());

        page.onFragmentIndexOrCountChange(2, 5);
        assertEquals(2, page.index);
        assertEquals(5, page.count);

        // Removing the fragment detaches the presenter, so it holds no view afterwards.
        host.getFragmentManager().beginTransaction().remove(page).commitNow();
        assertNull(presenter.view());
    }
}
