/*
 * Lists the competitions of one sport type, loaded from the database by a background task, plus a
 * trailing row whose type shows whether the list is empty. update cancels a running Loader and
 * starts another. A finished task that was not cancelled replaces data and refreshes the list.
 * isUpdating reports true from the call to update until a task posts its result.
 */
package ru.vellavio.mailsport.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import ru.vellavio.mailsport.beans.Competition;
import ru.vellavio.mailsport.beans.RubricSport;
import ru.vellavio.mailsport.db.DatabaseManager;
import ru.vellavio.mailsport.utils.ViewFactory;
import ru.pelraro.contentapps.engine.utils.SafeAsyncTask;
import ru.pelraro.sport.R;

public class CompetitionListAdapter extends OptimizedBaseAdapter {
	
	private RubricSport.Type type;
	private List<Competition> data;
	private Loader loader;
	private boolean updating;
	
	public CompetitionListAdapter(Context context, RubricSport.Type type) {
		super(context);
		this.type = type;
		updating = false;
	}
	
	@Override
	public int getCount() {
		// One trailing row is always added, so count is 1 before the first load.
		return (data == null ? 0 : data.size() ) + 1;
	}

	public void update() {
		updating = true;
		if (loader != null) {
			loader.cancel(true);
		}
		loader = new Loader();
		loader.execute();
	}
	
	@Override
	public String getItem(int position) {
		// Callers must pass a competition row position, because the trailing row has no entry in
		// data.
		return data.get(position).getName();
	}

	@Override
	public long getItemId(int position) {
		// The trailing row and unloaded data report 0 instead of an id.
		return data != null && data.size() > position ? data.get(position).getCompetitionId() : 0;
	}
	
	public boolean isUpdating() {
		return updating;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) { 
		int vt = getViewType(position); 
		if(convertView == null){ 
			// The holder is created lazily below because the trailing row types never use one.
			convertView = ViewFactory.createView(getInflater(), vt);
		} 
		
		if (vt != 40 && vt != 14) {
			ViewHolder holder = (ViewHolder)convertView.getTag();
			// A recycled type 22 view already carries its holder; a new view gets one here.
			if (holder == null) {
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			}
			holder.name.setText(data.get(position).getName());
		}
		
		return convertView;
	}
	
	@Override
	public int getViewTypeCount() {
		return 3;
	}
	
	/**
	 * Example: two competitions give three rows. Positions 0 and 1 are type 22 and position 2 is
	 * type 14. With no competitions, the single row 0 is type 40.
	 */
	@Override
	public int getViewType(int position) {
		// последняя строка: 40 если список пуст, иначе 14; остальные строки - 22
		return (position ==  getCount() - 1) ? ( (position == 0) ? 40 : 14 ) : 22;
	}
	
	private static class ViewHolder {
		public TextView name;		
	}
	
	private class Loader extends SafeAsyncTask<Void, Void, List<Competition>> {

		@Override
		protected List<Competition> doInBackground(Void... arg0) {			
			List<Competition> result;
			try {
				result = DatabaseManager.getInstanceDatabaseManager().getCompetitions(type);
			} catch (Exception e) {
				// A database failure gives an empty list, which leaves only the type 40 row.
				result = Collections.emptyList();
			}
			return result;
		}

		@Override
		protected void safeOnPostExecute(List<Competition> result) {
			updating = false;
			// Results of a cancelled task are dropped so they cannot overwrite a newer load.
			if (!this.isCancelled()) {
				data = result;
				notifyDataSetChanged();
			}
		}		
	};

}
