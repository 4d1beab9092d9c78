package org.brirevan.sportpk.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.brirevan.utils.system.settings.SettingsConstants;
import com.brirevan.utils.system.settings.SettingsProviderUtils;

import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the watch settings provider (content://org.brirevan.setting.SettingsProvider):
 * one text value per name, addressed as content://org.brirevan.setting.SettingsProvider/Settings/&lt;name&gt;.
 * A query of that URI gives one row (columns value, name) or none when the name is unset; an
 * insert stores the values' "value" under the name (replacing an earlier one), update changes a
 * stored value and delete removes it. Use inside a Robolectric test:
 * {@code SettingsProviderHost.install()}.
 */
public class SettingsProviderHost extends ContentProvider {

    private final Map<String, String> values = Collections.synchronizedMap(new HashMap<>());

    /**
     * Registers a fresh, empty provider under the settings authority.
     */
    public static SettingsProviderHost install() {
        return Robolectric.setupContentProvider(SettingsProviderHost.class, SettingsProviderUtils.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The name a URI addresses: the segment after "Settings", else the values' "name". */
    private static String nameOf(Uri uri, ContentValues cv) {
        if (uri.getPathSegments().size() == 2
                && SettingsProviderUtils.SETTINGS_PATH.equals(uri.getPathSegments().get(0))) {
            return uri.getLastPathSegment();
        }
        if (cv != null && cv.getAsString(SettingsConstants.COL_NAME) != null) {
            return cv.getAsString(SettingsConstants.COL_NAME);
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        String name = nameOf(uri, null);
        String[] columns = projection != null ? projection
                : new String[]{SettingsConstants.COL_VALUE, SettingsConstants.COL_NAME};
        MatrixCursor cursor = new MatrixCursor(columns);
        if (values.containsKey(name)) {
            String value = values.get(name);
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = SettingsConstants.COL_NAME.equals(columns[i]) ? name : value;
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues cv) {
        String name = nameOf(uri, cv);
        values.put(name, cv.getAsString(SettingsConstants.COL_VALUE));
        getContext().getContentResolver().notifyChange(SettingsProviderUtils.getSettingsUri(name), null);
        return SettingsProviderUtils.getSettingsUri(name);
    }

    @Override
    public int update(Uri uri, ContentValues cv, String selection, String[] selectionArgs) {
        String name = nameOf(uri, cv);
        if (!values.containsKey(name)) {
            return 0;
        }
        insert(uri, cv);
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String name = nameOf(uri, null);
        if (!values.containsKey(name)) {
            return 0;
        }
        values.remove(name);
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.item/setting";
    }
}
