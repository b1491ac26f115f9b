/*
 * Shows a list of NotificationNews objects, each in a news-row layout of type 3 with its title,
 * rubric name, date and image. setObjects swaps in a new list and notifies, and getView fills
 * recycled rows through a holder kept in the view tag.
 */
package ru.vellavio.mailsport.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ru.vellavio.mailnews.managers.NewsBlocImgLoader;
import ru.vellavio.mailsport.utils.ViewFactory;
import ru.pelraro.contentapps.engine.beans.NotificationNews;
import ru.pelraro.mailnews.widgets.BgImgContainer;
import ru.pelraro.sport.R;

public class NotificationPageAdapter extends OptimizedBaseAdapter {
	private List<NotificationNews> data;

	public NotificationPageAdapter(Context context) {
		super(context);
	}
	
	/**
	 * Passing null empties the list, since getCount treats null as 0.
	 */
	public void setObjects(List<NotificationNews> objects){
		data = objects;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Uses the news item's own id, so ids follow the items rather than their positions.
		return data.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			View v = ViewFactory.createView(getInflater(), 3);
			holder = new ViewHolder();
			holder.title = (TextView) v.findViewById(R.id.newsbloc_title);
			holder.time = (TextView) v.findViewById(R.id.newsbloc_time);
			holder.img = (BgImgContainer) v.findViewById(R.id.newsbloc_img);
			holder.rubric = (TextView) v.findViewById(R.id.newsbloc_rubric);
			// The rubric is made visible and the delimiter hidden (INVISIBLE keeps its space) only
			// when a row is first inflated. Recycled rows keep these settings.
			holder.rubric.setVisibility(View.VISIBLE);
			v.findViewById(R.id.newsbloc_delim).setVisibility(View.INVISIBLE);
			v.setTag(holder);
			convertView = v;
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		NotificationNews news = data.get(position);
		
		holder.title.setText(news.getTitle());
		holder.rubric.setText(news.getRubricName());
		
		long pubdate = news.getPubDate();
		// Items published before the full-date limit show the full date, and later ones show the
		// short date.
		if (pubdate < getFullDateLimit()) {
			holder.time.setText(news.getDateFull());
		} else {
			holder.time.setText(news.getDateShort());
		}
		
		String objectImage = news.getImage();
		NewsBlocImgLoader.displayImageIfNeed(objectImage, holder.img,
				2);
		
		return convertView;
	}
	
	private static class ViewHolder {
		public BgImgContainer img;
		public TextView title;
		public TextView time;
		public TextView rubric;
	}

}
