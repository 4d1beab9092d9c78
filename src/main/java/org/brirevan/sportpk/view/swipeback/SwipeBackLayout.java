package org.brirevan.sportpk.view.swipeback;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Layout whose content view can be swiped away to the right. A horizontal drag that starts in
 * the left slide width moves the content; released past half its width the content slides out
 * (onSlideExit), otherwise it slides back (onSlideBack). Swiping works while parent intercept is
 * on and the content is visible; taps still reach the content.
 */
public class SwipeBackLayout extends FrameLayout {

    private static final long SLIDE_DURATION = 200L;

    private final int touchSlop;

    private View contentView;
    /**
     * Whether this layout, as the parent of the content, takes drags from it.
     */
    private boolean parentIntercept;
    /**
     * Width in pixels of the left region a swipe must start in.
     */
    private int leftSlideWidth;
    private ISlideStateListener slideStateListener;

    private float downX;
    private float downY;
    private boolean fromLeftEdge;
    private boolean dragging;

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Moves shorter than the system touch slop never count as a swipe, so taps still reach the
        // content.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Sets the view that is swiped; it is added to this layout when it has no parent yet.
     */
    public void setContentView(View view) {
        contentView = view;
        if (view.getParent() == null) {
            addView(view);
        }
    }

    public void setParentIntercept(boolean parentIntercept) {
        this.parentIntercept = parentIntercept;
    }

    public void setLeftSlideWidth(int leftSlideWidth) {
        this.leftSlideWidth = leftSlideWidth;
    }

    public void setSlideStateListener(ISlideStateListener slideStateListener) {
        this.slideStateListener = slideStateListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canSlide()) {
            // When sliding is off, the child gets the gesture as in any FrameLayout.
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The child may consume the whole gesture, so tracking starts here, where this
                // layout sees each event before the child.
                startTracking(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // Once set, dragging stays true until the next down, so a later sideways move does
                // not drop the drag.
                dragging = dragging || isSwipe(ev);
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture from the child, which receives
        // ACTION_CANCEL.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canSlide()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTracking(ev);
                // Only a touch in the left region is followed further.
                return fromLeftEdge;
            case MotionEvent.ACTION_MOVE:
                dragging = dragging || isSwipe(ev);
                if (dragging) {
                    // Clamped at 0 so the content never moves left of its place; the offset jumps
                    // straight to the full distance from the down point.
                    contentView.setTranslationX(Math.max(0f, ev.getX() - downX));
                }
                // Returning true keeps the remaining events of this gesture coming here.
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    release();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // A cancelled drag always slides back and reports onSlideBack, never
                    // onSlideExit.
                    slideTo(0f, false);
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private boolean canSlide() {
        return parentIntercept && contentView != null && contentView.getVisibility() == VISIBLE;
    }

    private void startTracking(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        // With a slide width of 0, only a touch at x 0 or less can start a swipe.
        fromLeftEdge = downX <= leftSlideWidth;
        dragging = false;
    }

    /**
     * A move is a swipe when it started in the left region and goes right more than sideways.
     */
    private boolean isSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // Example: slop 8, dx 20 and dy 15 is a swipe; dx 20 and dy 25 is not.
        return fromLeftEdge && dx > touchSlop && dx > Math.abs(dy);
    }

    private void release() {
        int width = contentView.getWidth();
        // Example: width 1080, a release at 541 slides out, one at 540 slides back.
        if (contentView.getTranslationX() > width / 2f) {
            // Sliding to the full width puts the content just past the right edge.
            slideTo(width, true);
        } else {
            slideTo(0f, false);
        }
    }

    private void slideTo(float translationX, final boolean exit) {
        contentView.animate()
                .translationX(translationX)
                .setDuration(SLIDE_DURATION)
                .withEndAction(() -> {
                    // The listener is read when the slide ends, so one set during the slide is the
                    // one told.
                    if (slideStateListener == null) {
                        return;
                    }
                    if (exit) {
                        slideStateListener.onSlideExit();
                    } else {
                        slideStateListener.onSlideBack();
                    }
                });
    }
}
