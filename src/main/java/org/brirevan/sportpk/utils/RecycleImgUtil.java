/*
 * Frees the native memory of bitmaps shown by views by recycling the bitmap behind a
 * BitmapDrawable.
 */
package org.brirevan.sportpk.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

public class RecycleImgUtil {

    public static void recycleBackgroundBitMap(View view) {
        if(view == null){
            return;
        }

        // The background must be a BitmapDrawable or null; any other drawable type makes this cast
        // throw ClassCastException.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) view.getBackground();
        recycleBitmapDrawable(bitmapDrawable);
    }

    public static void recycleImageViewBitMap(ImageView imageView){
        if(imageView == null){
            return;
        }

        BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
        recycleBitmapDrawable(bitmapDrawable);
        // Clears the image so the ImageView no longer draws the recycled bitmap, because drawing a
        // recycled bitmap throws.
        imageView.setImageBitmap(null);

    }

    private static void recycleBitmapDrawable(BitmapDrawable bitmapDrawable){
        if(bitmapDrawable != null){
            recycleBitmap(bitmapDrawable.getBitmap());
        }
    }

    private static void recycleBitmap(Bitmap bitmap){
        if(bitmap==null){
            return;
        }

        // The check makes repeated calls on the same bitmap harmless.
        if(!bitmap.isRecycled()){
            bitmap.recycle();
        }
    }

}
