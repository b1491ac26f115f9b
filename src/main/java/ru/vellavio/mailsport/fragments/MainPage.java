/*
 * Shows the main news list in a pull-to-refresh fragment, backed by a cursor adapter and fed by
 * NewsLoader. Refreshes are keyed by -1 in RefreshLoadHelpers.NEWS, the same key used to register
 * as observer and to build the prefix. Completion arrives in onNewsRefresh, is posted to the list
 * view's thread, and reloads the cursor and informers on success.
 */
package ru.vellavio.mailsport.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import ru.vellavio.mailsport.Article;
import ru.vellavio.mailsport.adapters.MainPageListAdapter;
import ru.vellavio.mailsport.beans.RubricSport;
import ru.vellavio.mailsport.loaders.NewsLoader;
import ru.vellavio.mailsport.managers.RefreshLoadHelpers;
import ru.pelraro.contentapps.engine.fragment.PullToRefreshBaseFragment;

public class MainPage extends PullToRefreshBaseFragment {
	
	private MainPageListAdapter adapter;
	/**
	 * Set in onPause so that onResume refreshes informers only when coming back from a pause, not
	 * on the first resume.
	 */
	private boolean paused;
	
	public static MainPage newInstance(RubricSport sport, int mode, Bundle state) {
		MainPage f = new MainPage();
		Bundle args = new Bundle();
		args.putSerializable("parentRubric", sport);
		args.putBundle("savedState", state);
		args.putInt("mode", mode);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showFooter(false);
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
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		adapter = new MainPageListAdapter(getActivity());
		adapter.initCursor();
		this.setAdapter(adapter);
		
		RefreshLoadHelpers.NEWS.addObserver((long)-1, this);
		
		this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows with id 0 open nothing; any other id is passed as "_id" to the Article
				// screen.
				if(id != 0){
					Intent intent = new Intent(getActivity().getApplicationContext(), Article.class);
					intent.putExtra("_id", id);
					startActivity(intent);
				}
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
		// While key -1 is captured, no second loader is started and the pull gesture is cancelled
		// instead.
		if (RefreshLoadHelpers.NEWS.isCaptured((long)-1)) {
			cancelRefresh();
		} else {
			(new NewsLoader()).execute();
		}
	}

	@Override
	public void onLastItemVisible() {
		// Only a list holding exactly one item triggers a refresh when its end comes into view.
		if(adapter != null && adapter.getCount() == 1){
			if(!RefreshLoadHelpers.NEWS.isCaptured((long)-1)){
				onRefresh();
			}
		}
	}

	@Override
	public void onNewsRefresh(final boolean state, final int code) {
		// The callback may arrive off the main thread, so the work is posted to the list view.
		pullRefreshList.post(new Runnable() {
			
			@Override
			public void run() {
				onNewsRefreshPost(state, code);
				
			}
		});
	}
	
	public void onNewsRefreshPost(boolean state,int code)  {
		super.onNewsRefresh(state, code);
		// Only state false with code 0 reloads the cursor and informers; any other result only
		// reaches the base handling.
		if(!state){
			if (code==0) {
				adapter.refreshCursor();
				adapter.refreshInformers();
			}	
		}
	}
	
	@Override
	public String getPrefix() {
		// Mode followed by -1, e.g. mode 2 gives "2-1".
		return String.valueOf(getMode()) + String.valueOf((long)-1);
	}

}
