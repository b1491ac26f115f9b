/*
 * Lists football or hockey rows built by LivePageListAdapter: tournament headers, day headers and
 * match rows, plus one trailing extra row. getViewType maps each RowItem.Type to a layout code
 * that ViewFactory inflates. isEnabled lets only match rows be selected, and getView fills the
 * title, team names and score through a holder kept in the view's tag.
 */
package ru.vellavio.mailsport.adapters;

import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.vellavio.mailsport.beans.InformerFootballHockeyBean;
import ru.vellavio.mailsport.utils.ViewFactory;
import ru.pelraro.sport.R;

public class LivePageFootballHockeyListAdapter extends LivePageListAdapter<InformerFootballHockeyBean> {

	public LivePageFootballHockeyListAdapter(Context context, int page) {
		super(context, InformerFootballHockeyBean.class, page);
	}

	@Override
	public int getCount() {
		// One extra row follows the data, so an empty list still shows one row.
		int size = getData() == null ? 0 : getData().size();
		return size + 1;
	}

	@Override
	public int getViewTypeCount() {
		return 5;
	}

	@Override
	public int getViewType(int position) {
		int type = -1;
		// The trailing row's code depends on whether it is also position 0 (no data). Otherwise
		// DELIM_BIG→0, DELIM_SMALL→18 and TEXT→19.
		if (position == getCount() - 1) {
			return position == 0 ? 40 : 14;
		} else {
			RowItem item = getItem(position);
			if (item.type == RowItem.Type.DELIM_BIG) {
				type = 0;
			} else if (item.type == RowItem.Type.DELIM_SMALL) {
				type = 18;
			} else {
				type = 19;
			}
		}
		return type;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only match rows (code 19) can be selected; header rows and the trailing row return
		// false.
		return (getViewType(position) == 19);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getViewType(position);
		ViewHolder holder;

		// The holder is built only when a view is inflated; a recycled view must already carry one
		// in its tag. Lookups may return null, because a layout can lack some of these views, and
		// the setters check for that.
		if (convertView == null) {
			convertView = ViewFactory.createView(getInflater(), type);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.newsbloc_title);
			holder.team1name = (TextView) convertView.findViewById(R.id.live_team1);
			holder.team2name = (TextView) convertView.findViewById(R.id.live_team2);
			holder.score = (TextView) convertView.findViewById(R.id.live_score);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// footer rows carry no data
		if (type == 40 || type == 14) {
			return convertView;
		}

		// The same setters serve headers and matches. A header row fills only title, a match row
		// fills text1–text3, and the unused fields stay null.
		RowItem item = getItem(position);
		holder.setTitle(item.title);
		holder.setTeam1name(item.text1);
		holder.setScore(item.text2);
		holder.setTeam2name(item.text3);

		return convertView;
	}

	private static class ViewHolder {
		public TextView title;
		public TextView team1name;
		public TextView team2name;
		public TextView score;

		public void setTeam1name(String text) {
			if (team1name != null) {
				team1name.setText(text);
			}
		}

		public void setTeam2name(String text) {
			if (team2name != null) {
				team2name.setText(text);
			}
		}

		/**
		 * Takes a Spanned so the bold markup built for scores keeps its styling.
		 */
		public void setScore(Spanned text) {
			if (score != null) {
				score.setText(text);
			}
		}

		public void setTitle(String text) {
			if (title != null) {
				title.setText(text);
			}
		}
	}

}
