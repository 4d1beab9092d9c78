package com.brirevan.ui.widget.button;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A long button with a solid, fully rounded background and a centred text. The background has a
 * normal and a pressed colour, given as colour resource ids.
 */
public class LongSolidButton extends FrameLayout {

    /**
     * Large enough to be clamped to half the height, which rounds both ends fully.
     */
    private static final float CORNER_RADIUS = 10000f;

    private final TextView tv;

    public LongSolidButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine(true);
        tv.setTextColor(Color.WHITE);
        addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setClickable(true);
    }

    /**
     * Sets the background colours.
     *
     * @param colorIdArray colour resource ids: [0] normal, [1] pressed
     */
    public void setBgColorIdArray(int[] colorIdArray) {
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, solid(colorIdArray[1]));
        background.addState(new int[]{}, solid(colorIdArray[0]));
        setBackground(background);
    }

    /**
     * @return the text view of the button
     */
    public TextView getTv() {
        return tv;
    }

    private GradientDrawable solid(int colorId) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(CORNER_RADIUS);
        drawable.setColor(getContext().getColor(colorId));
        return drawable;
    }
}
