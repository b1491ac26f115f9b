/*
 * Lists the biathlon races of one stage, loaded from the local database by a background task,
 * followed by a single loading-indicator row. update cancels any running Loader and starts a new
 * one. When a task finishes and was not cancelled, its result replaces data and the list is
 * refreshed. The updating flag is set by update and cleared when a task posts its result, so
 * callers can poll isUpdating.
 */
package ru.vellavio.mailsport.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import ru.vellavio.mailsport.beans.BiathlonRace;
import ru.vellavio.mailsport.db.DatabaseManager;
import ru.vellavio.mailsport.utils.ViewFactory;
import ru.pelraro.contentapps.engine.utils.SafeAsyncTask;
import ru.pelraro.sport.R;

public class BiathlonRaceAdapter extends OptimizedBaseAdapter {
	
	private List<BiathlonRace> data;
	private long stageId; 
	private Loader loader;
	private boolean updating;
	
	public BiathlonRaceAdapter(Context context, long stageId) {
		super(context);
		this.stageId = stageId;
		updating = false;
	}	
	
	@Override
	public int getCount() {
		// The extra row is the indicator. Before the first load, count is 1 and the only row is
		// the indicator.
		return (data == null ? 0 : data.size() ) + 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getViewType(int position) {
		// последняя строка - индикатор загрузки (40), остальные - гонки (36)
		return position ==  getCount() - 1 ? 40 : 36;
	}

	public void update() {
		updating = true;
		// Cancelling the old task stops its result from overwriting a newer load, because
		// safeOnPostExecute drops the results of cancelled tasks.
		if (loader != null) {
			loader.cancel(true);
		}
		loader = new Loader();
		loader.execute();
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {		
		// Race rows (position < data.size()) return the race id. The indicator row has no entry in
		// data.
		if (data == null || position >= data.size()) {
			// Covers both the indicator row and the time before data is loaded.
			return AdapterView.INVALID_ROW_ID;
		}
		return data.get(position).getId();
	}
	
	public boolean isUpdating() {
		return updating;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) { 
		int vt = getViewType(position);
		ViewHolder holder; 
		if (convertView == null) { 
			convertView = ViewFactory.createView(getInflater(), vt);
			holder = new ViewHolder();
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.gender = (TextView) convertView.findViewById(R.id.gender);
			holder.race = (TextView) convertView.findViewById(R.id.race);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}		
		
		// Example: with three races, positions 0 to 2 are filled from data and position 3 is the
		// indicator, which is left unbound.
		if (vt != 40) {
			holder.race.setText(data.get(position).getName());
			holder.gender.setText(data.get(position).getGender());
			holder.date.setText(data.get(position).getDateStr());
			holder.time.setText(data.get(position).getTime());
		}		
		
		return convertView;
	}
	
	private class Loader extends SafeAsyncTask<Void, Void, List<BiathlonRace>> {

		@Override
		protected List<BiathlonRace> doInBackground(Void... arg0) {			
			List<BiathlonRace> result;
			try {
				result = DatabaseManager.getInstanceDatabaseManager().getBiathlonRaces(stageId);
			} catch (Exception e) {
				// Any database failure gives an empty list, so the adapter shows only the
				// indicator row instead of crashing the task.
				result = Collections.emptyList();
			}
			return result;
		}

		@Override
		protected void safeOnPostExecute(List<BiathlonRace> result) {
			// Cleared whether or not this task was cancelled.
			updating = false;
			if (!this.isCancelled()) {
				data = result;
				notifyDataSetChanged();
			}
		}		
	};
	
	private static class ViewHolder {
		public TextView date;
		public TextView time;
		public TextView gender;
		public TextView race;
	}
}
