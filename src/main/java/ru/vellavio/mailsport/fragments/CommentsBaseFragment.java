/*
 * Base fragment that inflates a pull-to-refresh list enabled in both directions and registers
 * itself as its refresh listener, leaving both pull callbacks to subclasses. Scroll position lives
 * in a bundle taken from the arguments under "savedState": onSaveInstanceState writes into that
 * bundle rather than outState, and restoreListViewPosition reads it back.
 */
package ru.vellavio.mailsport.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import ru.pelraro.contentapps.engine.pulltorefresh.PullToRefreshBase;
import ru.pelraro.contentapps.engine.pulltorefresh.PullToRefreshListView;
import ru.pelraro.sport.R;

/**
 * Базовый класс фрагмента для отображения списка комментариев
 * 
 */
public abstract class CommentsBaseFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2 {

    /**
     * Ключи для хранения различных параметров о состоянии фрагмента
     */

    private static final String   SAVED_POSITION    = "savedPosition";

    private static final String   SAVED_Y           = "savedY";

    private Bundle                savedState;

    private PullToRefreshListView pullRefreshList;

    private ListView              refreshableView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.containsKey("savedState")) {
            savedState = args.getBundle("savedState");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the first visible row and its top offset, e.g. row 12 scrolled 40 px up stores 12
        // and -40, and restoring then calls setSelectionFromTop(12, -40). Nothing is saved when no
        // bundle came in the arguments.
        if (savedState != null && refreshableView != null) {
            int index = refreshableView.getFirstVisiblePosition();
            View v = refreshableView.getChildAt(0);
            int y = (v == null) ? 0 : v.getTop();
            savedState.putInt(SAVED_POSITION, index);
            savedState.putInt(SAVED_Y, y);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.article_comments_old, container, false);
        pullRefreshList = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        pullRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
        refreshableView = pullRefreshList.getRefreshableView();
        pullRefreshList.setOnRefreshListener(this);
        return view;
    }

    protected void restoreListViewPosition() {
        if (savedState != null && refreshableView != null) {
            refreshableView.setSelectionFromTop(savedState.getInt(SAVED_POSITION, 0), savedState.getInt(SAVED_Y, 0));
        }
    }

    /**
     * Unlike the other helpers it does not check for the list, so onCreateView must have run.
     */
    protected void cancelRefresh() {
        pullRefreshList.onRefreshComplete();
    }

    protected void setAdapter(ListAdapter adapter) {
        if (refreshableView != null) {
            refreshableView.setAdapter(adapter);
        }
    }

    protected void setListViewToStartPosition() {
        if (refreshableView != null) {
            refreshableView.setSelectionFromTop(0, 0);
        }
    }

    /**
     * Jumps to the last adapter row; an empty or absent adapter leaves the list unchanged.
     */
    protected void setListViewToLastPosition() {
        if (refreshableView != null) {
            ListAdapter adapter = refreshableView.getAdapter();
            if (adapter != null && adapter.getCount() > 0) {
                refreshableView.setSelectionFromTop(adapter.getCount() - 1, 0);
            }
        }
    }
}
