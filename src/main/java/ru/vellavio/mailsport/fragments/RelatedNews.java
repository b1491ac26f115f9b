/*
 * Builds, in code, a vertical list of the stories and news related to the article passed under
 * "newsintheme", so onCreate requires that argument. Stories come first under their own heading;
 * news follows under a second heading when stories exist, or after a 10dp spacer when they do not,
 * and a fixed message replaces both when both lists are empty. Each row is tagged with its item
 * id, and two shared click listeners read that tag to open the Article or StoryMainPage screen.
 */
package ru.vellavio.mailsport.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ru.vellavio.mailsport.Article;
import ru.vellavio.mailsport.StoryMainPage;
import ru.vellavio.mailsport.utils.Converters;
import ru.vellavio.mailsport.utils.Utils;
import ru.vellavio.mailsport.utils.ViewFactory;
import ru.pelraro.contentapps.engine.beans.ArticleBean;
import ru.pelraro.contentapps.engine.beans.PairLongString;
import ru.pelraro.sport.R;

public class RelatedNews extends Fragment {

	private ArticleBean mBean;
	private LayoutInflater mInflater;
	/**
	 * The row tag must be a Long, which createNewsRow supplies from the bean id and passes on as
	 * the "_id" extra.
	 */
	private View.OnClickListener mNewsListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), Article.class);
			intent.putExtra("_id", (Long) v.getTag());
			startActivity(intent);
		}
	};

	private View.OnClickListener mStoryListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity().getApplicationContext(), StoryMainPage.class);
			intent.putExtra("storyId", (Long) v.getTag());
			startActivity(intent);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBean = (ArticleBean) getArguments().getSerializable("newsintheme");
		mInflater = LayoutInflater.from(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout view = new LinearLayout(getActivity());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		view.setLayoutParams(params);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setPadding(Converters.getInstanceConverters().dp2px(getActivity(), 10), 0, Converters.getInstanceConverters().dp2px(getActivity(), 10),
				Converters.getInstanceConverters().dp2px(getActivity(), 15));
		view.setBackgroundResource(R.color.articleTabContentBackground);
		// mBean is set in onCreate, which always runs before this, so the article is available
		// here.
		addNews(view, mBean.getStories(), mBean.getRelatedNews());
		return view;
	}

	private void addNews(LinearLayout view, List<PairLongString> relatedStroies, List<ArticleBean> relatedNews) {
		boolean hasStories = !Utils.isEmptyOrNull(relatedStroies);
		// For example, 2 stories and 3 news give: heading, 2 story rows, heading, 3 news rows; 0
		// stories and 3 news give: spacer, 3 news rows.
		if (hasStories || !Utils.isEmptyOrNull(relatedNews)) {
			View separator;
			if (hasStories) {
				separator = createSeparator(getActivity().getString(R.string.relatedStories));
				view.addView(separator);
				for (int i = 0; i < relatedStroies.size(); i++) {
					view.addView(createStoryRow(relatedStroies.get(i), i == 0));
				}
			}
			if (!Utils.isEmptyOrNull(relatedNews)) {
				if (hasStories) {
					separator = createSeparator(getActivity().getString(R.string.relatedNews));
					view.addView(separator);
				} else {
					View empty = new View(getActivity());
					empty.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, Converters.getInstanceConverters()
							.dp2px(getActivity(), 10)));
					view.addView(empty);
				}
				for (int i = 0; i < relatedNews.size(); i++) {
					// The first news row gets the highlighted style only when stories precede it,
					// so with no stories every news row uses the plain background.
					view.addView(createNewsRow(relatedNews.get(i), (i == 0) && hasStories));
				}
			}

		} else {
			view.addView(createEmtyView());
		}
	}

	private View createSeparator(String text) {
		TextView tv = new TextView(getActivity());
		tv.setPadding(0, Converters.getInstanceConverters().dp2px(getActivity(), 15), 0, Converters.getInstanceConverters().dp2px(getActivity(), 15));
		// The size is passed as pixels, so the dp2px result of 16 is applied unchanged.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Converters.getInstanceConverters().dp2px(getActivity(), 16));
		tv.setTextColor(getResources().getColor(R.color.grayText));
		tv.setText(text);
		return tv;
	}

	private View createNewsRow(ArticleBean bean, boolean isFirst) {
		View view = ViewFactory.createView(mInflater, 3);
		TextView date = (TextView) view.findViewById(R.id.newsbloc_time);
		TextView title = (TextView) view.findViewById(R.id.newsbloc_title);
		View delim = view.findViewById(R.id.newsbloc_delim);
		// Padding is read before setBackgroundResource because assigning a drawable background can
		// replace the view's padding with the drawable's own.
		int bottom = view.getPaddingBottom();
		int left = view.getPaddingLeft();
		int top = view.getPaddingTop();
		int right = view.getPaddingRight();
		view.setBackgroundResource(isFirst ? R.drawable.article_related_main_selector : R.drawable.article_related_selector);
		// The first row's top padding is doubled, e.g. a top of 8 becomes 16, and the other sides
		// keep their values.
		view.setPadding(left, isFirst ? top * 2 : top, right, bottom);
		title.setText(bean.getTitle());
		date.setText(Converters.getInstanceConverters().toRequiredDate(bean.getDate()));
		// The row's built-in divider is hidden, since the rows here are set apart by their
		// backgrounds.
		delim.setVisibility(View.GONE);
		view.setTag(bean.getId());
		view.setOnClickListener(mNewsListener);
		return view;
	}

	private View createStoryRow(PairLongString bean, boolean isFirst) {
		View view = ViewFactory.createView(mInflater, 2);
		TextView title = (TextView) view.findViewById(R.id.newsbloc_title);
		title.setText(bean.getName());
		int bottom = view.getPaddingBottom();
		int left = view.getPaddingLeft();
		int top = view.getPaddingTop();
		int right = view.getPaddingRight();
		view.setBackgroundResource(isFirst ? R.drawable.article_related_main_selector : R.drawable.article_related_selector);
		// Same padding handling as createNewsRow: values are read before the background is set,
		// then restored with the first row's top doubled.
		view.setPadding(left, isFirst ? top * 2 : top, right, bottom);
		view.setTag(bean.getId());
		view.setOnClickListener(mStoryListener);
		return view;
	}

	private View createEmtyView() {
		TextView tv = new TextView(getActivity());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, Converters.getInstanceConverters().dp2px(
				getActivity(), 300));
		tv.setLayoutParams(params);
		// These 20s are raw pixels, while the 300 height above goes through dp2px.
		tv.setPadding(20, 20, 20, 20);
		tv.setText("Нет новостей по теме");
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

}
