/*
 * Feeds a ViewPager with gallery blocks as a seemingly endless strip. It reports BIG_SIZE pages
 * and maps each position back onto the data by modulo. Pages are inflated from gallery_item or
 * reused from a pool that destroyItem refills, and images are loaded through NewsBlocImgLoader.
 * Each live image view is recorded by pager position so that clear and getItemId can reach it.
 */
package ru.vellavio.mailsport.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import ru.vellavio.mailnews.managers.NewsBlocImgLoader;
import ru.vellavio.mailsport.utils.Utils;
import ru.pelraro.contentapps.engine.beans.GalleriesBloc;
import ru.pelraro.mailnews.widgets.MainPageGalleryImage;
import ru.pelraro.sport.R;

public class MainPageGalleryAdapter extends PagerAdapter {

	/**
	 * Большой размер пагера для "бесконечности"
	 */
	public static final int BIG_SIZE = 1000000;
	private LayoutInflater inflater;
	/**
	 * Views released by destroyItem; instantiateItem takes from here before inflating new ones.
	 */
	private LinkedList<View> viewPull;
	private List<GalleriesBloc> data = Collections.emptyList();
	/**
	 * Image views of pages currently instantiated, by pager position; destroyItem removes entries.
	 */
	private HashMap<Integer, MainPageGalleryImage> mMap;

	public MainPageGalleryAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		viewPull = new LinkedList<View>();
		this.mMap = new HashMap<Integer, MainPageGalleryImage>();
	}

	/**
	 * Заменяет список элементов и нотифицирует об этом вьюпейджер
	 */
	public void setObjects(ArrayList<GalleriesBloc> objects) {
		if (objects == null) {
			this.data = Collections.emptyList();
		} else {
			this.data = objects;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Any non-empty data reports BIG_SIZE pages; empty data reports 0, so no page is created
		// with nothing to index.
		return data.size() == 0 ? 0 : BIG_SIZE;
	}

	/**
	 * Номер элемента для данной позиции.
	 */
	public int getDataPosition(int position) {
		// E.g. with 5 blocks, position 12 maps to item 2. The empty check avoids division by zero.
		return data.size() == 0 ? 0 : position % data.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		GalleriesBloc item = data.get(getDataPosition(position));
		View view;
		// Only freshly inflated views start the spinner animation; pooled views keep the one they
		// were built with.
		if (viewPull.isEmpty()) {
			view = inflater.inflate(R.layout.gallery_item, container, false);
			ImageView img = (ImageView) view.findViewById(R.id.spinner);
			img.clearAnimation();
			final Animation animation = AnimationUtils.loadAnimation(container.getContext(), R.anim.spinner_rotate);
			img.startAnimation(animation);

		} else {
			view = viewPull.remove(0);
		}
		// Both the page and its image view are tagged with the item id; getItemId reads it back
		// from the image view.
		view.setTag(item.getId());
		
		final MainPageGalleryImage imageView = ((MainPageGalleryImage) view
				.findViewById(R.id.newsbloc_img));
		imageView.setTag(item.getId());
		NewsBlocImgLoader.displayImage(item.getImage(), imageView);
		// The map is keyed by pager position: live pages may show the same item.
		mMap.put(position, imageView);

		TextView title = (TextView) view.findViewById(R.id.newsbloc_title);
		title.setText(item.getTitle());

		((ViewPager) container).addView(view);
		return view;
	}

	public void clear() {
		// Unbinds and recycles every image view still in mMap, but leaves the map and the pool as
		// they are.
		for (MainPageGalleryImage iv : mMap.values()) {
			NewsBlocImgLoader.displayImage(null, iv);
			NewsBlocImgLoader.recycleImageView(iv);
		}
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		View v = (View) view;
		MainPageGalleryImage newsblocImg = (MainPageGalleryImage) v
				.findViewById(R.id.newsbloc_img);
		// The image is recycled and unbound before the view joins the pool, so a reused page does
		// not show the old picture.
		Utils.recycleImageView(newsblocImg);
		NewsBlocImgLoader.displayImage(null, newsblocImg);
		viewPull.add(v);
		mMap.remove(position);
		((ViewPager) collection).removeView(v);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged, so
		// setObjects refreshes the pages already on screen.
		return POSITION_NONE;
	}

	public Long getItemId(int position) {
		MainPageGalleryImage view = mMap.get(position);
		Long ret = null;
		if (view != null) {
			ret = (Long) view.getTag();
		}
		// Returns 0 when no page at this position is currently instantiated.
		return ret == null ? 0 : ret;
	}
}
