/*
 * A ScrollView that can cap its vertical scroll offset. After any scroll past the limit it snaps
 * back to the limit and keeps the horizontal offset. A limit of -1 means there is no cap.
 */
package ru.vellavio.mailsport.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class LimitScrollView extends ScrollView {

	private int mLimitY = -1;

	public LimitScrollView(final Context pContext) {
		super(pContext);

	}

	public LimitScrollView(final Context pContext, final AttributeSet pAttrs) {
		super(pContext, pAttrs);

	}

	public LimitScrollView(final Context pContext, final AttributeSet pAttrs, final int pDefStyle) {
		super(pContext, pAttrs, pDefStyle);

	}

	public void setVerticalLimit(final int pY) {
		// Negative values are ignored, so only removeVerticalLimit can clear a limit; any other
		// negative call leaves the previous limit in place.
		if (pY >= 0)
			mLimitY = pY;
	}

	public void removeVerticalLimit() {
		mLimitY = -1;
	}

	@Override
	protected void onScrollChanged(final int pCurrentX, final int pCurrentY, final int pOldX, final int pOldY) {
		if (mLimitY == -1) {
			//nothing to limit => call super method and leave
			super.onScrollChanged(pCurrentX, pCurrentY, pOldX, pOldY);
			return;
		}
		// Example: with a limit of 300, a scroll to y 420 is pulled back to 300, and the
		// onScrollChanged that scrollTo causes then sees 300 and passes.
		if (pCurrentY > mLimitY) {
			//limit ScrollView vertically (but not horizontally!)
			scrollTo(pCurrentX, mLimitY);
		}
		//call super method to handle standard behavior
		super.onScrollChanged(pCurrentX, pCurrentY, pOldX, pOldY);
	}

}
