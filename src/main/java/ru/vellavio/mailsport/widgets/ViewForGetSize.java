/*
 * An empty view that reports to one listener the height it is offered during measurement, and
 * replays the last height when a listener is set later.
 */
package ru.vellavio.mailsport.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ViewForGetSize extends View {

	public interface OnSizeChangeListener {
		public void onSizeChange(int width, int height);
	}

	private OnSizeChangeListener onSizeChangeListener;
	private int height = 0;

	public ViewForGetSize(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChangeListener(
			OnSizeChangeListener onSizeChangeListener) {
		this.onSizeChangeListener = onSizeChangeListener;
		if (onSizeChangeListener != null && height != 0) {
			onSizeChangeListener.onSizeChange(0, height);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The height comes from the spec, not from the measured result, and width is always
		// reported as 0; the listener fires on every measure pass with a non-zero height, even an
		// unchanged one.
		height = MeasureSpec.getSize(heightMeasureSpec);
		if (height != 0 && onSizeChangeListener != null) {
			onSizeChangeListener.onSizeChange(0, height);
		}
	}
}
