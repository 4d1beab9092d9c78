package com.brirevan.utils.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * <p>ScreenShotUtil</p>
 * 屏幕快照工具类
 *
 */

public class ScreenShotUtil {

    /**
     * 对某个Activity截屏（去掉状态栏）并储存至指定文件
     *
     * @param activity Activity
     * @param file     file of which to store image
     * @return true if the image was written to the file
     */
    public static boolean shoot(Activity activity, File file) {
        if (file == null) return false;
        // Creates missing parent directories. A failure here shows up later as
        // FileNotFoundException, and false is returned.
        if (file.getParentFile() != null && !file.getParentFile().exists()) file.getParentFile().mkdirs();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect.
            return takeScreenShot(activity).compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    // Runs even after a failure, so the stream is always closed once it has been
                    // opened.
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static Bitmap takeScreenShot(Activity activity) {
        // View是你需要截图的View
        View view = activity.getWindow().getDecorView();
        // The drawing cache must be enabled and built before getDrawingCache returns a bitmap.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap drawingCache = view.getDrawingCache();
        // 获取状态栏高度
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the visible frame is taken as the status bar height.
        int statusBarHeight = frame.top;
        int width = drawingCache.getWidth();
        int height = drawingCache.getHeight();
        // 去掉状态栏
        Bitmap screenShot = Bitmap.createBitmap(drawingCache, 0, statusBarHeight, width, height - statusBarHeight);
        // createBitmap copies from drawingCache before this call frees the cache.
        view.destroyDrawingCache();
        return screenShot;
    }
}
