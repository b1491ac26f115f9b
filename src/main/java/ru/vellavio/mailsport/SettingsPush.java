/*
 * Lets the user choose which sport rubrics send push notifications. The rubric list comes back
 * from saved state or is loaded by RubricLoader from the local database in the background. A
 * SettingsPushAdapter shows the list, with buttons to check or uncheck every row. Each time the
 * screen pauses, the checked ids and the adapter's news flag are written to PrefManager, and
 * SettingsGeneral.ChangeNotificationState is started afterwards.
 */
package ru.vellavio.mailsport;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import ru.vellavio.mailsport.adapters.SettingsPushAdapter;
import ru.vellavio.mailsport.beans.RubricSport;
import ru.vellavio.mailsport.db.DatabaseManager;
import ru.vellavio.mailsport.managers.PrefManager;
import ru.vellavio.mailsport.utils.Converters;
import ru.pelraro.contentapps.engine.utils.BufferedHandler;
import ru.pelraro.contentapps.engine.utils.SafeAsyncTask;
import ru.pelraro.mailnews.St;
import ru.pelraro.sport.R;

public class SettingsPush extends Activity {

	/**
	 * Null until state is restored or RubricLoader succeeds; it is saved only when non-null.
	 */
	private ArrayList<RubricSport> rubrics;
	private SettingsPushAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null && savedInstanceState.containsKey("rubrics")) {
			// This is the same list that onSaveInstanceState stored under "rubrics".
			rubrics = (ArrayList<RubricSport>)savedInstanceState.getSerializable("rubrics");
		} else {
			new RubricLoader().execute();
		}
		
		setContentView(R.layout.settings_myfeed);
		
		((TextView)findViewById(R.id.title)).setText(R.string.settingsPush_general);
		
		ListView list = (ListView)findViewById(R.id.list);
		adapter = new SettingsPushAdapter(this);
		// The list shows restored rubrics, or starts empty until RubricLoader delivers its result.
		adapter.setObjects(rubrics);
		list.setAdapter(adapter);
		
		findViewById(R.id.selectAll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.checkAll();
			}
		});
		
		findViewById(R.id.deselectAll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.uncheckAll();
			}
		});
		
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Runs on every pause, so leaving the screen commits the current checks without a save
		// button. Only the map's keys (rubric ids) are stored.
		HashMap<Long, String> idsAndName = adapter.getCheckedIdsAndName();
		St.LongStr LS = new St.LongStr(idsAndName.keySet());
		String rubricsId = LS.toString();
		PrefManager.getInstance().setPushRubrics(rubricsId);
		
		PrefManager.getInstance().setPushEnabled(adapter.isNewsChecked());
		
		// ChangeNotificationState is started only after both preferences above have been written.
		BufferedHandler h = new BufferedHandler() {};
		new SettingsGeneral.ChangeNotificationState(this, h).execute();	
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (rubrics != null) {
			outState.putSerializable("rubrics", rubrics);
		}
	}
		
	private class RubricLoader extends SafeAsyncTask<Void, Void, Boolean>
	{
		private ArrayList<RubricSport> result;
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// This local shadows the field, which receives only the normalized list.
				ArrayList<RubricSport> result = DatabaseManager.getInstanceDatabaseManager().getRubricSport();
				this.result = Converters.getInstanceConverters().normalizeRubricsSport(result);
			}catch (Exception e) { 
				// Any database or conversion exception reports failure, and the screen then
				// closes.
				return false;
			}
			return true;
		}
		
		@Override
		protected void safeOnPostExecute(final Boolean isSuccess) {
			if (!this.isCancelled()) {
	
				// The adapter and the rubrics field are touched only on the UI thread.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() 
					{						
						if (isSuccess) {
							rubrics = result;
							adapter.setObjects(rubrics);
						} else {
							finish();
						}
						
					}
				});				
			}
		}
		
	}
}
