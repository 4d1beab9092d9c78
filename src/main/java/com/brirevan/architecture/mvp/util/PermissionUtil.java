package com.brirevan.architecture.mvp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.brirevan.architecture.mvp.PermissionListener;
import com.brirevan.architecture.mvp.core.IPermissionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission helpers used by BaseActivity: the permission reminder shown on start, the
 * request of the permissions not yet granted, and the dispatch of the request result.
 */
public final class PermissionUtil {

    /**
     * Request code of the permission requests made here.
     */
    public static final int REQUEST_CODE_PERMISSION = 0x5051;

    /**
     * Intent extra set once the reminder was shown for the intent, so a recreated activity does
     * not show it again.
     */
    private static final String EXTRA_REMINDER_SHOWN = "permission_reminder_shown";

    private PermissionUtil() {
    }

    /**
     * Shows the permission reminder (title and tip of the info) when the info asks for it.
     *
     * @param activity the activity that shows the reminder
     * @param intent   the intent that started the activity
     * @param info     the reminder settings
     */
    public static void initPermissionReminder(Activity activity, Intent intent, IPermissionInfo info) {
        // The activity sets up its reminder before it is asked whether one is needed.
        info.setCheckPermissionReminder();
        // A second call with the same intent returns here, because the flag below is already set.
        if (!info.needCheckPermissionReminder()
                || intent.getBooleanExtra(EXTRA_REMINDER_SHOWN, false)) {
            return;
        }
        // The flag is set before the dialog is shown, so a repeat call skips the dialog even while
        // the first one is still open.
        intent.putExtra(EXTRA_REMINDER_SHOWN, true);
        new AlertDialog.Builder(activity)
                .setTitle(info.getCtaTitle())
                .setMessage(info.getTip())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Requests the permissions that are not granted yet; when all are granted already, the
     * listener is told at once.
     *
     * @param permissions the permissions needed
     * @param listener    told when all are granted
     * @param activity    the activity that requests them and receives the result
     */
    public static void requestRunTimePermission(String[] permissions, PermissionListener listener,
                                                Activity activity) {
        List<String> notGranted = new ArrayList<>();
        // Only permissions not yet granted are asked for, so the system prompt never lists one
        // that is already held.
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                notGranted.add(permission);
            }
        }
        // An empty permissions array also ends here, and the listener is told at once.
        if (notGranted.isEmpty()) {
            listener.onGranted();
            return;
        }
        // The result reaches the activity's onRequestPermissionsResult under
        // REQUEST_CODE_PERMISSION. The activity must pass it to onRequestPermissionsResult below,
        // or the listener is never told.
        activity.requestPermissions(notGranted.toArray(new String[0]), REQUEST_CODE_PERMISSION);
    }

    /**
     * Hands the result of a request made by requestRunTimePermission to the listener: all granted
     * calls onGranted, otherwise onPartPermissionDenied with the granted and the rejected ones.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                  int[] grantResults, PermissionListener listener) {
        // Results of the activity's other requests are ignored, so the listener only hears about
        // requests made here.
        if (requestCode != REQUEST_CODE_PERMISSION) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> rejected = new ArrayList<>();
        // grantResults is read at the same index as permissions. Each entry decides where its
        // permission goes.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                rejected.add(permissions[i]);
            }
        }
        // The granted list holds only the permissions asked in this request, not the ones that
        // were already granted before it.
        if (rejected.isEmpty()) {
            listener.onGranted();
        } else {
            listener.onPartPermissionDenied(granted, rejected);
        }
    }
}
