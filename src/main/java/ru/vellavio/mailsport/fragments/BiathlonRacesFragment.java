/*
 * Shows the biathlon races for one competition id in a pull-to-refresh list, and opens a match
 * page when a race row is tapped. The id comes from the fragment arguments set by newInstance, or
 * else from saved state. onActivityCreated builds the adapter, fills it and registers the fragment
 * with RefreshLoadHelpers.COMPETITION under that id. A network load runs through
 * BiathlonRacesLoader from onRefresh, and onNewsRefresh reloads the adapter when a load succeeds.
 * The doNotLoad flag links onNewsRefresh and onLastItemVisible: once a refresh has succeeded,
 * reaching the end of the list no longer starts a load by itself.
 */
package ru.vellavio.mailsport.fragments;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import ru.vellavio.mailsport.MatchPage;
import ru.vellavio.mailsport.adapters.BiathlonRaceAdapter;
import ru.vellavio.mailsport.beans.RubricSport;
import ru.vellavio.mailsport.loaders.BiathlonRacesLoader;
import ru.vellavio.mailsport.managers.RefreshLoadHelpers;
import ru.vellavio.mailsport.utils.ViewFactory;
import ru.pelraro.contentapps.engine.fragment.PullToRefreshBaseFragment;

public class BiathlonRacesFragment extends PullToRefreshBaseFragment {
	
	public static final String ID = "id";
	
	private long id;
	
	private DataSetObserver onUpdate;
	
	private BiathlonRaceAdapter adapter;
	
	/**
	 * Set after the first successful refresh and cleared only in onCreate; it blocks the automatic
	 * load in onLastItemVisible.
	 */
	private boolean doNotLoad;

	public static BiathlonRacesFragment newInstance(long id) {
		BiathlonRacesFragment fragment = new BiathlonRacesFragment();
		Bundle args = new Bundle();
		args.putLong(ID, id);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		// Falls back to 0 when neither the arguments nor the saved state hold an id.
		id = 0;
		if(args != null && args.containsKey(ID)) {
			id = args.getLong(ID);
		}
		else
		if(savedInstanceState != null && savedInstanceState.containsKey(ID)) {
			id = savedInstanceState.getLong(ID);
		}
		
		showFooter(false);
		
		// Keeps the scroll position across adapter changes until onNewsRefresh removes this
		// observer after a successful refresh.
		onUpdate = new DataSetObserver() {
			@Override
			public void onChanged() {
				restoreListViewPosition();
			}
		};
		
		doNotLoad = false;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putLong(ID, id);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		getRefreshableListView().addHeaderView(ViewFactory.createView(LayoutInflater.from(getActivity()), 37));
		
        adapter = new BiathlonRaceAdapter(getActivity(), id);
        
        setAdapter(adapter);
        adapter.registerDataSetObserver(onUpdate);
        adapter.update();
		
		RefreshLoadHelpers.COMPETITION.addObserver(id, this);
		
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long agendaId) {
				// Rows that report no valid id open nothing.
				if (agendaId == AdapterView.INVALID_ROW_ID) return;
				Intent intent = new Intent(getActivity().getApplicationContext(), MatchPage.class);
				intent.putExtra("matchId", agendaId );
				intent.putExtra("sportType", RubricSport.Type.BIATHLON);
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		adapter.close();
	}
	
	@Override
	public void onRefresh() {
		// While COMPETITION reports this id as captured, the pull gesture is ended without
		// starting another load.
		if (!RefreshLoadHelpers.COMPETITION.isCaptured(id)) {
		    new BiathlonRacesLoader(id).execute();
		} else {
			cancelRefresh();
		}
	}

	@Override
	public void onLastItemVisible() {
		// Loads by itself only while the adapter holds exactly one row, nothing is updating or
		// captured for this id, and no refresh has succeeded yet.
		if(!doNotLoad && adapter != null && adapter.getCount() == 1 && !RefreshLoadHelpers.COMPETITION.isCaptured(id) && !adapter.isUpdating())
			onRefresh();
	}
	
	@Override
	public void onNewsRefresh(boolean refreshStart, int resultCode) {
		super.onNewsRefresh(refreshStart, resultCode);
		
		// A finished refresh (refreshStart false) with result code 0 counts as success.
		if(!refreshStart && resultCode == 0) {
			try {
				// Unregistering an observer that is not registered throws, as happens on a second
				// success, so the exception is swallowed.
				adapter.unregisterDataSetObserver(onUpdate);
			} catch (Exception e) {}
			
			adapter.update();
			
			doNotLoad = true;
		}
	}
	
	@Override
	public String getPrefix() {
		// For example, a mode of 2 and an id of 15 give the prefix "2brace15".
		return String.valueOf(getMode()).concat("brace").concat(String.valueOf(id));
	}
	
}
