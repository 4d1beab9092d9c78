package org.brirevan.sportpk.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for the watch's activity manager and step-counter hardware under Robolectric: starts
 * each activity the app starts, stops the one below it, resumes that one again when the top one
 * finishes, moves the clock, and feeds the step-counter sensor. Used by the start and the tests.
 */
public class WatchScreen {

    private static final int STEP_COUNTER = Sensor.TYPE_STEP_COUNTER;
    private static final long FRAME_MILLIS = 16;

    private final LinkedList<ActivityController<? extends Activity>> stack = new LinkedList<>();
    private final Sensor stepSensor = ShadowSensor.newInstance(STEP_COUNTER);

    public WatchScreen() {
        // Frames come only as the clock moves, so animations do not run the clock ahead.
        ShadowChoreographer.setPaused(true);
        shadowOf(sensorManager()).addSensor(stepSensor);
    }

    /** Starts an activity as the launcher or another app would. */
    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        // The activity already on top is neither paused nor stopped here, unlike Android, which
        // stops it once the new activity covers it.
        stack.push(controller);
        controller.setup();
        settle();
        return controller.get();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Runs what is due on the main thread, starts started activities and ends finished ones. */
    @SuppressWarnings("unchecked")
    public void settle() {
        // After 50 rounds, activities still being started or finished are left as they are, which
        // Android never does.
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(application()).getNextStartedActivity();
            if (next != null) {
                if (!stack.isEmpty() && !stack.peek().get().isFinishing()) {
                    // The caller is paused and stopped before the new activity is even created,
                    // whereas Android pauses it first and stops it only after the new one is
                    // showing.
                    stack.peek().pause().stop();
                }
                try {
                    Class<? extends Activity> cls = (Class<? extends Activity>)
                            Class.forName(next.getComponent().getClassName());
                    ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next);
                    stack.push(controller);
                    controller.setup();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                continue;
            }
            if (!removeFinished()) {
                return;
            }
        }
    }

    private boolean removeFinished() {
        boolean changed = false;
        ActivityController<? extends Activity> oldTop = stack.peek();
        for (Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> controller = it.next();
            Activity activity = controller.get();
            if (activity.isFinishing() && !activity.isDestroyed()) {
                controller.pause().stop().destroy();
                it.remove();
                changed = true;
            } else if (activity.isDestroyed()) {
                it.remove();
            }
        }
        if (changed && !stack.isEmpty() && stack.peek() != oldTop) {
            stack.peek().restart().resume();
        }
        return changed;
    }

    /** Moves the clock by the given time, running each task when its time comes. */
    public void advance(long millis) {
        long end = SystemClock.uptimeMillis() + millis;
        while (true) {
            settle();
            long now = SystemClock.uptimeMillis();
            if (now >= end) {
                return;
            }
            long next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
            // At most one frame at a time, so views laid out in a frame go on from there.
            long target = Math.min(end, now + FRAME_MILLIS);
            if (next > now) {
                target = Math.min(target, next);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(target - now));
        }
    }

    /**
     * Waits in real time (for background threads such as HTTP calls) until the condition holds.
     * The clock moves a frame each round, so a layout waiting for the next frame does not hold back
     * the answers posted behind it.
     */
    public boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            advance(FRAME_MILLIS);
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        settle();
        return condition.getAsBoolean();
    }

    /** Sends the step counter's total, as the watch's pedometer would. */
    public void steps(int total) {
        shadowOf(sensorManager()).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(stepSensor)
                        .setValues(new float[]{total}).setTimestamp(System.nanoTime()).build());
        settle();
    }

    /** Clicks the view with the given id on the top activity. */
    public void click(int id) {
        View view = top().findViewById(id);
        if (view == null) {
            throw new IllegalStateException("no view " + id + " on " + top());
        }
        view.performClick();
        advance(200);
    }

    /** Taps the middle of the top window, as a finger does. */
    public void tap() {
        View root = top().getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    root.getWidth() / 2f, root.getHeight() / 2f, 0);
            root.dispatchTouchEvent(event);
            event.recycle();
        }
        advance(200);
    }

    /** The texts a person sees: the top activity's shown texts, a showing dialog and the last toast. */
    public List<String> visibleTexts() {
        List<String> texts = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        if (top() != null) {
            collect(top().getWindow().getDecorView(), texts);
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            texts.add("toast: " + toast);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the top window, and a showing dialog over it, into a PNG. */
    public void screenshot(File png) throws IOException {
        View root = top().getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean dialogShown = dialog != null && dialog.isShowing() && dialog.getWindow() != null;
        View dialogRoot = dialogShown ? dialog.getWindow().getDecorView() : null;
        View sized = root;
        if (root.getWidth() == 0 && dialogRoot != null) {
            // The first screen's windows have no size before their first frame: the dialog is
            // drawn alone, at the size it measures within the screen.
            DisplayMetrics screen = application().getResources().getDisplayMetrics();
            dialogRoot.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.AT_MOST));
            dialogRoot.layout(0, 0, dialogRoot.getMeasuredWidth(), dialogRoot.getMeasuredHeight());
            sized = dialogRoot;
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, sized.getWidth()), Math.max(1, sized.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialogShown) {
            canvas.translate((bitmap.getWidth() - dialogRoot.getWidth()) / 2f,
                    (bitmap.getHeight() - dialogRoot.getHeight()) / 2f);
            dialogRoot.draw(canvas);
        }
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static Application application() {
        return RuntimeEnvironment.getApplication();
    }

    private static SensorManager sensorManager() {
        return (SensorManager) application().getSystemService(Application.SENSOR_SERVICE);
    }
}
