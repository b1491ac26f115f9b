/*
 * Hosts a pull-to-refresh list for one rubric, set up from fragment arguments in onCreate and
 * built in onCreateView, where the layout, item listeners, refresh forwarding and an animated
 * loading row are wired. Scroll callbacks record whether the list is near its end and notify
 * first-item listeners. Load and refresh callbacks from RefreshLoadHelper show or hide the loading
 * row and the refreshing indicator and stamp the update time in UpdateManager. Scroll position is
 * saved into and restored from an argument-supplied bundle. The subclass's getPrefix keys both the
 * saved position and the update time, so each subclass keeps its own.
 */
package ru.vellavio.mailsport.fragments;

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

import ru.pelraro.contentapps.engine.beans.Rubric;
import ru.pelraro.contentapps.engine.managers.NetworkReachableChecker;
import ru.pelraro.contentapps.engine.managers.RefreshLoadHelper;
import ru.pelraro.contentapps.engine.managers.UpdateManager;
import ru.pelraro.contentapps.engine.pulltorefresh.PullToRefreshBase;
import ru.pelraro.contentapps.engine.pulltorefresh.PullToRefreshListView;
import ru.pelraro.contentapps.engine.utils.UtilsBase;
import ru.pelraro.sport.R;

public abstract class PullToRefreshBaseFragment_old extends Fragment implements AbsListView.OnScrollListener,
		PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener,
		RefreshLoadHelper.OnRefreshLoadListener {

	public static final String PARENT_RUBRIC = "parentRubric";
	private static final String SAVED_POSITION = "savedPosition";
	private static final String SAVED_Y = "savedY";
	private PullToRefreshListView pullRefreshList;
	private ListView refreshableView;
	/**
	 * Comes from the "savedState" argument rather than the framework's outState; it stays null
	 * when that argument is absent, and then saving and restoring the position both do nothing.
	 */
	private Bundle savedState;
	private int mode;
	private AdapterView.OnItemClickListener onItemClickListener;
	private AdapterView.OnItemLongClickListener onItemLongClickListener;
	private View footer;
    private boolean showFooter = true;
	private boolean lastItemVisible = true;
	private Rubric parentRubric;
	/**
	 * Selects the comments layout and puts the loading row above the list instead of below; it is
	 * read only in onCreateView, so setCommentsFlag must be called before the view is created.
	 */
	private boolean mFlag = false;
	private boolean updateIn30sec = false;
	private OnFirstItemVisibleListener onFirstItemVisibleListener;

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

	protected int getMode() {
		return mode;
	}

	public void setCommentsFlag(boolean flag) {
		mFlag = flag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			if (args.containsKey(PARENT_RUBRIC)) {
				setParentRubric((Rubric) args.getSerializable(PARENT_RUBRIC));
			}
			if (args.containsKey("savedState")) {
				savedState = args.getBundle("savedState");
				// mode is read only when a saved-state bundle was passed; otherwise it keeps its
				// default of 0.
				mode = args.getInt("mode");
			}
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (savedState != null && refreshableView != null) {
			// Saves the adapter position plus the pixel offset of the first child, e.g. position 5
			// with top -30 stores 5 and -30, which restoreListViewPosition feeds to
			// setSelectionFromTop to put item 5 thirty pixels above the top edge again.
			int index = refreshableView.getFirstVisiblePosition();
			View v = refreshableView.getChildAt(0);
			int top = (v == null) ? 0 : v.getTop();
			savedState.putInt(getPrefix() + SAVED_POSITION, index);
			savedState.putInt(getPrefix() + SAVED_Y, top);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		if (mFlag) {
			view = inflater.inflate(R.layout.article_comments_old, container, false);
		} else {
			view = inflater.inflate(R.layout.rubric_base_content, container, false);
		}

		pullRefreshList = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		// Must follow the findViewById above, since setLastUpdateTime does nothing while
		// pullRefreshList is null.
		setLastUpdateTime();
		refreshableView = pullRefreshList.getRefreshableView();
		// Listeners set before the view existed were kept in fields and are attached here, so they
		// also survive the view being recreated.
		refreshableView.setOnItemClickListener(onItemClickListener);
		refreshableView.setOnItemLongClickListener(onItemLongClickListener);
		pullRefreshList.setOnRefreshListener(new ru.pelraro.contentapps.engine.pulltorefresh.PullToRefreshBase.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				PullToRefreshBaseFragment_old.this.onRefresh();
			}
		});
		// The loading row is inflated even when showFooter is false, so showFooter() and
		// hideFooter() find it after view creation; it is only visible in the list when added
		// below.
		footer = inflater.inflate(R.layout.autoload_item, null);
		if (showFooter) {
			final ImageView spinner = (ImageView) footer.findViewById(R.id.spinner);
			spinner.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.spinner_rotate));
			// in comments mode the loading indicator sits on top of the list
			if (mFlag) {
				refreshableView.addHeaderView(footer);
			} else {
				refreshableView.addFooterView(footer);
			}
		}
		pullRefreshList.setOnScrollListener(this);

		return view;
	}

	public ListView getListView() {
		return refreshableView;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// True when the end is within one item of the visible range, e.g. first 10, visible 5,
		// total 16 gives 16 >= 16; total 17 would not qualify.
		if (firstVisibleItem + visibleItemCount + 1 >= totalItemCount) {
			lastItemVisible = true;
			// Called on every scroll callback while near the end, not once per arrival, so the
			// receiver sees repeated calls.
			onLastItemVisible();
		} else {
			lastItemVisible = false;
		}
		if (onFirstItemVisibleListener != null) {
			if (firstVisibleItem == 0) {
				onFirstItemVisibleListener.onFirstItemVisible();
			}
		}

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
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onNewsLoad(boolean loadStart, int resultCode) {
		if (loadStart) {
			showFooter();
		} else {
			hideFooter();
		}

	}

	@Override
	public void onNewsRefresh(boolean refreshStart, int resultCode) {
		if (refreshStart) {
			// The update time is stored and the label refreshed when a refresh starts, not when it
			// ends.
			UpdateManager.INSTANCE.setUpdateTime(getPrefix());
			setLastUpdateTime();
			pullRefreshList.setRefreshing(true);

		} else {
			pullRefreshList.onRefreshComplete();
		}
	}

	protected boolean isLastItemVisible() {
		return lastItemVisible;
	}

	protected void restoreListViewPosition() {
		if (savedState != null && refreshableView != null) {
			refreshableView.setSelectionFromTop(savedState.getInt(getPrefix() + SAVED_POSITION, 0), savedState.getInt(getPrefix() + SAVED_Y, 0));
		}
	}

	protected void setListViewToStartPosition() {
		if (refreshableView != null) {
			refreshableView.setSelectionFromTop(0, 0);
		}
	}

	protected void cancelRefresh() {
		// Unlike the other list helpers this has no null check, so it may be called only after
		// onCreateView.
		pullRefreshList.onRefreshComplete();
	}

	protected void setAdapter(ListAdapter adapter) {
		// Before the view exists the adapter is neither set nor kept, so callers must set it after
		// onCreateView.
		if (pullRefreshList != null) {
			ListView actualListView = pullRefreshList.getRefreshableView();
			actualListView.setAdapter(adapter);
		}
	}

	protected void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		if (refreshableView != null) {
			refreshableView.setOnItemClickListener(listener);
		}
		// Stored even when applied immediately, so onCreateView can reattach it to a later view.
		onItemClickListener = listener;
	}

	protected void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		if (refreshableView != null) {
			refreshableView.setOnItemLongClickListener(listener);
		}
		onItemLongClickListener = listener;
	}

	public abstract String getPrefix();

	public void timerUpdate() {

		// Auto-refresh runs only while the first item is visible and the network checker reports
		// reachability; otherwise the tick is skipped.
		if (pullRefreshList != null && pullRefreshList.isFirstItemVisible() && NetworkReachableChecker.INSTANCE.isReachable()) {
			onRefresh();
		}

	}

	public boolean isFirstItemVisible() {
		if (pullRefreshList != null) {
			return pullRefreshList.isFirstItemVisible();
		}
		return false;
	}

	public void setLastUpdateTime() {
		if (pullRefreshList != null) {
			pullRefreshList.setLastUpdatedLabel(getLastUpdText());
		}
	}

	private String getLastUpdText() {
		try {
			// With no stored time, or if anything throws, such as getString while detached, the
			// label falls back to an empty string.
			Long upd = UpdateManager.INSTANCE.getUpdateTime(getPrefix());
			if (upd != null) {
				return getString(R.string.mapp_last_update) + " " + UtilsBase.getDateString(upd);
			}
		} catch (Throwable e) {
		}
		return "";

	}

	public void setOnFirstItemVisibleListener(OnFirstItemVisibleListener listener) {
		this.onFirstItemVisibleListener = listener;
	}

	public interface OnFirstItemVisibleListener {
		void onFirstItemVisible();
	}

	public boolean isUpdateIn30sec() {
		return updateIn30sec;
	}

	public void setUpdateIn30sec(boolean updateIn30sec) {
		this.updateIn30sec = updateIn30sec;
	}

}
