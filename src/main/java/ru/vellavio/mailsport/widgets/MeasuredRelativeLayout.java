/*
 * A RelativeLayout that stores its last non-zero height from a measure pass with no height limit.
 * Callers can read this natural wrap-content height through getWrapContentHeight even after the
 * view has been measured to a fixed height.
 */
package ru.vellavio.mailsport.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class MeasuredRelativeLayout extends RelativeLayout {

	private int height;

	public MeasuredRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MeasuredRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MeasuredRelativeLayout(Context context) {
		super(context);
	}

	public int getWrapContentHeight(){
		return height;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// Exact and at-most passes leave the stored height unchanged, and until the first
			// unlimited pass the getter returns 0.
			if (mode == MeasureSpec.UNSPECIFIED) {
			int measuredHeight = getMeasuredHeight();
			if (measuredHeight != 0)
				height = measuredHeight;

		}
	}

}
