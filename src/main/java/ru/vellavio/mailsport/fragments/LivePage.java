/*
 * Shows live results for one sport, chosen by page, with pull-to-refresh and no paging. Biathlon
 * uses LivePageBiathlonListAdapter, while football and hockey share
 * LivePageFootballHockeyListAdapter. A refresh runs InformerLoader unless RefreshLoadHelpers.LIVE
 * reports this page as captured. Results arrive in onNewsRefresh, which posts them through the
 * list view before the adapter is updated. A DataSetObserver restores the scroll position on
 * adapter changes until the first successful refresh unregisters it.
 */
package ru.vellavio.mailsport.fragments;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import ru.vellavio.mailsport.MatchPage;
import ru.vellavio.mailsport.adapters.LivePageBiathlonListAdapter;
import ru.vellavio.mailsport.adapters.LivePageFootballHockeyListAdapter;
import ru.vellavio.mailsport.adapters.LivePageListAdapter;
import ru.vellavio.mailsport.beans.RubricSport;
import ru.vellavio.mailsport.loaders.InformerLoader;
import ru.vellavio.mailsport.managers.RefreshLoadHelpers;
import ru.pelraro.contentapps.engine.fragment.PullToRefreshBaseFragment;

public class LivePage extends PullToRefreshBaseFragment {

	public static final int PAGE_FOOTBALL = 0;
	public static final int PAGE_HOCKEY = 1;
	public static final int PAGE_BIATHLON = 2;
	/**
	 * The same key is used in the arguments and in the saved state.
	 */
	private static final String PAGE = "page";

	public static LivePage newInstance(int page, int mode, Bundle savedState) {
		LivePage retFragment = new LivePage();

		Bundle fragmentArgs = new Bundle();
		fragmentArgs.putBundle("savedState", savedState);
		fragmentArgs.putInt("mode", mode);
		fragmentArgs.putInt(PAGE, page);

		retFragment.setArguments(fragmentArgs);
		return retFragment;
	}

	private DataSetObserver onUpdate;
	private LivePageListAdapter<?> adapter;
	private int page;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The page comes from the arguments first, then the saved state, then defaults to
		// football. An argument value of -1 falls through to the saved state.
		page = -1;
		Bundle args = getArguments();
		if (args != null && args.containsKey(PAGE)) {
			page = args.getInt(PAGE);
		}
		if (page == -1) {
			if (savedInstanceState != null && savedInstanceState.containsKey(PAGE)) {
				page = savedInstanceState.getInt(PAGE);
			} else {
				page = PAGE_FOOTBALL;
			}
		}
		// The footer is hidden because reaching the end of a live page never starts a load.
		this.showFooter(false);

		onUpdate = new DataSetObserver() {
			@Override
			public void onChanged() {
				// Each data change restores the list's scroll position for as long as this
				// observer stays registered.
				restoreListViewPosition();
			}

		};
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the page number is written to the saved state.
		outState.putInt(PAGE, page);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (page == PAGE_BIATHLON) {
			adapter = new LivePageBiathlonListAdapter(this.getActivity(), page);
		} else {
			adapter = new LivePageFootballHockeyListAdapter(this.getActivity(), page);
		}
		setAdapter(adapter);
		// Errors from registering the observer are ignored, so the adapter still updates below.
		try {
			adapter.registerDataSetObserver(onUpdate);
		} catch (Exception ignored) {
		}
		adapter.update();
		// The page number is the key, so each sport is tracked separately in
		// RefreshLoadHelpers.LIVE and in the isCaptured check in onRefresh.
		RefreshLoadHelpers.LIVE.addObserver((long) page, this);

		setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity().getApplicationContext(), MatchPage.class);
				intent.putExtra("matchId", id);
				// The sport type comes from the page through getRubricType.
				intent.putExtra("sportType", getRubricType(page));
				getActivity().startActivity(intent);

			}
		});

	}

	private RubricSport.Type getRubricType(int page) {
		RubricSport.Type retType;
		switch (page) {
			case PAGE_FOOTBALL: {
				retType = RubricSport.Type.FOOTBALL;
				break;
			}
			case PAGE_HOCKEY: {
				retType = RubricSport.Type.HOCKEY;
				break;
			}
			// Any page other than 0 or 1 maps to BIATHLON, e.g. 2, or an unexpected 5.
			default: {
				retType = RubricSport.Type.BIATHLON;
				break;
			}
		}
		return retType;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		adapter.close();
	}

	@Override
	public void onRefresh() {
		if (RefreshLoadHelpers.LIVE.isCaptured((long) page)) {
			this.cancelRefresh();
		} else {
			new InformerLoader().execute();
		}
	}

	/**
	 * Left empty, so scrolling to the last row starts no load.
	 */
	@Override
	public void onLastItemVisible() {
	}

	public void onNewsRefresh(final boolean start, final int result) {
		// Posting through the list view runs the adapter update on the UI thread, whichever thread
		// reported the result.
		pullRefreshList.post(new Runnable() {

			@Override
			public void run() {
				onNewsRefreshPost(start, result);
			}
		});
	}

	public void onNewsRefreshPost(boolean start, int result) {
		super.onNewsRefresh(start, result);
		if (!start && result == 0) {
			try {
				// After the first successful refresh the observer is removed, so later updates no
				// longer restore the scroll position; errors from unregistering are ignored.
				adapter.unregisterDataSetObserver(onUpdate);
			} catch (Exception ignored) {
			}
			adapter.update();
		}

	}

	@Override
	public String getPrefix() {
		// Mode followed by page as text, so mode 1 on the biathlon page gives "12".
		return String.valueOf(getMode()).concat(String.valueOf(page));
	}
}
