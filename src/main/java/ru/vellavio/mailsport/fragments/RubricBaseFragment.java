/*
 * Adds a subrubric filter on top of the engine's pull-to-refresh fragment. currentRubricIndex is
 * -1 for the parent rubric, otherwise an index into its subrubrics; it is saved into the base's
 * saved-state bundle under a prefixed key and read back in onCreate, defaulting to -1. onResume
 * reapplies the index, which moves the news observer to the selected rubric id and calls
 * onRubricChange, and then restores the list position. A selector, shown only when the parent has
 * subrubrics, opens a ChooserDialog whose choice comes back through onDialogResult.
 */
package ru.vellavio.mailsport.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.HashMap;

import ru.vellavio.mailsport.Article;
import ru.vellavio.mailsport.interfaces.OnRubricChangeListener;
import ru.vellavio.mailsport.managers.RefreshLoadHelpers;
import ru.vellavio.mailsport.utils.Converters;
import ru.pelraro.contentapps.engine.beans.Rubric;
import ru.pelraro.contentapps.engine.fragment.PullToRefreshBaseFragment;
import ru.pelraro.sport.R;

public abstract class RubricBaseFragment extends PullToRefreshBaseFragment implements ChooserDialog.OnDialogResultListener, OnRubricChangeListener {

	private static final String CURRENT_RUBRIC_INDEX = "currentRubricIndex";
	private TextView rubricSelector;
	private String[] filterRubricsTitles;

	private int currentRubricIndex;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		getSavedState().putInt(getPrefix() + CURRENT_RUBRIC_INDEX, currentRubricIndex);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentRubricIndex = getSavedState().getInt(getPrefix() + CURRENT_RUBRIC_INDEX, -1);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		rubricSelector = (TextView) view.findViewById(R.id.topselector_selector);

		if (getParentRubric().hasSubRubric()) {
			view.findViewById(R.id.topselector).setVisibility(View.VISIBLE);
			setRubricSelectorTitle();
			rubricSelector.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showRubricSelectionDialog();
				}
			});
		}
		setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long newsId) {
				// Rows with id 0 open nothing; any other id is passed to Article as "_id".
				if (newsId != 0) {
					Intent intent = new Intent(getActivity().getApplicationContext(), Article.class);
					intent.putExtra("_id", newsId);
					startActivity(intent);
				}

			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reapplies even an unchanged index so that the observer registration and onRubricChange
		// run again each time the fragment resumes.
		setCurrentRubricIndex(currentRubricIndex);
		restoreListViewPosition();
	}

	@Override
	protected void setParentRubric(Rubric parentRubric) {
		super.setParentRubric(parentRubric);
		// Titles are rebuilt whenever the parent changes, so the dialog always lists the current
		// parent's subrubrics.
		filterRubricsTitles = Converters.getInstanceConverters().toFilterRubricsTitles(parentRubric);
	}

	private String getCurrentRubricName() {
		return getCurrentRubric().getName();
	}

	private Rubric getCurrentRubric() {
		// Falls back to the parent when the index is -1 or the parent has no subrubrics; e.g.
		// index 2 with subrubrics selects the third subrubric.
		return (currentRubricIndex >= 0 && getParentRubric().hasSubRubric()) ? getParentRubric().getSubRubrics().get(currentRubricIndex)
				: getParentRubric();
	}

	@Override
	public void onDialogResult(int position) {
		// the first dialog entry stands for the parent rubric, index -1
		position -= 1;
		// Picking the entry already selected changes nothing, so the loads stay registered as
		// before.
		if (currentRubricIndex != position) {
			setCurrentRubricIndex(position);
		}
	}

	private void setCurrentRubricIndex(int currentRubricIndex) {
		// The rubric left no longer reports its loads here, as they are not the new rubric's.
		RefreshLoadHelpers.NEWS.removeObserver(getCurrentRubricId(), this);
		this.currentRubricIndex = currentRubricIndex;
		setRubricSelectorTitle();
		onRubricChange();
		// Runs after the index changes, so getCurrentRubricId now returns the new rubric's id.
		RefreshLoadHelpers.NEWS.addObserver(getCurrentRubricId(), this);
		setLastUpdateTime();
	}

	private void setRubricSelectorTitle() {
		if (isParentRubricSelected()) {
			rubricSelector.setText("Все подрубрики");
		} else {
			rubricSelector.setText(getCurrentRubricName());
		}
	}

	public long getCurrentRubricId() {
		return getCurrentRubric().getId();
	}

	public HashMap<Long, String> getIdsAndName() {
		return getCurrentRubric().getIdsAndName();
	}

	public boolean isParentRubricSelected() {
		return currentRubricIndex == -1;
	}

	public void showRubricSelectionDialog() {
		if (getParentRubric().hasSubRubric()) {
			ChooserDialog mChooserDialog = ChooserDialog.newInstance("Выберите подрубрику", filterRubricsTitles);
			mChooserDialog.setOnDialogResultListener(this);
			mChooserDialog.show(getFragmentManager(), "ChooserDialog");
		}
	}

}
