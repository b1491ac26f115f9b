package ru.pelraro.contentapps.engine.pulltorefresh.internal;

import android.view.View;

/**
 * Simple Interface which allows subclasses of {@link ru.pelraro.contentapps.engine.pulltorefresh.internal.PullToRefreshAdapterViewBase} use the
 * setEmptyView method from AdapterView.
 *
 * @hide
 */
public interface EmptyViewMethodAccessor {

    /**
     * Calls the <code>AdapterView.setEmptyView(View)</code> method on the
     * AdapterView view. Should only be called internally when the AdapterView
     * does not have it's own internal Empty View.
     * 
     * @param emptyView - Empty View to be used
     */
    void setEmptyViewInternal(View emptyView);

    /**
     * Calls the <code>PullToRefreshBase.setEmptyView(View)</code> method on the
     * PullToRefreshBase view.
     * 
     * @param emptyView - Empty View to be used
     */
    void setEmptyView(View emptyView);
}
