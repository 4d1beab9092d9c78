/*
 * Checks the boolean reads and writes of SettingsProviderUtils against the provider that
 * SettingsProviderHost installs under Robolectric; setUp installs it before each test and takes
 * the application's resolver.
 */
package com.brirevan.utils.system.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;

import org.brirevan.sportpk.stubs.SettingsProviderHost;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Boolean watch settings read from and written to the watch settings provider. */
@RunWith(RobolectricTestRunner.class)
public class SettingsProviderUtilsTest {

    private static final String KEY = SettingsConstants.KEY_NOTIFICATION_LOCKSCREEN_ENABLED;

    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Installed before any test touches the settings URIs; the missing-key test relies on the
        // key being unset at its start.
        SettingsProviderHost.install();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void putThenGetGivesTheStoredValueAndOverwrites() {
        assertTrue(SettingsProviderUtils.putBoolean(resolver, KEY, true));
        assertTrue(SettingsProviderUtils.getBoolean(resolver, KEY, false));
        // The second put overwrites the first, so the later get sees false even with a default of
        // true.
        assertTrue(SettingsProviderUtils.putBoolean(resolver, KEY, false));
        assertFalse(SettingsProviderUtils.getBoolean(resolver, KEY, true));
    }

    @Test
    public void missingKeyOrAValueOtherThanOneOrZeroGivesTheDefault() {
        assertTrue(SettingsProviderUtils.getBoolean(resolver, KEY, true));
        assertFalse(SettingsProviderUtils.getBoolean(resolver, KEY, false));

        ContentValues values = new ContentValues();
        // A raw string written through the resolver bypasses putBoolean; getBoolean does not read
        // it as true, so each call returns its default.
        values.put(SettingsConstants.COL_VALUE, "true");
        resolver.insert(SettingsProviderUtils.getSettingsUri(KEY), values);
        assertTrue(SettingsProviderUtils.getBoolean(resolver, KEY, true));
        assertFalse(SettingsProviderUtils.getBoolean(resolver, KEY, false));
    }
}
