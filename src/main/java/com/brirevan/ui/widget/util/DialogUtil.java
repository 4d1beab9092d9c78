package com.brirevan.ui.widget.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.widget.TextView;

import com.brirevan.ui.widget.privacy.IPrivacyDialogListener;
import com.brirevan.ui.widget.privacy.PrivacyUriActivity;
import com.brirevan.ui.widget.privacy.PrivacyUtilities;

/**
 * Dialog helpers: the privacy consent dialog and a null-safe dismiss.
 */
public final class DialogUtil {

    /**
     * Privacy page; its host is swapped for the H5 domain of the listener.
     */
    private static final String PRIVACY_URL = "https://privacy.example/watch/privacy_explain/index.html";

    /**
     * Given in dp and scaled by screen density, e.g. 16 dp at density 2.0 gives 32 px on each
     * side.
     */
    private static final int PADDING_DP = 16;

    private DialogUtil() {
    }

    /**
     * Makes the privacy consent dialog, titled with the app name. It shows the address of the
     * privacy text on the H5 domain, which opens it when tapped; OK allows and Cancel refuses.
     * It cannot be cancelled, so one of the two must be chosen.
     *
     * @param context  the activity context
     * @param listener told of the answer, and asked for the H5 domain
     * @return the dialog, not shown yet
     */
    public static Dialog makePrivacyDialog(final Context context, final IPrivacyDialogListener listener) {
        // The listener must be non-null, because its H5 domain is read before the dialog is built.
        final String privacyUrl = PrivacyUtilities.dealH5Domain(PRIVACY_URL, listener.getH5Domain());
        TextView privacyLink = new TextView(context);
        // The int cast truncates toward zero, e.g. 16 × 1.5 = 24 px and 16 × 1.33 = 21 px.
        int padding = (int) (PADDING_DP * context.getResources().getDisplayMetrics().density);
        privacyLink.setPadding(padding, padding, padding, padding);
        privacyLink.setText(privacyUrl);
        privacyLink.setPaintFlags(privacyLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyLink.setOnClickListener(v -> PrivacyUriActivity.start(context, privacyUrl));

        // The buttons dismiss the dialog after their listener runs. Back and outside taps do
        // nothing, since the dialog is not cancellable.
        return new AlertDialog.Builder(context)
                .setTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setView(privacyLink)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.allow())
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> listener.refuse())
                .create();
    }

    /**
     * Dismisses the dialog when there is one.
     */
    public static void dismissDialog(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
