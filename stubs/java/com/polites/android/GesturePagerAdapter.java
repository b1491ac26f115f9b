/*
 * Stand-in for com.polites.android.GesturePagerAdapter, the pager adapter of the gallery library
 * fork the project used. Written from its caller (GalleryAdapter): pages are GestureImageViews,
 * each page's object is its view, and getImage(position) gives the live image of a page. When
 * another page becomes the primary one, the page left behind is zoomed out again.
 */
package com.polites.android;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class GesturePagerAdapter extends PagerAdapter {

	private Object mPrimaryItem;

	public GesturePagerAdapter() {
	}

	/** The image shown on the page at position, or null when that page does not exist now. */
	public abstract GestureImageView getImage(int position);

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		if (object != mPrimaryItem) {
			if (mPrimaryItem instanceof GestureImageView) {
				((GestureImageView) mPrimaryItem).resetZoom();
			}
			mPrimaryItem = object;
		}
	}
}
