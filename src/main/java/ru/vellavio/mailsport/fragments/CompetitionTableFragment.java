/*
 * Shows a competition's standings inside CompetitionPage, with season and stage selectors above
 * the list. The host activity must be a CompetitionPage, which gets this fragment as its table
 * data receiver in onCreate and loses it in onDestroy. Each onDataReceived call loads the groups
 * into the adapter, sets the title, and rebuilds name and id arrays for all seasons and for the
 * stages of the current season. A choice in either selector hands the matching season competition
 * id or stage id to the activity's change method.
 */
package ru.vellavio.mailsport.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import ru.vellavio.mailsport.CompetitionPage;
import ru.vellavio.mailsport.CompetitionPage.CompetitionTableDataReceived;
import ru.vellavio.mailsport.adapters.CompetitionTableAdapter;
import ru.vellavio.mailsport.beans.CompetTableBean;
import ru.vellavio.mailsport.beans.CompetTableSeason;
import ru.vellavio.mailsport.beans.CompetTableStage;
import ru.vellavio.mailsport.beans.RubricSport;
import ru.vellavio.mailsport.beans.RubricSport.Type;
import ru.vellavio.mailsport.fragments.ChooserDialog.OnDialogResultListener;
import ru.pelraro.contentapps.engine.managers.NetworkReachableChecker;
import ru.pelraro.mailnews.St;
import ru.pelraro.sport.R;

/**
 * Fragment to show table on competition page.
 */
