package ru.pelraro.mailnews.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import ru.vellavio.mailnews.managers.NewsBlocImgLoader;

/**
 * A loaded picture shown in a view. The image loader may recycle the bitmap to free memory while
 * the view still holds this drawable: it then draws nothing and, with autoload on, asks the
 * loader for the picture again (the view must be a NewsBlocImgLoader.WebImage, which knows its
 * URL).
 */
public class WebImageDrawable extends BitmapDrawable {

	final View m_owner;
	final int m_type;
	boolean m_autoload = true;
	boolean m_reloadPosted = false;

	/**
	 * @param type display type passed back to the loader on reload (see NewsBlocImgLoader)
	 */
	public WebImageDrawable(Bitmap bmp, View owner, int type) {
		super(owner.getResources(), bmp);
		m_owner = owner;
		m_type = type;
	}

	public void setAutoload(boolean autoload) {
		m_autoload = autoload;
	}

	@Override
	public void draw(Canvas canvas) {
		Bitmap b = getBitmap();
		if (b != null && !b.isRecycled()) {
			super.draw(canvas);
			return;
		}
		if (m_autoload && !m_reloadPosted && m_owner instanceof NewsBlocImgLoader.WebImage) {
			m_reloadPosted = true;
			m_owner.post(new Runnable() {
				@Override
				public void run() {
					NewsBlocImgLoader.WebImage wi = (NewsBlocImgLoader.WebImage) m_owner;
					// Only while the view still shows this drawable.
					if (wi.getCurrentDrawable() == WebImageDrawable.this)
						NewsBlocImgLoader.INSTANCE.showWebImage(wi.getWebImageUrl(), wi, m_type);
				}
			});
		}
	}

	@Override
	public int getOpacity() {
		Bitmap b = getBitmap();
		return b == null || b.isRecycled() ? PixelFormat.TRANSLUCENT : super.getOpacity();
	}
}
