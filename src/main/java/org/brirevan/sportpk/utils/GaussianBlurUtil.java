/*
 * Produces bitmaps for blurred or dimmed backdrops: getViewBitmap snapshots a view, doBlur blurs a
 * bitmap with RenderScript, and addBlackMask tints a copy. Each method returns a new bitmap and
 * leaves its input untouched. Each one returns null when it has no usable source bitmap. The
 * stored Context supplies resources and the RenderScript context.
 */
package org.brirevan.sportpk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;

import org.brirevan.sportpk.R;

/**
 * 图片工具类
 *
 */

public class GaussianBlurUtil {

    private Context mContext;

    public GaussianBlurUtil (Context context) {
        this.mContext = context;
    }

    /**
     * 叠加遮罩颜色
     * @param bitmap 原图
     * @return 叠加遮罩后的图片
     */
    public Bitmap addBlackMask(Bitmap bitmap) {
        //创建新Bitmap 判断给定位图是否有效
        if(bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // Canvas needs a mutable bitmap, so the source is copied as mutable ARGB_8888.
        Bitmap newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(newBitmap);
        // drawColor blends with SRC_OVER, so the alpha of R.color.blur decides how strongly the
        // image is darkened.
        canvas.drawColor(mContext.getResources().getColor(R.color.blur));
        return newBitmap;
    }

    /**
     * 高斯模糊
     * @param bitmap 原图
     * @return 模糊的图片
     */
    public Bitmap doBlur(Bitmap bitmap, float mRadius) {
        //创建新Bitmap 判断给定位图是否有效
        if(bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // A new output bitmap of the same size, which becomes the target allocation for the blur.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        //上下文
        RenderScript rs = RenderScript.create(mContext);
        //创建脚本
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        //创建存取空间
        Allocation allIn = Allocation.createFromBitmap(rs, bitmap);
        // The two allocations wrap bitmaps of the same size. U8_4 means four 8-bit channels per
        // pixel, which matches ARGB_8888. ScriptIntrinsicBlur accepts radii greater than 0 and up
        // to 25; other values make setRadius throw.
        Allocation allOut  = Allocation.createFromBitmap(rs, newBitmap);
        //设置模糊半径
        blurScript.setRadius(mRadius);
        //设置输入对象
        blurScript.setInput(allIn);
        //运行指定脚本
        blurScript.forEach(allOut);
        //将数据copy出去
        allOut.copyTo(newBitmap);
        // Destroy the context only after copyTo, once the result already sits in newBitmap.
        rs.destroy();
        return newBitmap;
    }

    public Bitmap getViewBitmap(View view) {
        //产生一个缓存的bitmap
        view.destroyDrawingCache();
        // destroyDrawingCache just before ensures buildDrawingCache renders the view's current
        // content rather than an older cache.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap viewBitmap = view.getDrawingCache();
        //判断生成的截图是否为空
        Bitmap bitmap = null;
        if (viewBitmap != null && !viewBitmap.isRecycled()) {
            //得到当前View的图像范围
            Rect rect = new Rect();
            rect.left = 0;
            rect.top = 0;
            rect.right = view.getWidth();
            rect.bottom = view.getHeight();
            //创建同样大小的bitmap图
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            //创建画布 跟图片绑定
            Canvas canvas = new Canvas(bitmap);
            //给bitmap设置背景颜色
            canvas.drawColor(mContext.getResources().getColor(android.R.color.black));
            //将图片以矩阵方式 （就是这部分）绘制到bitmap上去
            canvas.drawBitmap(Bitmap.createBitmap(viewBitmap), rect, rect, null);
        }
        // Runs on both paths. Disabling the cache releases the view's cache bitmap, which is why
        // its pixels were first drawn into a separate bitmap.
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }

}