public class CompetitionTableFragment extends Fragment implements
		CompetitionTableDataReceived, OnClickListener {
	/**
	 * Decides both the header layout and the adapter's mode; it is saved so a recreated fragment
	 * without arguments keeps it.
	 */
	private RubricSport.Type type;
	private ListView list;
	private TextView title;
	private TextView seasonSelectorTitle;
	private TextView stageSelectorTitle;
	private String[] seasons;
	private String[] stages;
	/**
	 * seasonsId holds each season's competition id, so choosing a season switches by competition;
	 * stagesId pairs with stages index for index.
	 */
	private long[] seasonsId;
	private long[] stagesId;
	View noConnectView;
	private CompetitionTableAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		// Arguments first, then saved state, then football as the default.
		if (args != null && args.containsKey("type")) {
			type = (Type) args.getSerializable("type");
		} else if (savedInstanceState != null
				&& savedInstanceState
						.containsKey("type")) {
			type = (Type) savedInstanceState
					.getSerializable("type");
		} else {
			type = Type.FOOTBALL;
		}

		((CompetitionPage) getActivity())
				.setOnCompetitionTableDataReceived(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("type", type);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.competition_table_fragment,
				container, false);

		((TextView) root.findViewById(R.id.top_selector)).setText("Сезон");

		list = (ListView) root.findViewById(R.id.list);

		View header;
		// Football gets its own column header; every other type, not only hockey, uses the hockey
		// header.
		if (type == Type.FOOTBALL) {
			header = inflater.inflate(R.layout.competition_table_header_football, null);
		}else{
			header = inflater.inflate(R.layout.competition_table_header_hockey, null);
		}

		// The header is added before setAdapter, which older Android versions require. Passing
		// false keeps the header row from being selectable or clickable.
		list.addHeaderView(header, null, false);

		adapter = new CompetitionTableAdapter(getActivity(), type);
		list.setAdapter(adapter);

		title = (TextView) root.findViewById(R.id.title);
		seasonSelectorTitle = (TextView) root.findViewById(R.id.season_text);
		stageSelectorTitle = (TextView) root.findViewById(R.id.selector_stage);
		root.findViewById(R.id.selector_season).setOnClickListener(this);
		root.findViewById(R.id.selector_stage).setOnClickListener(this);

		noConnectView = root.findViewById(R.id.no_connect);

		return root;
	}

	@Override
	public void onDataReceived(CompetTableBean data) {
		// The no-connection view is the empty view only while offline; when online, an empty table
		// shows nothing.
		list.setEmptyView(NetworkReachableChecker.INSTANCE.isReachable() ? null
				: noConnectView);
		if (data == null) {
			adapter.setObjects(null);
			return;
		}

		adapter.setObjects(data.getGroups());
		title.setText(data.getName());

		CompetTableSeason season;
		int size = data.getSeasons().size();
		seasons = new String[size];
		seasonsId = new long[size];
		long compId = data.getCompetitionId();
		// Every season is listed, but stages are read only from seasons whose competition id
		// equals the data's. There is no break, so if two seasons matched, the later one's stages
		// would replace the earlier one's.
		for (int i = 0; i < size; i++) {
			season = data.getSeasons().get(i);
			if (compId == season.getCompetitionId()) {
				seasonSelectorTitle.setText(season.getName());
				int sizeStage = season.getStages().size();
				CompetTableStage stage;
				stages = new String[sizeStage];
				stagesId = new long[sizeStage];
				long stageId = data.getStageId();
				for (int j = 0; j < sizeStage; j++) {
					stage = season.getStages().get(j);
					if (stageId == stage.getStageId()) {
						stageSelectorTitle.setText(stage.getName());
					}
					stages[j] = stage.getName();
					stagesId[j] = stage.getStageId();
				}
			}
			// Season names are written for every index, matching or not. For example, with seasons
			// A and B where B matches, seasons becomes A, B and the season title shows B.
			seasons[i] = season.getName();
			seasonsId[i] = season.getCompetitionId();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		((CompetitionPage) getActivity())
				.setOnCompetitionTableDataReceived(null);
		adapter.onDestroy();
	}

	private OnDialogResultListener seasonDialogListener = new OnDialogResultListener() {
		@Override
		public void onDialogResult(int index) {
			// The range check covers negative and too-large indexes before the title changes. The
			// id at that index then goes to the activity to reload the table for that season.
			if (index < seasons.length && index >= 0) {
				seasonSelectorTitle.setText(seasons[index]);
			}
			((CompetitionPage) getActivity())
					.changeTableStageByCompetition(seasonsId[index]);
		}
	};

	private OnDialogResultListener stageDialogListener = new OnDialogResultListener() {
		@Override
		public void onDialogResult(int index) {
			// Same guard for stages; the selected stage id is passed on to reload the table for
			// that stage.
			if (index < stages.length && index >= 0) {
				stageSelectorTitle.setText(stages[index]);
			}
			((CompetitionPage) getActivity())
					.changeTableStageByStage(stagesId[index]);
		}
	};

	private void showSelectDialog(boolean seasonSelector) {
		ChooserDialog dialog;

		// A chooser opens only when there is more than one option. Otherwise the tap does nothing
		// when online and shows a no-connection toast when offline.
		if (seasons != null && seasonSelector && seasons.length > 1) {
			dialog = ChooserDialog.newInstance("Выбор сезона", seasons);
			dialog.setOnDialogResultListener(seasonDialogListener);
			dialog.show(getFragmentManager(), "ChooserDialog");
		} else if (stages != null && !seasonSelector && stages.length > 1) {
			dialog = ChooserDialog.newInstance("Выбор этапа", stages);
			dialog.setOnDialogResultListener(stageDialogListener);
			dialog.show(getFragmentManager(), "ChooserDialog");
		} else if (!NetworkReachableChecker.INSTANCE.isReachable()) {
			St.toast(getActivity(), getString(R.string.no_connect));
		}
	}

	@Override
	public void onClick(View v) {
		// The season selector opens the season chooser and the stage selector opens the stage
		// chooser; any other view id is ignored.
		switch (v.getId()) {
		case R.id.selector_season:
			showSelectDialog(true);
			break;
		case R.id.selector_stage:
			showSelectDialog(false);
			break;
		}
	}

}
