/*
 * Shows a checkbox list of competitions grouped under sport rows, and records choices as a set of
 * unchecked competition ids. setObjects loads the list and the stored unchecked set from
 * PrefManager. Toggling a row updates that set through onCheckedChanged and redraws. A group row's
 * tick is derived from its children each time it is drawn rather than stored. getUnchecked hands
 * out the same set for the caller to read.
 */
package ru.vellavio.mailsport.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import ru.vellavio.mailsport.beans.InformerSettingsCompetition;
import ru.vellavio.mailsport.managers.PrefManager;
import ru.vellavio.mailsport.utils.ViewFactory;
import ru.vellavio.mailsport.widgets.SettingsItem;
import ru.pelraro.sport.R;

public class SettingsInformerAdapter extends OptimizedBaseAdapter implements CompoundButton.OnCheckedChangeListener {

	private List<InformerSettingsCompetition> data = null;
	/**
	 * Ids absent from this set count as checked, so an empty set means everything is ticked.
	 */
	private HashSet<Long> unchecked = new HashSet<Long>();
	private AbsListView.LayoutParams itemParams;

	public SettingsInformerAdapter(Context context) {
		super(context);

		// Every row is forced to full width and the settings_item_height dimension, applied in
		// getView.
		itemParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(
				R.dimen.settings_item_height));
	}

	public void setObjects(ArrayList<InformerSettingsCompetition> objects) {
		data = objects;
		unchecked = PrefManager.getInstance().getInformerIdsUnchecked();
		notifyDataSetChanged();
	}

	public HashSet<Long> getUnchecked() {
		return unchecked;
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = ViewFactory.createView(getInflater(), 5);
		}

		SettingsItem item = (SettingsItem) convertView;
		item.setLayoutParams(itemParams);

		InformerSettingsCompetition compet = data.get(position);
		item.setCheckBoxTag(compet);

		// a parent id of Long.MIN_VALUE marks a group (sport) row
		if (compet.getParentId() == Long.MIN_VALUE) {
			item.setLeftPadding(false);
			// The listener is detached while the state is set from data, so drawing a row never
			// fires onCheckedChanged and changes the set.
			item.setOnCheckedChangeListener(null);
			// A sport row is ticked if at least one of its competitions is checked.
			item.setChecked(isCheckGroup(compet.getId()));
			item.setOnCheckedChangeListener(this);
		} else {
			item.setLeftPadding(true);
			item.setOnCheckedChangeListener(null);
			item.setChecked(!unchecked.contains(compet.getId()));
			item.setOnCheckedChangeListener(this);
		}

		item.setTitle(compet.getName());

		return convertView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		InformerSettingsCompetition compet = (InformerSettingsCompetition) buttonView.getTag();

		if (compet.getParentId() == Long.MIN_VALUE) {
			// Ticking a sport row checks or unchecks all of its competitions at once.
			checkGroup(compet.getId(), isChecked);
		} else {
			if (isChecked)
				unchecked.remove(compet.getId());
			else
				unchecked.add(compet.getId());
		}

		// Redraws so group rows recompute their state from the updated children; checkGroup has
		// already redrawn once.
		notifyDataSetChanged();
	}

	public void checkAll() {
		unchecked.clear();
		notifyDataSetChanged();
	}

	public void uncheckAll() {
		// Sport-name rows are never added, so the set only ever holds competition ids.
		if (data != null) {
			for (InformerSettingsCompetition compet : data) {
				if (!compet.isSportName()) {
					unchecked.add(compet.getId());
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * True as soon as one non-sport row is not in the unchecked set; false when no list is loaded.
	 */
	public boolean hasChecked() {
		if (data != null) {
			for (InformerSettingsCompetition compet : data) {
				if (!unchecked.contains(compet.getId()) && !compet.isSportName())
					return true;
			}
		}
		return false;
	}

	/**
	 * Matches children by parent id, e.g. sport 7 affects every row whose getParentId is 7.
	 */
	private void checkGroup(long parentId, boolean isChecked) {
		if (data != null) {
			for (InformerSettingsCompetition compet : data) {
				if (compet.getParentId() == parentId && !compet.isSportName()) {
					if (isChecked)
						unchecked.remove(compet.getId());
					else
						unchecked.add(compet.getId());
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Stops at the first checked child; a sport with no children reads as unticked.
	 */
	private boolean isCheckGroup(long sportId) {
		if (data != null) {
			for (InformerSettingsCompetition compet : data) {
				if (compet.getParentId() == sportId && !unchecked.contains(compet.getId()) && !compet.isSportName())
					return true;
			}
		}
		return false;
	}

}
