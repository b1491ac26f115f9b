/*
 * Gallery page image view that supports gestures and receives bitmaps from NewsBlocImgLoader
 * through the WebImage callbacks. Each setImageBitmap call, including the null one from
 * setEmptyImage, first hands the view to the loader's recycleImageView to release the previous
 * image, then installs a WebImageDrawable or clears the drawable. Long taps give haptic feedback
 * and call the registered listener.
 */
package ru.pelraro.mailnews.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.polites.android.GestureImageView;

import ru.vellavio.mailnews.managers.NewsBlocImgLoader;

public class GalleryImageItem extends GestureImageView implements NewsBlocImgLoader.WebImage {

	String url;
	View.OnLongClickListener longClickListener = null;
	
	public GalleryImageItem(Context context) {
		super(context);
        setRecycle(true);
	}
	
	@Override
	public void setWebImageUrl(String url) {
		this.url = url;
	}

	@Override
	public String getWebImageUrl() {
		return url;
	}

	@Override
	public void recycle() {
		NewsBlocImgLoader.recycleImageView(this);
	}

	@Override
	public void setWebImage(String url, Bitmap bmp) {
		setWebImageUrl(url);
		setImageBitmap(bmp);
	}
	
    @Override
    public void setImageBitmap(android.graphics.Bitmap bitmap) {
		recycle();		
		if(bitmap != null) {
			WebImageDrawable drawable = new WebImageDrawable(bitmap, this, 0);
            drawable.setAutoload(false);
			setImageDrawable(drawable);
		} else {
			setImageDrawable(null);
		}
	}

	public Bitmap getBitmap() {
		Drawable d = getDrawable();
		// Returns null when no drawable is set or when it is not a BitmapDrawable.
		if(d != null && d instanceof BitmapDrawable) return ((BitmapDrawable) d).getBitmap();
		return null;
	}
	
	@Override
	public void setEmptyImage() {
		setImageBitmap(null);
	}
	
	@Override
	public Drawable getCurrentDrawable() {
		return getDrawable();
	}
	
	public void setLongClickListener(View.OnLongClickListener listener) {
		this.longClickListener=listener;
	}
	
	@Override
	public void onLongTap(MotionEvent e) {
    	// Without a listener a long tap does nothing, not even haptic feedback.
    	if (longClickListener != null) {
    		performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    		longClickListener.onLongClick(this);
    	}
	}
	
}
