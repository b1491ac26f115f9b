package ru.pelraro.mailnews.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import ru.vellavio.mailnews.managers.NewsBlocImgLoader;

/**
 * Shows a picture given by URL to NewsBlocImgLoader.displayImageIfNeed, and the grey
 * placeholder (BgImgDrawable) until it is loaded or when there is none.
 */
public class BgImgContainer extends ImageView implements NewsBlocImgLoader.WebImage {

	String m_url;
	int m_type;

	public BgImgContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getDrawable() == null)
			setEmptyImage();
	}

	/**
	 * Display type of the pictures to come (see NewsBlocImgLoader), kept for reloading them.
	 */
	public void setImageType(int type) {
		m_type = type;
	}

	@Override
	public void setWebImageUrl(String url) {
		m_url = url;
	}

	@Override
	public String getWebImageUrl() {
		return m_url;
	}

	@Override
	public void setWebImage(String url, Bitmap bmp) {
		m_url = url;
		setImageDrawable(new WebImageDrawable(bmp, this, m_type));
	}

	@Override
	public void setEmptyImage() {
		setImageDrawable(new BgImgDrawable());
	}

	@Override
	public Drawable getCurrentDrawable() {
		return getDrawable();
	}

	/**
	 * Frees the picture's bitmap and shows the placeholder. The next displayImageIfNeed loads it
	 * again.
	 */
	public void recycle() {
		NewsBlocImgLoader.recycleImageView(this);
		m_url = null;
		setEmptyImage();
	}
}
