package ru.vellavio.mailsport.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import ru.pelraro.mailnews.widgets.BgImgContainer;
import ru.pelraro.sport.R;

/**
 * A picture loaded by URL (team logo), always as high as it is wide. Empty until loaded, without
 * placeholder. With app:si_recycle="true" its bitmap is freed when it leaves the window.
 */
public class SquareImage extends BgImgContainer {

	final boolean m_recycleOnDetach;

	public SquareImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SquareImage);
		m_recycleOnDetach = a.getBoolean(R.styleable.SquareImage_si_recycle, false);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		// The side that is fixed by the layout wins; with both fixed, the smaller one.
		int side;
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY)
			side = w;
		else if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY)
			side = h;
		else
			side = Math.min(w, h);
		setMeasuredDimension(side, side);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (m_recycleOnDetach)
			recycle();
	}

	@Override
	public void setEmptyImage() {
		setImageDrawable(null);
	}

	/**
	 * Forgets the picture without freeing its bitmap (others may show it); the next
	 * displayImageIfNeed shows it again.
	 */
	public void resetImage() {
		setWebImageUrl(null);
		setEmptyImage();
	}
}
