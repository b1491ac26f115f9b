/*
 * Lets the user pick which top-level rubrics the widget shows, as a list of checkboxes. Rubrics
 * are loaded asynchronously through AppWidgetData and only the top-level ones are kept. Each
 * entry's visible flag is then set from the comma-separated id list stored in WidgetSettings,
 * where "-" means all. The adapter reads m_rubrics directly, and checkbox taps write into each
 * entry's visible flag, so that list is the only selection state. On pause the checked ids are
 * joined, saved back and the widgets are updated.
 */
package ru.pelraro.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.pelraro.ctrl.CustomProgress;
import ru.pelraro.widget.AppWidgetData;
import ru.pelraro.widget.AppWidgetData.OnDataLoad;
import ru.pelraro.widget.AppWidgetData.RubricEntry;
import ru.pelraro.widget.R;
import ru.pelraro.widget.WidgetSettings;

public class SelectRubricsActivity extends BaseFlurryFragmentActivity {
	static public final String EXTRA_MODE = "mode"; 
	static public final int MODE_WIDGET_RUBRICS = 1; // for widget rubrics selection
	/**
	 * Only MODE_WIDGET_RUBRICS reads the stored selection and saves it back on pause.
	 */
	int m_mode;
	
	ListView m_list;
	RubricAdapter m_adapt;
	ArrayList<RubricEntry> m_rubrics;
        
	boolean m_selectSubrubrics = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.select_rubric_activity);
		m_mode = MODE_WIDGET_RUBRICS;
		try {
			// Starting with an empty list lets the adapter report zero rows, and onPause skips
			// saving, until a load succeeds.
			m_rubrics = new ArrayList<RubricEntry>();
			m_mode = getIntent().getIntExtra(EXTRA_MODE, MODE_WIDGET_RUBRICS);
		}catch(Throwable t) {
			t.printStackTrace();
			finish();
		}
		m_list = (ListView) findViewById(R.id.list);
		m_adapt = new RubricAdapter();
		m_list.setAdapter(m_adapt); 

		loadRubrics();

	}

	/**
	 * Keeps entries whose parentId is 0 or negative and returns them in a new list. For example,
	 * parentIds 0, 5, -1 keep the first and third.
	 */
	ArrayList<RubricEntry> getTopRubrics(ArrayList<RubricEntry> rubrics) {
		ArrayList<RubricEntry> ret = new ArrayList<RubricEntry>();
		for (RubricEntry r: rubrics) {
			if (r.parentId<1) ret.add(r);
		}
		return ret;
	}
	
	void loadRubrics() { 
		// load rubrics, keeping only top-level ones
		final CustomProgress progress = new CustomProgress(this);
		progress.show();
		OnDataLoad dl = new OnDataLoad() {
			@Override
			public void onDataLoad(int which, boolean success, Object data) {
				// The progress is dismissed whether or not the load succeeded; on failure the list
				// stays empty.
				progress.dismiss();
				if (success) {
					m_rubrics = (ArrayList<RubricEntry>)data;
	                m_rubrics = getTopRubrics(m_rubrics);
	                
	                // The visible flags must be set before the adapter is notified, so rows draw
	                // with their checked state.
	                makeSelection();
	                m_adapt.notifyDataSetChanged();
				}
			}
		};
		AppWidgetData.INSTANCE.loadRubrics(dl);
	}

	/**
	 * With the stored value "-", every rubric is checked. Otherwise each rubric is checked exactly
	 * when its id appears in the parsed id list.
	 */
	public void makeSelection() {
		String sel = "";
		boolean allEnabled = false;
        if (m_mode == MODE_WIDGET_RUBRICS) {
        	sel = WidgetSettings.INSTANCE.widgetRubricsList;
        	allEnabled = "-".equals(sel);
        }
        ArrayList<Long> ar = new ArrayList<Long>();
        if (!allEnabled) {
        	ar = WidgetSettings.getIdsFromString(sel);
        }
        for (RubricEntry r : m_rubrics) {
        	if (allEnabled) {
        		r.visible = true;
        		continue;
        	}
        	if (WidgetSettings.hasLongValue(r.id, ar)) r.visible = true;
        	else 	r.visible = false;
        }
	}

	/**
	 * Joins the ids of checked rubrics in list order, e.g. checked ids 3 and 7 give "3,7". None
	 * checked gives "", and all checked gives the full list rather than "-".
	 */
	public String getSelectedIds() {
		String s = "";
		for (RubricEntry r : m_rubrics) {
			if (r.visible) {
				if (s.length()>0) s+= ",";
				s += r.id;
			}
		}
		return s;
	}
	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPause() {
		// The selection is saved when the screen pauses, so before the screen under it resumes,
		// if rubrics were loaded, and then the widgets are updated.
		if (m_mode == MODE_WIDGET_RUBRICS && m_rubrics != null && !m_rubrics.isEmpty()) {
			WidgetSettings.INSTANCE.setWidgetRubricsList(getSelectedIds());
			WidgetSettings.updateWidgets(this);
		}
		super.onPause();
	}
	
	class RubricAdapter extends BaseAdapter implements OnCheckedChangeListener {
		
		@Override
		public int getCount() {
			return m_rubrics.size();
		}

		@Override
		public Object getItem(int pos) {
			return m_rubrics.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return m_rubrics.get(pos).id;
		}
		
		@Override
		public View getView(int pos, View v, ViewGroup vg) {
			if (v  ==null)v = (View) getLayoutInflater().inflate(R.layout.rubric_item, null);
			
			RubricEntry r = m_rubrics.get(pos);
			// After getTopRubrics only a negative parentId can reach the branch that adds the
			// leading space.
			String s = (r.parentId==0)? "" : " ";
			((TextView) v.findViewById(R.id.name)).setText(s + r.name);
			CheckBox ch = (CheckBox)v.findViewById(R.id.checkbox);
			// The tag carries the rubric id as a boxed Long, which onCheckedChanged reads back.
			ch.setTag(r.id);
			// The listener is removed while the box is set from the model, so only user taps reach
			// onCheckedChanged.
			ch.setOnCheckedChangeListener(null);
			ch.setChecked(r.visible);
			ch.setOnCheckedChangeListener(this);
			
			return v;
		}

		/**
		 * Linear search over m_rubrics; returns null when no entry has the id.
		 */
		RubricEntry getRubricById(long id) {
			for (RubricEntry e :m_rubrics) {
				if (e.id == id) return e;
			}
			return null;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			long id = (Long)buttonView.getTag();
			RubricEntry r= getRubricById(id);
			r.visible = isChecked;
		}
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK allows starting this screen from a Context that is not an activity.
	 */
	public static void run(Context c, int mode) {
		c.startActivity(new Intent(c, SelectRubricsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(EXTRA_MODE, mode));
	}
	
}
