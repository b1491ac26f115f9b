/*
 * Shows biathlon rows built by LivePageListAdapter as a list, with one extra row after the loaded
 * data. getViewType picks a layout code for each position. getView asks ViewFactory to inflate
 * that layout for a new view, then fills it through a holder cached in the view's tag.
 */
package ru.vellavio.mailsport.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.vellavio.mailsport.beans.InformerBiathlonBean;
import ru.vellavio.mailsport.utils.ViewFactory;
import ru.pelraro.sport.R;

public class LivePageBiathlonListAdapter extends LivePageListAdapter<InformerBiathlonBean> {

	public LivePageBiathlonListAdapter(Context context, int page) {
		super(context, InformerBiathlonBean.class, page);
	}

	@Override
	public int getCount() {
		// One row is always added after the data: 3 loaded rows give 4, and null or empty data
		// still gives 1.
		int size = getData() == null ? 0 : getData().size();
		return size + 1;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public int getViewType(int position) {
		// The last position gets one of two codes, depending on whether it is also position 0 (no
		// data). Other rows are split into the first and the rest. With 3 rows: 0→21, 1 and 2→20,
		// 3→14.
		if (position == getCount() - 1) {
			return position == 0 ? 40 : 14;
		} else {
			return position == 0 ? 21 : 20;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getViewType(position);

		if (convertView == null) {
			convertView = ViewFactory.createView(getInflater(), type);
		}

		// footer rows carry no data
		if (type == 40 || type == 14) {
			return convertView;
		}

		// The holder is read from the view's tag, so findViewById runs only once per view; a null
		// tag marks a view that has not been set up yet.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.date = (TextView) convertView.findViewById(R.id.live_date);
			holder.title = (TextView) convertView.findViewById(R.id.live_title);
			holder.gender = (TextView) convertView.findViewById(R.id.live_gender);
			holder.descr = (TextView) convertView.findViewById(R.id.live_descr);

			convertView.setTag(holder);
		}
		
		// Only layouts that contain a title view are filled. The date (text2) and text3 are joined
		// with a newline and shown in the descr view.
		if (holder.title != null) {
			RowItem item = getItem(position);
			holder.setTitle(item.title);
			String date = item.text2.toString() +"\n"+ item.text3;
			holder.setGender(item.text1);
			holder.setDescr(date);
		}

		return convertView;
	}

	/**
	 * Caches the row's TextViews; each setter skips a view the inflated layout does not contain.
	 */
	private static class ViewHolder {
		public TextView date;
		public TextView title;
		public TextView gender;
		public TextView descr;

		public void setTitle(String title) {
			if (this.title != null) {
				this.title.setText(title);
			}
		}

		public void setGender(String string) {
			if (this.gender != null) {
				this.gender.setText(string);
			}
		}

		public void setDescr(String string) {
			if (this.descr != null) {
				this.descr.setText(string);
			}
		}
	}

}
