/*
 * Lets gallery image views reach their host, which exposes the photo list and ViewPager and is
 * told of image errors by URL, the current view and share requests.
 */
package ru.pelraro.mailnews.interfaces;

import android.support.v4.view.ViewPager;

import java.util.List;

import ru.vellavio.mailnews.interfaces.IAmPhoto;
import ru.pelraro.mailnews.widgets.GalleryImageItem;

public interface GalleryInterface {

	List<IAmPhoto> getFotos();
	
	void onImageError(String url);
	
	void onSetCurrentView(GalleryImageItem view);
	
	ViewPager getViewPager();
	
	void shareMenu();
	
}
