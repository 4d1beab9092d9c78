package com.brirevan.ui.widget.scalablecontainer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The LinearLayout container that app layouts use for their sections.
 */
public class AppLinearLayout extends LinearLayout {

    /**
     * Only the XML inflation constructor exists, so the class is meant to be created from layouts.
     */
    public AppLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
