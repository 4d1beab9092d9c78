package com.brirevan.ui.widget.privacy.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Base of a settings screen: shows the layout the subclass names and wires its item views.
 */
public abstract class AbstractSettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(setContentViewId());
    }

    /**
     * @return the layout resource id of the screen
     */
    protected abstract int setContentViewId();

    /**
     * Makes the item with the view id answer taps with the listener.
     *
     * @param viewId   the id of the item view in the layout
     * @param listener what a tap on the item does
     */
    protected void setItemViewStateByViewId(int viewId, View.OnClickListener listener) {
        findViewById(viewId).setOnClickListener(listener);
    }
}
