/*
 * Applies the monospace font bundled in the app's assets to any number of TextViews in one call.
 */
package org.brirevan.sportpk.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.brirevan.log.LogUtil;

public class FontUtils {

    private static final String TAG = "FontUtils";

    public static void useDefaultFont(Context context, TextView... textViews) {
        if (textViews == null) {
            LogUtil.d(TAG, "textViews is null!");
            return;
        }
        // The typeface is loaded once per call and shared by every view passed in; null entries
        // are skipped, and a null array returns before the assets are touched.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), FontPath.DEFAULT_FONT_PATH);
        for (TextView textView : textViews) {
            if (textView != null) {
                textView.setTypeface(typeface);
            }
        }
    }

    interface FontPath {
        /**
         * Path relative to the app's assets directory.
         */
        String DEFAULT_FONT_PATH = "fonts/DroidSansMono.ttf";
    }
}
