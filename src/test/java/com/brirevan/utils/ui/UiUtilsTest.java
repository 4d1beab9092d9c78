/*
 * Checks, under Robolectric, three helpers: ScreenShotUtil.shoot on a drawn activity, DimenUtil
 * conversions on an hdpi screen with doubled font scale, and MotionEventUtils reading the
 * coordinates of a pointer index that is out of range. The screen shot tests run in native
 * graphics mode, so the written PNG holds real pixels that can be decoded and sampled.
 * DeviceMotionEvent is the shadow the last test installs.
 */
package com.brirevan.utils.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMotionEvent;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

/** Screen shot to PNG, unit conversion and safe touch coordinates. */
@RunWith(RobolectricTestRunner.class)
public class UiUtilsTest {

    /**
     * A fresh folder for each test, deleted afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shootWritesThePngOfTheActivityBelowTheStatusBar() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View content = new View(activity);
        content.setBackgroundColor(Color.RED);
        activity.setContentView(content);
        // Runs the pending layout and draw on the main looper so the shot shows the red view.
        ShadowLooper.idleMainLooper();

        // Neither shots nor today exists yet, and the file is read afterwards, so shoot creates
        // missing parent folders.
        File png = new File(folder.getRoot(), "shots/today/main.png");
        ScreenShotUtil.shoot(activity, png);
        // A null file must not throw; this call checks only that.
        ScreenShotUtil.shoot(activity, null);

        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(png)) {
            assertEquals(4, in.read(head));
        }
        // ISO-8859-1 maps each byte to one char, so the head reads as the first four bytes of the
        // PNG signature.
        assertEquals("\u0089PNG", new String(head, "ISO-8859-1"));
        byte[] bytes = Files.readAllBytes(png.toPath());
        Bitmap shot = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        android.graphics.Rect frame = new android.graphics.Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        assertEquals(width, shot.getWidth());
        // The shot spans the full display width and starts at the top of the visible frame, so its
        // height is the display height less frame.top.
        assertEquals(height - frame.top, shot.getHeight());
        assertEquals(Color.RED, shot.getPixel(width / 2, shot.getHeight() / 2));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shootTakesTheWindowWhenItIsSmallerThanTheDisplay() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A 120 by 90 window on a larger display, so the shot follows the window width.
        activity.getWindow().setLayout(120, 90);
        ShadowLooper.idleMainLooper();

        File png = new File(folder.getRoot(), "window.png");
        ScreenShotUtil.shoot(activity, png);
        Bitmap shot = BitmapFactory.decodeFile(png.getPath());
        assertEquals(120, shot.getWidth());
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void conversionsRoundToTheNearestUnitAndSpFollowsTheFontScale() {
        // With hdpi density 1.5 and font scale 2, one sp is 3 px.
        RuntimeEnvironment.setFontScale(2f);
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(1.5f, DimenUtil.getDisplayDensity(context), 0f);
        assertEquals(1.5f, DimenUtil.dp2pxF(context, 1), 0f);
        // 1 dp is 1.5 px, rounded to 2; 4 px is about 2.67 dp, rounded to 3.
        assertEquals(2, DimenUtil.dp2px(context, 1));
        assertEquals(3, DimenUtil.px2dp(context, 4));
        // 10 sp is 10 × 1.5 × 2 = 30 px; 29 px is about 9.67 sp, rounded to 10.
        assertEquals(30, DimenUtil.sp2px(context, 10));
        assertEquals(10, DimenUtil.px2sp(context, 29));
    }

    /** Like the device's native layer, an out-of-range pointer index throws IllegalArgumentException. */
    @Implements(MotionEvent.class)
    public static class DeviceMotionEvent extends ShadowMotionEvent {
        @Implementation
        protected static float nativeGetAxisValue(long ptr, int axis, int pointerIndex, int historyPos) {
            try {
                return ShadowMotionEvent.nativeGetAxisValue(ptr, axis, pointerIndex, historyPos);
            } catch (IllegalStateException e) {
                // The stock shadow throws IllegalStateException for a bad index; the rethrow
                // changes only the exception type.
                throw new IllegalArgumentException(e.getMessage());
            }
        }
    }

    @Test
    @Config(shadows = DeviceMotionEvent.class)
    public void coordinatesOfAMissingPointerAreZeroInsteadOfAnError() {
        // A single pointer at (12, 34), so index 0 is the only valid one.
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 12f, 34f, 0);
        assertEquals(12f, MotionEventUtils.getX(event), 0f);
        assertEquals(34f, MotionEventUtils.getY(event, 0), 0f);
        // Index 5 has no pointer, and the helpers return 0 rather than letting the exception out.
        assertEquals(0f, MotionEventUtils.getX(event, 5), 0f);
        assertEquals(0f, MotionEventUtils.getY(event, 5), 0f);
    }
}
