/*
 * An abstract base for list fragments with pull-to-refresh and auto-paging. onCreateView inflates
 * either the comments layout or the rubric layout. It then wires the inner ListView, a spinner row
 * and the refresh popup. Scrolling near the end calls onLastItemVisible, and the RefreshLoadHelper
 * callbacks onNewsLoad and onNewsRefresh toggle the spinner row, pull-enabled state, popup and
 * last-update label. Update times and saved scroll positions are keyed by getPrefix(). Reflection
 * on Fragment's mTag field lets callers set a fragment's tag directly.
 */
package ru.pelraro.contentapps.engine.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;

import ru.pelraro.contentapps.engine.Paging;
import ru.pelraro.contentapps.engine.R;
import ru.pelraro.contentapps.engine.beans.Rubric;
import ru.pelraro.contentapps.engine.managers.NetworkReachableChecker;
import ru.pelraro.contentapps.engine.managers.PrefManagerBase;
import ru.pelraro.contentapps.engine.managers.RefreshLoadHelper;
import ru.pelraro.contentapps.engine.managers.UpdateManager;
import ru.pelraro.contentapps.engine.pulltorefresh.PullToRefreshBase;
import ru.pelraro.contentapps.engine.pulltorefresh.PullToRefreshListView;
import ru.pelraro.contentapps.engine.utils.UtilsBase;

