/*
 * Shows the personal feed built from the rubrics chosen in PrefManager, loading older news page by
 * page as the list end comes into view. Two counters track how many news the cursor holds and how
 * many the last request should yield. When a load returns fewer, paging stops until a refresh or
 * rubric change resets them through onMyFeedSetRubrics. Load and refresh results are posted to the
 * list view's thread before the cursor is rebuilt, and the counters survive recreation inside the
 * saved-state bundle.
 */
package ru.vellavio.mailsport.fragments;

import android.os.Bundle;

import ru.vellavio.mailsport.adapters.MyFeedAdapter;
import ru.vellavio.mailsport.beans.RubricSport;
import ru.vellavio.mailsport.loaders.MyFeedLoader;
import ru.vellavio.mailsport.managers.PrefManager;
import ru.vellavio.mailsport.managers.RefreshLoadHelpers;
import ru.pelraro.contentapps.engine.managers.NetworkReachableChecker;
import ru.pelraro.contentapps.engine.managers.PrefManagerBase;
import ru.pelraro.contentapps.engine.managers.UpdateManager;

public class MyFeed extends RubricBaseFragment
	implements PrefManagerBase.OnMyFeedSetRubricsListener {
	
	private MyFeedAdapter adapter;
	private static final String CURRENT_NEWS_NUMBER = "-2currentNewsNumber";
	private static final String EXPECTED_NEWS_NUMBER = "-2expectedNewsNumber";

	/**
	 * Number of news in the cursor after the last load; 0 means the first page has not been
	 * loaded.
	 */
	private int currentNewsNumber;
	private int expectedNewsNumber;
	private boolean paused;
	/**
	 * Set when a load returned fewer news than expected; blocks further paging.
	 */
	private boolean doNotLoad;

	public static MyFeed newInstance(RubricSport sport, int mode, Bundle state) {
		MyFeed f = new MyFeed();
		Bundle args = new Bundle();
		args.putSerializable("parentRubric", sport);
		args.putBundle("savedState", state);
		args.putInt("mode", mode);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final Bundle state = getSavedState();
		// Both keys must be present; otherwise counting starts from 0.
		if (state != null && state.containsKey(CURRENT_NEWS_NUMBER) && state.containsKey(EXPECTED_NEWS_NUMBER)) {
			currentNewsNumber = state.getInt(CURRENT_NEWS_NUMBER);
			expectedNewsNumber = state.getInt(EXPECTED_NEWS_NUMBER);
		} else {
			currentNewsNumber = 0;
			expectedNewsNumber = 0;
		}
		doNotLoad = false;
		adapter = new MyFeedAdapter(getActivity());
		PrefManager pm = PrefManager.getInstance();
		adapter.initCursor(pm.getMyFeedRubrics(), currentNewsNumber);
		setAdapter(adapter);

		pm.setOnMyFeedSetRubricsListener(this);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		final Bundle state = getSavedState();
		if (state != null) {
			// Counters go into the fragment's own saved-state bundle rather than outState.
			state.putInt(CURRENT_NEWS_NUMBER, currentNewsNumber);
			state.putInt(EXPECTED_NEWS_NUMBER, expectedNewsNumber);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		this.paused=true;
	}

	@Override
	public void onResume() {
		super.onResume();
		if(paused) {
			this.paused=false;
			adapter.refreshInformers();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		adapter.close();
	}

	@Override
	public void onLastItemVisible() {
		if(!RefreshLoadHelpers.NEWS.isCaptured(-2L)){
			if (!doNotLoad) {
				final int newsCount = adapter.getNewsCount();
				// An empty feed pages back from now; otherwise it pages from the oldest loaded
				// news' date.
				final long date = newsCount == 0 ? System.currentTimeMillis() : adapter.getLastNewsPubDate();
				// e.g. with 0 loaded and a loading count of 20, expected becomes 19.
				expectedNewsNumber = currentNewsNumber + PrefManager.getInstance().getLoadingCount() - 1;
				(new MyFeedLoader(PrefManager.getInstance().getMyFeedRubrics().keySet(), currentNewsNumber == 0, date, 0L,
						PrefManager.getInstance().getLoadingCount())).execute();
				// Only the first page records a new update time under this fragment's prefix.
				if (currentNewsNumber == 0) {
					UpdateManager.INSTANCE.setUpdateTime(getPrefix());
					setLastUpdateTime();
				}
			}
		}
	}

	@Override
	public void onRubricChange() {
	}
	
	@Override
	public void onRefresh() {
		// The pull gesture is always cancelled. A refresh here resets the counters and the cursor,
		// but only when key -2 is not captured and the network is reachable.
		this.cancelRefresh();
		if (!RefreshLoadHelpers.NEWS.isCaptured(-2L)) {
			if (NetworkReachableChecker.INSTANCE.isReachable()) {
				doNotLoad = false;
				onMyFeedSetRubrics();
			}
		}
	}

	public void onNewsLoadPost(boolean state, int code)  {
		super.onNewsLoad(state, code);
		if(!state){
			if (code!=-1) {
				// e.g. with expected 19, if the cursor then holds 12 news, current becomes 12 and
				// paging stops.
				adapter.initCursor(PrefManager.getInstance().getMyFeedRubrics(), expectedNewsNumber);
				currentNewsNumber = adapter.getNewsCount();
				if(currentNewsNumber < expectedNewsNumber) {
					doNotLoad = true;
				} 
			}	
		}
	}
	
	@Override
	public void onNewsLoad(final boolean state, final int code) {
		pullRefreshList.post(new Runnable() {
			
			@Override
			public void run() {
				onNewsLoadPost(state, code);
				
			}
		});
	}
	
	public void onNewsRefreshPost(boolean state,int code) {
		super.onNewsRefresh(state, code);
		// A refresh result is then handled as a load, posted once more.
		onNewsLoad(state, code);
	}

	@Override
	public void onNewsRefresh(final boolean state, final int code) {
		pullRefreshList.post(new Runnable() {
			
			@Override
			public void run() {
				onNewsRefreshPost(state, code);
				
			}
		});
	}

	@Override
	public void onMyFeedSetRubrics() {
		currentNewsNumber = 0;
		expectedNewsNumber = 0;
		doNotLoad = false;
		setListViewToStartPosition();
		adapter.initCursor(PrefManager.getInstance().getMyFeedRubrics(), currentNewsNumber);
	}
	
	@Override
	public String getPrefix() {
		return String.valueOf(getMode()) + String.valueOf(getCurrentRubricId());
	}

}
