/*
 * An ImageView that frees the pixels of its bitmap when it leaves the window, and before a new
 * bitmap is set through setImageBitmap.
 */
package ru.vellavio.mailsport.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RecycledImage extends ImageView {

    public RecycledImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The bitmap is recycled even though the view still holds the drawable, so that bitmap
        // must not be shared with other views or drawn again.
        recycle();
    }

    public void recycle() {
        Drawable toRecycle = getDrawable();
        if (toRecycle != null && toRecycle instanceof BitmapDrawable) {
            Bitmap bmp = ((BitmapDrawable) toRecycle).getBitmap();
            if (bmp != null) {
                bmp.recycle();
            }
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Passing the bitmap that is already shown recycles it before it is set again.
        recycle();
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Unlike setImageBitmap, this does not recycle the previous bitmap first; that bitmap is
        // freed only by recycle or on detach.
        super.setImageDrawable(drawable);
    }
	
}
