/*
 * Shows biathlon overall standings supplied through setObjects, followed by one extra trailing row
 * whose type depends on whether any entries exist. No row accepts taps. The personal flag decides
 * whether each row shows the sportsman name. When the flag is false, that column is hidden and
 * only place, country and rating appear.
 */
package ru.vellavio.mailsport.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ru.vellavio.mailsport.beans.BiathlonOverallData;
import ru.vellavio.mailsport.utils.ViewFactory;
import ru.pelraro.sport.R;

public class BiathlonTotalScoreAdapter extends OptimizedBaseAdapter {
	
	private LayoutInflater inflater;
	private List<BiathlonOverallData> data;
	/**
	 * True shows the sportsman name. False hides that view with GONE, so it takes no space in the
	 * row.
	 */
	private boolean personal;
	
	public BiathlonTotalScoreAdapter(Context context) {
		super(context);
		this.inflater = LayoutInflater.from(context);
	}

	public void setObjects(List<BiathlonOverallData> data, boolean personal) {
		this.data = data;
		this.personal = personal;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// One trailing row is always added after the entries.
		return (data == null ? 0 : data.size() ) + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getViewType(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = ViewFactory.createView(inflater, viewType);
			holder = new ViewHolder();
			holder.num = (TextView) convertView.findViewById(R.id.num);
			holder.country = (TextView) convertView.findViewById(R.id.country);
			holder.result = (TextView) convertView.findViewById(R.id.result);
			holder.sportsman = (TextView) convertView.findViewById(R.id.sportsman);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Only type 34 rows are bound. Types 40 and 14 are the trailing row, which has no entry in
		// data.
		if (viewType != 40 && viewType != 14) {
			BiathlonOverallData item = data.get(position);
			if (personal) {
				// Visibility is set on every bind because a recycled view may still carry the
				// setting from an earlier row.
				holder.sportsman.setVisibility(View.VISIBLE);
				holder.sportsman.setText(item.getPlayer());
			} else {
				holder.sportsman.setVisibility(View.GONE);
			}
			holder.num.setText(String.valueOf(item.getPlace()));
			holder.country.setText(item.getCountry());
			holder.result.setText(item.getRating());
		}
		
		return convertView;
	}
	
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	/**
	 * Example: with no data, getCount is 1 and position 0 is the last row, giving 40. With two
	 * entries, positions 0 and 1 give 34 and position 2 gives 14.
	 */
	@Override
	public int getViewType(int position) {
		// последняя строка: 40 если список пуст, иначе 14; остальные строки - 34
		return position == getCount() - 1 ?  ( position == 0 ? 40 : 14) : 34;
	}
	
	private static class ViewHolder {
		public TextView num;
		public TextView country;
		public TextView result;
		public TextView sportsman;
	}

}
