package ru.pelraro.contentapps.engine.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import ru.pelraro.contentapps.engine.R;

/**
 * Creates a new row view for a view-type constant of the engine's lists.
 */
public class ViewFactoryBase {

	/** News row with the newsbloc_* ids. */
	public static final int VIEW_TYPE_1 = 1;
	/** Header image of the search list (the "not found" picture). */
	public static final int VIEW_TYPE_SEARCH_HEADER = 19;

	/**
	 * A type with no matching case returns null.
	 */
	public static View createView(LayoutInflater inflater, int viewType) {
		View view = null;
		switch (viewType) {
		case VIEW_TYPE_1:
			view = inflater.inflate(R.layout.newsbloc_1, null);
			break;
		case VIEW_TYPE_SEARCH_HEADER:
			ImageView image = new ImageView(inflater.getContext());
			image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			image.setScaleType(ImageView.ScaleType.CENTER);
			view = image;
			break;
		}
		return view;
	}
}
