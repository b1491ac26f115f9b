/*
 * Lists news for one tag, paging older items as the list end comes into view and fetching newer
 * ones on pull-to-refresh through NewsTagLoader keyed by the tag id. Two flags steer paging:
 * doNotLoad stops it after a final or failed page, and waitForLoad holds it until the network
 * returns. The fragment listens to NetworkReachableChecker only between onResume and onPause. Load
 * results from RefreshLoadHelpers.NEWS_TAG update the flags and reload the cursor.
 */
package ru.vellavio.mailsport.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import ru.vellavio.mailsport.Article;
import ru.vellavio.mailsport.adapters.NewsTagListAdapter;
import ru.vellavio.mailsport.loaders.NewsTagLoader;
import ru.vellavio.mailsport.managers.RefreshLoadHelpers;
import ru.pelraro.contentapps.engine.fragment.PullToRefreshBaseFragment;
import ru.pelraro.contentapps.engine.managers.NetworkReachableChecker;

public class NewsTagPageFragment extends PullToRefreshBaseFragment
implements NetworkReachableChecker.OnNetworkReachableChangeListener {
	
	private NewsTagListAdapter adapter;
	private long tagId;
	private String tagName;
	private boolean doNotLoad;
	private boolean waitForLoad;
	
	public static NewsTagPageFragment newInstance(long tagId,String tagName) {
		NewsTagPageFragment f = new NewsTagPageFragment();
		Bundle args = new Bundle();
		args.putLong("tagId", tagId);
		args.putString("tagName", tagName);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		final Bundle args = getArguments();
		// Arguments win over saved state for the tag id and name; the fallbacks are 0 and an empty
		// name.
		if (args != null && args.containsKey("tagId")) {
			tagId = args.getLong("tagId");
		} else if (savedInstanceState != null && savedInstanceState.containsKey("tagId")) {
			tagId = savedInstanceState.getLong("tagId");
		}else{
			tagId = 0;
		}
		
		if (args != null && args.containsKey("tagName")) {
			tagName = args.getString("tagName");
		} else if (savedInstanceState != null && savedInstanceState.containsKey("tagName")) {
			tagName = savedInstanceState.getString("tagName");
		}else{
			tagName = "";
		}
		
		doNotLoad = false;
		waitForLoad = false;
		adapter = new NewsTagListAdapter(getActivity(),tagId,tagName);
		adapter.initCursor();
		setAdapter(adapter);
		RefreshLoadHelpers.NEWS_TAG.addObserver(tagId, this);
		
		this.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// List positions are one ahead of adapter rows, e.g. position 3 opens row 2; only
				// rows above 0 and below the count open an article.
				int fixedPosition = position - 1;
				if(fixedPosition > 0 && fixedPosition < adapter.getCount()  ){
					int count = adapter.getCount(); 
					Intent intent = new Intent(getActivity().getApplicationContext(), Article.class);
					intent.putExtra("_id", adapter.getNewsId(fixedPosition));
					startActivity(intent);
				}
			}
		});
	
	}

	@Override
	public void onPause() {
		super.onPause();
		NetworkReachableChecker.INSTANCE.removeObserver(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		NetworkReachableChecker.INSTANCE.addObserver(this);
		// Applying the current state at once covers a reconnect that happened while paused.
		onNetworkReachableChange(NetworkReachableChecker.INSTANCE.isReachable());
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("tagId", tagId);
		outState.putString("tagName", tagName);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		adapter.close();
	}

	@Override
	public void onLastItemVisible() {
		if (!NetworkReachableChecker.INSTANCE.isReachable()) {
			// Going offline here waits for the network, and a reconnect resumes paging.
			waitForLoad = true;
		} else {
			if(!RefreshLoadHelpers.NEWS_TAG.isCaptured(tagId)){
				if (!doNotLoad) {
					final int newsCount = adapter.getNewsCount();
					// Older pages start at now when the list is empty, otherwise at the last
					// loaded news' date.
					final long date = newsCount == 0 ? System.currentTimeMillis() : adapter.getLastPubDate();
					(new NewsTagLoader(tagId, false, date, 0L)).execute();
				}			
			}
		}
	}

	@Override
	public void onRefresh() {
		// Refresh is cancelled while this tag is captured or the network is unreachable.
		if (RefreshLoadHelpers.NEWS_TAG.isCaptured(tagId) || !NetworkReachableChecker.INSTANCE.isReachable()) {
			cancelRefresh();
		} else {
			// A pull clears the paging stop and asks for news newer than the first loaded date, or
			// from 0 when the list is empty.
			doNotLoad = false;
			(new NewsTagLoader(tagId, true, System.currentTimeMillis(),
					adapter.getNewsCount() == 0 ? 0L : adapter.getFirstPubDate())).execute();
		}
	}
	
	

	@Override
	public void onNetworkReachableChange(boolean newState) {
		if(newState){
			// A reconnect resumes paging only after a load returned code 2 or the last item was
			// reached offline, and only if the last item is still visible.
			if(this.waitForLoad){
				this.waitForLoad = false;
				if(isLastItemVisible()){
					onLastItemVisible();
				}
			}
		}
	}

	@Override
	public void onNewsLoad(boolean state, int code) {
		super.onNewsLoad(state, code);
		// With state true or code -1 the flags stay unchanged.
		if(!state && code != -1){
			// Codes 0 and 3 show new rows and 3 also ends paging; 2 waits for the network, and any
			// other code ends paging.
			if (code == 0 || code == 3) {
				adapter.refreshCursor();
				this.waitForLoad = false;
				if(code == 3) {
					this.doNotLoad = true;
				}
			} else if(code == 2) {
				this.waitForLoad = true;
			} else {
				this.doNotLoad = true;
			}	
		}
	}
	
	
	
	@Override
	public void onNewsRefresh(boolean state, int code) {
		super.onNewsRefresh(state, code);
		if(!state){
			if (code==0) {
				// Only code 0 reloads the cursor after a refresh; the paging flags are left
				// unchanged.
				adapter.refreshCursor();
			}	
		}
	}

	@Override
	public String getPrefix() {
		// The tag id alone, e.g. 15 gives "15".
		return String.valueOf(tagId);
	}

}