public abstract class PullToRefreshBaseFragment extends Fragment implements AbsListView.OnScrollListener ,PullToRefreshBase.OnLastItemVisibleListener,  
		PullToRefreshBase.OnRefreshListener,  RefreshLoadHelper.OnRefreshLoadListener, Paging.PagingInterface{
	
	/**
	 * This is notified from every onScroll callback during which the first visible position is 0,
	 * not just once.
	 */
	public interface OnFirstItemVisibleListener{	
		public void onFirstItemVisible();
	}
	
	public PullToRefreshListView pullRefreshList;
	public static final String PARENT_RUBRIC = "parentRubric";
	private static final String SAVED_POSITION = "savedPosition";
	private static final String SAVED_Y = "savedY";
	protected View footer;
	protected OnFirstItemVisibleListener onFirstItemVisibleListener;
	private Rubric parentRubric;
	private Bundle savedState;
	/**
	 * This is read only in onCreateView, so it must be set before the view is created.
	 */
	private boolean showFooter = true;
	/**
	 * It starts as true, so isLastItemVisible() reports true before any scroll event.
	 */
	private boolean lastItemVisible = true;
	private ListView refreshableView;
	/**
	 * The mode is read from the arguments only when a savedState bundle is also present. Otherwise
	 * it stays 0.
	 */
	private int mode = 0;
	private AdapterView.OnItemClickListener onItemClickListener;
	private AdapterView.OnItemLongClickListener onItemLongClickListener;
	/**
	 * The comments flag switches to the comments layout and puts the spinner row at the top as a
	 * header. It also unregisters paging on scroll and skips the offline empty view. It must be
	 * set before onCreateView.
	 */
	private boolean mFlag = false;
		
	protected boolean m_bUseAdman = false;

	public PullToRefreshBaseFragment() {
		// A successful lookup is cached in the static field, so later constructions skip it. If
		// the field is not found, the lookup is repeated on each construction.
		if(g_TagField == null)
			getTagField();
	}

	protected Rubric getParentRubric() {
		return parentRubric;
	}

	protected void setParentRubric(Rubric parentRubric) {
		this.parentRubric = parentRubric;
	}

	protected Bundle getSavedState() {
		return savedState;
	}

	protected void showFooter(boolean value) {
		showFooter = value;
	}

	@Override
	public void clearPaging() {
	}
	
	protected int getMode(){
		return mode;
	}
	
	public void setCommentsFlag(boolean flag) {
		this.mFlag = flag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			if (args.containsKey(PARENT_RUBRIC))
				setParentRubric((Rubric)args.getSerializable(PARENT_RUBRIC));
			if (args.containsKey("savedState")) {
				// getBundle returns the Bundle instance held in the arguments. Positions written
				// into it in onSaveInstanceState therefore end up inside this fragment's
				// arguments.
				savedState = args.getBundle("savedState");
				mode = args.getInt("mode");
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		if (savedState != null && refreshableView != null) {
			int index = refreshableView.getFirstVisiblePosition();
			View v = refreshableView.getChildAt(0);
			// Example: if item 12 is scrolled 30 px above the top, the values saved are index 12
			// and top -30. setSelectionFromTop(12, -30) later restores that exact offset.
			int top = (v == null) ? 0 : v.getTop();
			
			// The prefix lets several fragments share one savedState bundle without overwriting
			// each other's keys.
			savedState.putInt(getPrefix() + SAVED_POSITION, index);
			savedState.putInt(getPrefix() + SAVED_Y, top);
		}
	}

	private boolean updateIn30sec;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view;
		if (mFlag) {
			view = inflater.inflate(R.layout.article_comments, container, false);
		} else {
			view = inflater.inflate(R.layout.rubric_base_content, container, false);
		}
		
		pullRefreshList = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		setLastUpdateTime();

		// This must be assigned before showRefreshPopup, because getRefreshView dereferences
		// m_refreshView.
		m_refreshView = view.findViewById(R.id.refreshing_layout);
		showRefreshPopup(false);
		
		pullRefreshList.setShowViewWhileRefreshing(false);
		refreshableView = pullRefreshList.getRefreshableView();
		refreshableView.setBackgroundColor(0xffffffff);
		
		// These apply the listeners that were set before the list view existed. The setters cover
		// listeners set afterwards.
		refreshableView.setOnItemClickListener(onItemClickListener);
		refreshableView.setOnItemLongClickListener(onItemLongClickListener);
		
		pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				PullToRefreshBaseFragment.this.onRefresh();
			}
		});
		// The row is always inflated, so showFooter() and hideFooter() never see null after this
		// point, even when the row was not added to the list.
		footer = inflater.inflate(R.layout.autoload_item, null);
		if(showFooter) {
			ImageView spinner = (ImageView) footer.findViewById(R.id.spinner);
			spinner.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.spinner_rotate));
			if (mFlag) {
				refreshableView.addHeaderView(footer);
			} else {
				refreshableView.addFooterView(footer);
			}
		}
		pullRefreshList.setOnScrollListener(this);
		// The no-connection empty view is attached only if the network is unreachable when the
		// view is created.
		if (!mFlag && !NetworkReachableChecker.INSTANCE.isReachable()){
			pullRefreshList.setEmptyView(view.findViewById(R.id.no_connect));
		}
		
		return view;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		if(Paging.INSTANCE != null) {
			// Each scroll makes this fragment the current paging target. In comments mode, null is
			// set instead.
			Paging.INSTANCE.set(mFlag ? null : this);
		}
		
		if (m_internalListener != null) {
			m_internalListener.onScroll(view, firstVisibleItem,
					visibleItemCount, totalItemCount);
		}
		
		// Example: first 10, visible 8, total 19 gives 10+8+1 = 19 >= 19, so this fires. It
		// repeats on every scroll callback while the condition holds, so onLastItemVisible must
		// tolerate repeated calls.
		if (firstVisibleItem+visibleItemCount + 1 >= totalItemCount) {
			lastItemVisible = true;
			onLastItemVisible();
		} else
			lastItemVisible = false;

		if (onFirstItemVisibleListener != null && firstVisibleItem == 0)
			onFirstItemVisibleListener.onFirstItemVisible();
	}

	protected void showFooter() {
		if (footer != null) {
			footer.findViewById(R.id.footer_content).setVisibility(View.VISIBLE);
		}
	}

	protected void hideFooter() {
		if (footer != null) {
			footer.findViewById(R.id.footer_content).setVisibility(View.GONE);
		}
	}

	@Override
	public void onNewsLoad(boolean loadStart, int resultCode) {
		if (loadStart)
			showFooter();
		else {
			hideFooter();
		}
	}

	@Override
	public void onNewsRefresh(boolean refreshStart, int resultCode) {
		try {		
			// Pulling is disabled while a refresh runs and enabled again when it ends.
			pullRefreshList.setPullToRefreshEnabled(!refreshStart);
			if (refreshStart) {
				setLastUpdateTime();
				showRefreshPopup(true);
				pullRefreshList.setRefreshing(false);
	
			} else {
				pullRefreshList.onRefreshComplete();
				// The update time is stored only for result code 0. After other results, the label
				// keeps the previous time.
				if (resultCode == 0) {
					UpdateManager.INSTANCE.setUpdateTime(getPrefix());
					setLastUpdateTime();
				}
				showRefreshPopup(false);
			}
		}catch (Throwable e) {
		}
	}

	protected boolean isLastItemVisible() {
		return lastItemVisible;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (m_internalListener != null) {
			m_internalListener.onScrollStateChanged(view, scrollState);
		}
	}

	protected void restoreListViewPosition() {
			if (savedState != null && refreshableView != null) {
				// Both values default to 0 when nothing was saved under this prefix.
				refreshableView.setSelectionFromTop(savedState.getInt(getPrefix() + SAVED_POSITION, 0), savedState.getInt(getPrefix() + SAVED_Y, 0));
			}
	}

	protected void setListViewToStartPosition() {
		if (refreshableView != null)
			refreshableView.setSelectionFromTop(0, 0);
	}

	protected void cancelRefresh() {
		pullRefreshList.onRefreshComplete();
	}
	
	protected void setAdapter(ListAdapter adapter){
		if(pullRefreshList != null) {
			ListView actualListView = pullRefreshList.getRefreshableView();
			actualListView.setAdapter(adapter);
		}
	}
	
	protected void setOnItemClickListener(AdapterView.OnItemClickListener listener){
		if (refreshableView != null)
			refreshableView.setOnItemClickListener(listener);
		onItemClickListener = listener;
	}
	
	protected void setOnItemLongClickListener (AdapterView.OnItemLongClickListener listener){
		if (refreshableView != null)
			refreshableView.setOnItemLongClickListener(listener);
		onItemLongClickListener = listener;
	}
	
	public abstract String getPrefix();

	// Refreshes only when the list is scrolled to the top and the network is reachable.
	public void timerUpdate(){
		if(pullRefreshList == null || pullRefreshList.isRefreshing() || !NetworkReachableChecker.INSTANCE.isReachable())
			return;
		
		ListView lv = pullRefreshList.getRefreshableView();
		if(lv == null)
			return;
		
		// A first visible position below 1 means row 0 is on screen. In comments mode that row is
		// the spinner header.
		if (lv.getFirstVisiblePosition() < 1)
			onRefresh();
	}

    public boolean isFirstItemVisible() {
    	return pullRefreshList != null ? pullRefreshList.isFirstItemVisible() : false;
    }

	private String getLastUpdText() {
		try {
			// It returns an empty string when no time is stored for this prefix or when anything
			// throws.
			Long upd = UpdateManager.INSTANCE.getUpdateTime(getPrefix());
			if (upd != null)
				return getString(R.string.mapp_last_update) + " "
						+ UtilsBase.getDateString(upd);
		} catch (Throwable t) {
		}
		return "";
	};

	@Override
	public void onResume() {
		super.onResume();
	}
  
	public void setLastUpdateTime(){
		pullRefreshList.setLastUpdatedLabel(getLastUpdText());
	}

	public void setOnFirstItemVisibleListener(
			OnFirstItemVisibleListener onFirstItemVisibleListener) {
		this.onFirstItemVisibleListener = onFirstItemVisibleListener;
	}

	public boolean setTag(String tag) {
		try {
			// This fails and returns false if the field was not found (NullPointerException is
			// caught) or if the write throws. The field is written directly, without any
			// FragmentManager bookkeeping.
			g_TagField.set(this, tag);
			return true;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	// Fragment's private tag field, accessed by reflection.
	public static Field g_TagField;
	
	public static void getTagField() {
		try {		
			String tagName = "mTag";
		
			// The search looks through the support Fragment's declared fields by name. If no field
			// is called mTag, g_TagField stays null and both tag setters return false.
			for(Field f:Fragment.class.getDeclaredFields()) {
				if(tagName.equals(f.getName())) {
					g_TagField = f;
					break;
				}
			}
			if(g_TagField != null) {
				g_TagField.setAccessible(true);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static boolean setFragmentTag(Fragment f, String tag) {
		if(g_TagField == null)
			getTagField();
			
		if(g_TagField != null) {
			try {
				g_TagField.set(f, tag);
				return true;
			} catch (Throwable e) { }
		}
		
		return false;
	}
	
	View m_refreshView = null;
	
	public View getRefreshView() {
		// Both texts are rewritten on each call. This requires onCreateView to have set
		// m_refreshView.
		TextView v1 = ((TextView) m_refreshView.findViewById(R.id.pull_to_refresh_text));
		v1.setText(R.string.pull_to_refresh_refreshing_label);
		
		String str = getLastUpdText();
		TextView v2 = ((TextView) m_refreshView.findViewById(R.id.pull_to_refresh_sub_text));
		v2.setVisibility(str != null ? View.VISIBLE : View.GONE);
		v2.setText(str);
		
		return m_refreshView; 
	}
	
	public void showRefreshPopup(boolean show) {
		View v = getRefreshView();
		if (v != null)
		v.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public int getPageSize() {
		return PrefManagerBase.getInstanceBase().getLoadingCount();
	}

	@Override
	public void loadNextPage() {
		// Requesting the next page goes through the same path as scrolling to the end of the list.
		onLastItemVisible();
	}
	
	@Override
	public boolean setListViewOnScrollListener(AbsListView.OnScrollListener listener) {
		// Only one internal listener is kept, and a new one replaces the old. It is forwarded from
		// onScroll and onScrollStateChanged, and this method returns true.
		m_internalListener = listener;
		return true;
	}
	
	AbsListView.OnScrollListener m_internalListener;

	public boolean isUpdateIn30sec() {
		return updateIn30sec;
	}

	public void setUpdateIn30sec(boolean updateIn30sec) {
		this.updateIn30sec = updateIn30sec;
	}

	public ListView getRefreshableListView() {
		return refreshableView;
	}
}
