/*
 * Fills the statistics list for a football match. Row 0 always holds the scorers block, which
 * MatchFootballAdapter builds. It is followed by an optional general-statistics group and an
 * optional extra-statistics group, and each group starts with a delimiter row. setObjects caches
 * the two list sizes and the teams. getCount, getViewType and getView all derive row positions
 * from those cached sizes, so the sizes must stay in step with the lists.
 */
package ru.vellavio.mailsport.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import ru.vellavio.mailsport.beans.MatchExtraStatistics;
import ru.vellavio.mailsport.beans.MatchFootball;
import ru.vellavio.mailsport.beans.MatchFootballTeam;
import ru.vellavio.mailsport.beans.MatchGeneralStatistics;
import ru.vellavio.mailsport.utils.ViewFactory;
import ru.pelraro.sport.R;

public class MatchFootballStatisticsAdapter extends OptimizedBaseAdapter {

	private static final int DELIM_GENERAL = 0;
	private static final int DELIM_EXTRA = 1;
	private ArrayList<MatchExtraStatistics> extraStatistics;
	private ArrayList<MatchGeneralStatistics> generalStatistics;
	/**
	 * Cached list sizes. Both stay 0 until setObjects receives a match, which leaves only the
	 * scorers row.
	 */
	private int generalStatisticsCount = 0;
	private int extraStatisticsCount = 0;
	ViewGroup scorersContainer;
	ArrayList<MatchFootballTeam> teamsInfo;

	public MatchFootballStatisticsAdapter(Context context) {
		super(context);
	}

	/**
	 * A null match is ignored, and the previous data stays shown.
	 */
	public void setObjects(MatchFootball match) {
		if (match != null) {
			generalStatistics = match.getGeneralStatistics();
			generalStatisticsCount = generalStatistics.size();

			extraStatistics = match.getExtraStatistics();
			extraStatisticsCount = extraStatistics.size();
			
			teamsInfo = match.getTeamsInfo();
			
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		int count = 0;
		// Each non-empty group adds one delimiter row. Example: 3 general and 2 extra items give 4
		// + 3 + 1 = 8 rows.
		count += generalStatisticsCount == 0 ? 0 : generalStatisticsCount + 1;
		count += extraStatisticsCount == 0 ? 0 : extraStatisticsCount + 1;
		return count+1; // +1 для scorers container
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	// 39 - scorers container, 18 - разделитель группы, 27 - общая статистика, 28 - дополнительная статистика
	@Override
	public int getViewType(int position) {
		// Layout with 3 general items: 0 is scorers, 1 is a delimiter, 2..4 are general (27), 5 is
		// a delimiter and 6 onward are extra (28). Position 1 is a delimiter even with no general
		// items, because it then heads the extra group and every later row is 28.
		return position == 0 ?  39 
				: position == 1 || position == generalStatisticsCount + 2 && generalStatisticsCount > 0 ? 18 
				: generalStatisticsCount > 0 && position < generalStatisticsCount + 2 ? 27 : 28;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Takes the already shifted position, so 0 is the first delimiter row. That row heads the
	 * general group only when the group exists; otherwise any delimiter heads the extra group.
	 */
	private int getDelimType(int position) {
			return position == 0 && generalStatisticsCount != 0 ? DELIM_GENERAL : DELIM_EXTRA;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getViewType(position);
		if(convertView == null){
			// New views come from ViewFactory by view type. The scorers row never gets a
			// ViewHolder.
			convertView = (View) ViewFactory.createView(getInflater(), viewType);
		}
		
		if(viewType == 39){
			// Before setObjects has run, teamsInfo is null and the scorers row stays unfilled.
			if(teamsInfo != null){
				MatchFootballAdapter.makeScrorersContainer(getInflater(), (ViewGroup)convertView, teamsInfo);
			}
		} else {
			position = position-1; //смещение на 1, так как индекс 0 используется для scorers_container
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.team1value = (TextView) convertView
						.findViewById(R.id.team1value);
				holder.valueName = (TextView) convertView
						.findViewById(R.id.newsbloc_title);
				holder.team2value = (TextView) convertView
						.findViewById(R.id.team2value);

				convertView.setTag(holder);
			}
			if (viewType == 18) {
				if (getDelimType(position) == DELIM_GENERAL) {
					holder.valueName
							.setText(R.string.match_page_statistics_delim_general);
				} else {
					holder.valueName
							.setText(R.string.match_page_statistics_delim_extra);
				}
			} else if (viewType == 27) {
				// After the shift the general delimiter sits at 0, so shifted position 1 is list
				// index 0.
				MatchGeneralStatistics item = generalStatistics.get(position - 1);
				holder.team1value.setText(String.valueOf(item.getTeam1value()));
				holder.team2value.setText(String.valueOf(item.getTeam2value()));
				holder.valueName.setText(item.getValueName());
			} else {
				// Shifted index of the first extra item. With 3 general items the extra delimiter
				// is at shifted 4 and the first extra item is at 5, so the offset is 5. With no
				// general items the delimiter is at 0 and the offset is 1.
				int offset = generalStatisticsCount == 0 ? 1 : generalStatisticsCount + 2;
				MatchExtraStatistics item = extraStatistics.get(position - offset);
				// Extra rows show a single value in the team 1 field; team2value is not touched.
				holder.valueName.setText(item.getTitle());
				holder.team1value.setText(item.getValue());
			}
		}
		return convertView;
	}

	private static class ViewHolder {
		public TextView valueName;
		public TextView team1value;
		public TextView team2value;
	}
}
