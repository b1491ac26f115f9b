/*
 * Runs a paged search over a pull-to-refresh list. A search action on the keyboard, or a pull,
 * calls onRefresh, which URL-encodes the query, resets to page 1 and starts a SearchLoader;
 * reaching the list end starts the next page. The loaders' results come back through onNewsRefresh
 * and onNewsLoad, which refresh the adapter cursor and set doNotLoad or waitForLoad. A page
 * requested while offline sets waitForLoad, and the network listener retries it on reconnect. The
 * query is kept in the shared saved-state bundle between onPause and onResume.
 */
package ru.vellavio.mailsport.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.net.URLEncoder;

import ru.vellavio.mailsport.Article;
import ru.vellavio.mailsport.adapters.SearchAdapter;
import ru.vellavio.mailsport.loaders.SearchLoader;
import ru.vellavio.mailsport.managers.NetworkReachableChecker;
import ru.vellavio.mailsport.managers.PrefManager;
import ru.vellavio.mailsport.managers.RefreshLoadHelper;
import ru.pelraro.sport.R;

public class SearchFragment extends PullToRefreshBaseFragment implements NetworkReachableChecker.OnNetworkReachableChangeListener
{
	/**
	 * Identifies this fragment to RefreshLoadHelper.SEARCH and forms the tail of the key prefix.
	 */
	private static final long FRAGMENT_ID = 0;

	private static final String SEARCH_STRING = "searchString";

	private String searchString;
	private boolean startSearch = false;

	private EditText searchBox;

	private SearchAdapter adapter;
	private SearchLoader loader;


	/**
	 * Set when a page could not be requested for lack of network; cleared once a page loads or a
	 * reconnect retries it.
	 */
	private boolean waitForLoad;
	private int page;
	private int count;
	/**
	 * Once set, it blocks further paging until the next onRefresh clears it.
	 */
	private boolean doNotLoad;

	/**
	 * The "savedState" key is always put, so the base onCreate always reads mode as well.
	 */
	public static SearchFragment newInstance(int mode, Bundle savedState)
	{
		SearchFragment f = new SearchFragment();
		Bundle b = new Bundle();
		b.putBundle("savedState", savedState);
		b.putInt("mode", mode);
		
		f.setArguments(b);
		
		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		doNotLoad = false;
		waitForLoad = false;

		adapter = new SearchAdapter(getActivity());

		adapter.initCursor();
		
		setAdapter(adapter);
	      
        
        // isCaptured(FRAGMENT_ID) on this helper is checked before every load started here.
        RefreshLoadHelper.SEARCH.addObserver(FRAGMENT_ID, this);

		// searchBox was found in onCreateView, which runs before onActivityCreated, so it is
		// non-null here.
		searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean result = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					// onRefresh sets startSearch again from the text; if that refresh is skipped
					// because the helper is captured or offline, paging stays off.
					startSearch = false;
					onRefresh();
					result = true;
				}
				return result;
			}
		});

		setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(getActivity().getApplicationContext(), Article.class);
				intent.putExtra("_id", id);
				startActivity(intent);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);

		view.findViewById(R.id.searchFrame).setVisibility(View.VISIBLE);
		searchBox = (EditText) view.findViewById(R.id.searchBox);

		return view;
	}	

	@Override
	public void onPause()
	{
		super.onPause();

		NetworkReachableChecker.INSTANCE.removeObserver(this);

		Bundle savedState = getSavedState();

		// Without a query or a saved-state bundle, nothing is stored.
		if (searchString != null && savedState != null)
			savedState.putString(getPrefix() + SEARCH_STRING, searchString);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		NetworkReachableChecker.INSTANCE.addObserver(this);
		// Checking at once lets a reconnect that happened while paused retry a pending page.
		onNetworkReachableChange(NetworkReachableChecker.INSTANCE.isReachable());
		Bundle savedState = getSavedState();
		
		if (savedState != null)
			if (savedState.containsKey(getPrefix() + SEARCH_STRING))
				searchString = savedState.getString(getPrefix() + SEARCH_STRING);
		if (searchString == null || "".equals(searchString))
		{
			adapter.fakeClear();
		}
		searchBox.requestFocus();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Cancels any running loader so it does not keep working after the list view is gone.
		adapter.close();
		if (loader != null)
			loader.cancel(true);
	}

	@Override
	public void onLastItemVisible()
	{
		// Offline, paging waits for the network, and a reconnect resumes it.
		if (!NetworkReachableChecker.INSTANCE.isReachable())
			waitForLoad = true;
		else
		{
			// Paging needs a free helper, no stop flag and a non-empty query; after a refresh at
			// page 1, the first end-of-list load asks for page 2 with the same count.
			if (!RefreshLoadHelper.SEARCH.isCaptured(FRAGMENT_ID) && !doNotLoad && startSearch)
			{
				page++;

				if (loader != null){
					loader.cancel(true);
				}
								
				loader = new SearchLoader(searchString, page, count, false);
				loader.execute();
			}
		}
	}

	@Override
	public void onRefresh()
	{
		// cancelRefresh ends the pull animation that the user started.
		if (RefreshLoadHelper.SEARCH.isCaptured(FRAGMENT_ID) || !NetworkReachableChecker.INSTANCE.isReachable())
			cancelRefresh();
		else
		{
			doNotLoad = false;
			// Read on each refresh, so every page of one query uses the same size.
			count = PrefManager.INSTANCE.getLoadingCount();
			page = 1;
			// The one-argument URLEncoder.encode uses the platform default charset; for example "a
			// b" becomes "a+b". Empty text stays empty, so no search starts.
			searchString = URLEncoder.encode(searchBox.getText().toString());
			if ("".equals(searchString))
				startSearch = false;
			else
				startSearch = true;
			adapter.fakeClear();

            if (loader != null) {
                loader.cancel(true);
            }

			loader = new SearchLoader(searchString, page, count, true);
			loader.execute();
		}
	}

	@Override
	public String getPrefix()
	{
		// Mode followed by FRAGMENT_ID; for example, mode 2 gives "20".
		return String.valueOf(getMode()).concat(String.valueOf(FRAGMENT_ID));
	}

	@Override
	public void onNetworkReachableChange(boolean state)
	{
		// Only a change to connected with a pending page acts, and it reloads only if the list end
		// is still visible.
		if (state)
			if (waitForLoad)
			{
				waitForLoad = false;
				if (isLastItemVisible())
				{
					onLastItemVisible();
				}
			}
	}

	@Override
	public void onNewsLoad(boolean start, int resultCode)
	{
		super.onNewsLoad(start, resultCode);
		// -1 is ignored. 0 and 3 refresh the cursor, and 3 also stops paging. 2 marks a page as
		// pending for the next reconnect. Any other code stops paging.
		if (!start && resultCode != -1)
			if (resultCode == 0 || resultCode == 3)
			{
				adapter.refreshCursor();
				waitForLoad = false;

				if (resultCode == 3)
					doNotLoad = true;
			} else if (resultCode == 2){				
				waitForLoad = true;
			} else{				
				doNotLoad = true;
			}
	}

	@Override
	public void onNewsRefresh(boolean start, int resultCode)
	{
		super.onNewsRefresh(start, resultCode);

		// Only the end of a refresh with code 0 or 3 shows new rows; other codes leave doNotLoad
		// as onRefresh set it.
		if (!start && (resultCode == 0 || resultCode == 3))
		{
			adapter.refreshCursor();
			if (resultCode == 3)
				doNotLoad = true;
		}
	}

}
