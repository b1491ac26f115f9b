/*
 * Runs a paged article search. onRefresh reads the search box, URL-encodes the text and starts a
 * SearchLoader for page 1. onLastItemVisible starts the next page while paging is allowed. Loader
 * results arrive through onNewsRefresh and onNewsLoad, which refresh the adapter's cursor and set
 * the doNotLoad and waitForLoad flags that gate further paging. While resumed it observes network
 * reachability, so a page held back offline is fetched after reconnecting, and the query is kept
 * in the saved-state bundle from onPause to onResume.
 */
package ru.pelraro.contentapps.engine.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.net.URLEncoder;

import ru.pelraro.contentapps.engine.R;
import ru.pelraro.contentapps.engine.activity.ArticleBase;
import ru.pelraro.contentapps.engine.adapters.SearchAdapter;
import ru.pelraro.contentapps.engine.interfaces.MainCapabilityInterface;
import ru.pelraro.contentapps.engine.loaders.SearchLoader;
import ru.pelraro.contentapps.engine.managers.NetworkReachableChecker;
import ru.pelraro.contentapps.engine.managers.PrefManagerBase;
import ru.pelraro.contentapps.engine.managers.RefreshLoadHelper;

public class SearchFragment extends PullToRefreshBaseFragment implements
		NetworkReachableChecker.OnNetworkReachableChangeListener {
	
	public static final String SEARCH_FRAGMENT_TAG = "searchFragment";
	/**
	 * Observer id for RefreshLoadHelper.SEARCH and also the last part of getPrefix.
	 */
	private static final long FRAGMENT_ID = 0;
	
	private SearchAdapter adapter;
	private SearchLoader loader;
	private String searchString;
	private EditText searchBox;
	/**
	 * Set when paging was held back, either offline or after result 2, so that
	 * onNetworkReachableChange can retry it.
	 */
	private boolean waitForLoad;
	/**
	 * True only after a refresh with a non-empty query; onLastItemVisible refuses to page while it
	 * is false.
	 */
	private boolean startSearch = false;
	/**
	 * Set once a result ends paging; each refresh clears it again.
	 */
	private boolean doNotLoad;
	private int count;
	private int page;
	
	private Class<? extends ArticleBase> articleClass;
	
	private static final String SEARCH_STRING = "searchString";

	
	/**
	 * The arguments carry the saved-state bundle under "savedState" and the mode under "mode".
	 */
	public static SearchFragment newInstance(int mode, Bundle savedState){
		SearchFragment fragment = new SearchFragment();
		
		Bundle args = new Bundle();
		args.putBundle("savedState", savedState);
		args.putInt("mode", mode);
		
		fragment.setArguments(args);
		
		return fragment;
	}
	
	public void setArticleClass(Class<? extends ArticleBase> article){
		articleClass = article;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setFragmentTag(this,SEARCH_FRAGMENT_TAG);
		doNotLoad = false;
		waitForLoad = false;
		
		adapter = new SearchAdapter(getActivity());
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				             
		adapter.initCursor();
				
		setAdapter(adapter);

		
		RefreshLoadHelper.SEARCH.addObserver(FRAGMENT_ID, this);
		
		// searchBox was assigned in onCreateView, which runs before onActivityCreated, so it is
		// non-null here.
		searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        // Because && binds tighter than ||, this accepts the IME search action, or
		        // IME_NULL with either no key event or a key-down, so the key-up of the same press
		        // does not search twice.
		        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
		            actionId == EditorInfo.IME_NULL && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
		            hideKeyboard();
		            // Cleared first so that, if onRefresh returns early while offline or captured,
		            // paging does not go on with the previous query.
		            startSearch = false;
		            onRefresh();
		            
					return true;
		        }
				return false;
		    }
		});
		
		this.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				openArticle(id);
			}
		});
	}
	
	/**
	 * Uses the class given to setArticleClass, else the class of the current ArticleBase base
	 * instance; with neither, the click does nothing.
	 */
	protected void openArticle(long id){
		Class<? extends ArticleBase> cls = articleClass;
		if (cls == null && ArticleBase.getBaseInstance() != null) {
			cls = ArticleBase.getBaseInstance().getClass();
		}
		if (cls == null) return;
		ArticleBase.run(getActivity(), cls, 
				id, adapter);
	}
	
	void hideKeyboard() {   
	    InputMethodManager imm =(InputMethodManager) searchBox.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0); 
	}  
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
				
		view.findViewById(R.id.searchFrame).setVisibility(View.VISIBLE);
		
		searchBox = (EditText)view.findViewById(R.id.searchBox);
		

		view.findViewById(R.id.searchButton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideKeyboard();
				startSearch = false;
				onRefresh();
			}
		});
		
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
				
		NetworkReachableChecker.INSTANCE.removeObserver(this);
		
		Bundle bundle = getSavedState();
		hideKeyboard();
		
		// The encoded query is stored under the mode-specific key, so onResume of a fragment in
		// the same mode restores it.
		if (searchString != null && bundle != null) {
			bundle.putString(getPrefix() + SEARCH_STRING, searchString);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		NetworkReachableChecker.INSTANCE.addObserver(this);
		// Called at once with the current state, because changes while paused were not observed.
		onNetworkReachableChange(NetworkReachableChecker.INSTANCE.isReachable());
		
		Bundle bundle = getSavedState();
				
		if (bundle != null && bundle.containsKey(getPrefix() + SEARCH_STRING)) {
			searchString = bundle.getString(getPrefix() + SEARCH_STRING);
		}
		
		// With no query, the adapter is emptied rather than showing old results.
		if (searchString == null || "".equals(searchString)) {
			adapter.fakeClear();
		}
		
		searchBox.requestFocus();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		adapter.close();
		
		if (loader != null) {
			loader.cancel(true);
		}
	}
	
	
	@Override
	public void onLastItemVisible() {
		// Going offline waits for the network, and a reconnect resumes paging.
		if (!NetworkReachableChecker.INSTANCE.isReachable()) {
			waitForLoad = true;
			return;
		}
		
		// No paging while a search load is captured for this fragment, or after a result has ended
		// paging.
		if (RefreshLoadHelper.SEARCH.isCaptured(FRAGMENT_ID) || doNotLoad) return;
		
		if (!startSearch) return;
				
		// Pages count up from the 1 set by onRefresh; the false flag marks this as a next-page
		// load rather than a refresh.
		page++;
		
		if (loader != null) {
			loader.cancel(true);
		}
		
		loader = new SearchLoader(searchString, page, count, false);
		loader.execute();
	}
	
	@Override
	public void onRefresh() {
		// A refresh needs the network and no captured search load; otherwise the pull-to-refresh
		// indicator is cancelled.
		if (RefreshLoadHelper.SEARCH.isCaptured(FRAGMENT_ID) || !NetworkReachableChecker.INSTANCE.isReachable()) {
			cancelRefresh();
			return;
		}
		
		doNotLoad = false;
		
		count = PrefManagerBase.getInstanceBase().getLoadingCount();
		page = 1;
		// The encoded text is what the adapter, the loader and the saved state see; for example
		// "cat dog" becomes "cat+dog".
		searchString = URLEncoder.encode(searchBox.getText().toString());
		adapter.setSearchString(searchString);
		
		if (!"".equals(searchString))
			startSearch = true;
		else
			startSearch = false;
		
		adapter.setNotFound(false);
		// Old results are cleared before any loader starts, even when the query is empty.
		adapter.fakeClear();
		
		if (loader != null) {
			loader.cancel(true);
		}
				
		if (!TextUtils.isEmpty(searchString)){
			loader = new SearchLoader(searchString, page, count, true);
			loader.execute();
		}

	}

	@Override
	public void onNetworkReachableChange(boolean reachable) {
		// Paging resumes only if a load was held back and the end of the list is still visible.
		if (reachable && waitForLoad) {
			waitForLoad = false;
			if (isLastItemVisible()) {
				onLastItemVisible();
			}
		}
	}

	@Override
	public void onNewsLoad(boolean started, int result) {
		super.onNewsLoad(started, result);

		// Nothing is done while a load is starting or for result -1.
		if (started || result == -1) return;
		
		// Results 0 and 3 bring new rows, and 3 also stops paging; result 2 waits for the network
		// and retries on reconnect; any other result stops paging.
		if (result == 0 || result == 3) {
			adapter.refreshCursor();
			waitForLoad = false;
			if (result == 3) {
				doNotLoad = true;
			}
			
		} else if (result == 2) {
			waitForLoad = true;
			
		} else {
			doNotLoad = true;
		}
	}

	@Override
	public void onNewsRefresh(boolean started, int result) {
		super.onNewsRefresh(started, result);
		
		if (started) return;
		
		if (result == 0 || result == 3) {
			// Only results 0 and 3 refresh the cursor; 3 also turns on the adapter's not-found
			// state and stops paging.
			adapter.setNotFound(result == 3);
			adapter.refreshCursor();
			
			if (result == 3) {
				doNotLoad = true;
			}

		}
	}
	
	@Override
	public String getPrefix() {
		// The mode followed by FRAGMENT_ID; mode 2 gives "20", so the saved key becomes
		// "20searchString".
		return String.valueOf(getMode()) + FRAGMENT_ID;
	}

	public void updateSearch() {
		// The activity must implement MainCapabilityInterface, or this cast throws
		// ClassCastException.
		MainCapabilityInterface m = (MainCapabilityInterface) getActivity();
		EditText search = m.getSearchField();
		if (search != null) {
			String s = search.getText().toString();
			if (!TextUtils.isEmpty(s)) {
				hideKeyboard();
				// Moves the activity field's text into this fragment's box and clears the field
				// before searching; empty text changes nothing.
				searchBox.setText(s);
				search.setText("");
				onRefresh();
			}
		}
	}
}
