/*
 * Plain image view for main-page gallery slots loaded by NewsBlocImgLoader. Loaded bitmaps are
 * shown in a WebImageDrawable, the empty state shows BgImgDrawable.defaultBigImage, and the view
 * hands itself to the loader's recycleWebImage when it leaves its window. setNoConnect switches
 * sibling views in the parent between a no_connect view and a spinner.
 */
package ru.pelraro.mailnews.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ru.vellavio.mailnews.managers.NewsBlocImgLoader;
import ru.pelraro.imageloader.R;

public class MainPageGalleryImage extends ImageView implements NewsBlocImgLoader.WebImage {

	String url;
	
	public MainPageGalleryImage(Context context, AttributeSet attrs) {
		super(context, attrs);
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
	protected void onDetachedFromWindow() {
		NewsBlocImgLoader.INSTANCE.recycleWebImage(this);
		super.onDetachedFromWindow();
	}
	
	@Override
	public void setWebImage(String url, Bitmap bmp) {
		setImageDrawable(new WebImageDrawable(bmp, this, 6));
	}
	
	@Override
	public void setEmptyImage() {
		setImageBitmap(BgImgDrawable.defaultBigImage);
	}

	@Override
	public Drawable getCurrentDrawable() {
		return getDrawable();
	}
	
	public void setNoConnect( boolean set) {
		ViewGroup vg = (ViewGroup) getParent();
		if (vg != null) {
			View v = vg.findViewById(R.id.no_connect);
			View spinner = vg.findViewById(R.id.spinner);
			if (v != null) {
				// Nothing changes without a parent or a no_connect view; true shows no_connect and
				// hides the spinner, false does the reverse.
				v.setVisibility(set ? View.VISIBLE : View.GONE);
				spinner.setVisibility(!set ? View.VISIBLE : View.GONE);
			}
		}
	}
		
}
