package org.brirevan.sportpk.view;

import android.animation.ValueAnimator;
import android.widget.TextView;

/**
 * Counts the number shown in a TextView up to a target.
 */
public final class NumAnim {

    private NumAnim() {
    }

    /**
     * Animates the text of the view from the start number to the number.
     *
     * @param textView the view that shows the number
     * @param num      the number counted up to
     * @param duration the length of the count in milliseconds
     * @param startNum the number the count starts from
     */
    public static void startAnim(final TextView textView, int num, long duration, int startNum) {
        // ofInt yields whole numbers only; a startNum above num counts down.
        ValueAnimator animator = ValueAnimator.ofInt(startNum, num);
        animator.setDuration(duration);
        animator.addUpdateListener(animation ->
                textView.setText(String.valueOf(animation.getAnimatedValue())));
        animator.start();
    }
}
