/*
 * Presents the infographics list with pull-to-refresh, and loads older entries once the last row
 * becomes visible. Both directions use InfographicsLoader: paging runs from
 * adapter.getLastPubDate() with an end of 0, and refresh runs from the current time to
 * adapter.getFirstPubDate(). Load and refresh outcomes arrive in onNewsLoad and onNewsRefresh,
 * which re-read the adapter and update two flags. doNotLoad halts paging until a refresh;
 * waitForLoad holds a page request until the network returns. Network changes are only observed
 * while the fragment is resumed.
 */
package ru.vellavio.mailsport.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import ru.vellavio.mailsport.Gallery;
import ru.vellavio.mailsport.adapters.InfographicsListAdapter;
import ru.vellavio.mailsport.loaders.InfographicsLoader;
import ru.vellavio.mailsport.managers.RefreshLoadHelpers;
import ru.pelraro.contentapps.engine.fragment.PullToRefreshBaseFragment;
import ru.pelraro.contentapps.engine.managers.NetworkReachableChecker;
import ru.pelraro.contentapps.engine.managers.UpdateManager;

public class InfographicsFragment extends PullToRefreshBaseFragment
        implements NetworkReachableChecker.OnNetworkReachableChangeListener {
    /**
     * Identifier used with RefreshLoadHelpers.INFOGR for both the observer registration and the
     * isCaptured checks, and appended to the mode in getPrefix.
     */
    private static final Long FRAGMENT_ID = 0l;
    /**
     * True once a load answers 3 or an unknown code; onRefresh resets it, and so does
     * onActivityCreated.
     */
    private boolean doNotLoad;
    private InfographicsListAdapter adapter;
    /**
     * Marks a page request held back because the network was down or a load answered 2.
     */
    private boolean waitForLoad;

    /**
     * Mode and saved state go into the arguments Bundle, which the system keeps when it recreates
     * the fragment.
     */
    public static InfographicsFragment newInstance(int mode, Bundle savedState) {
        InfographicsFragment retFragment = new InfographicsFragment();

        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putBundle("savedState", savedState);
        fragmentArgs.putInt("mode", mode);

        retFragment.setArguments(fragmentArgs);
        return retFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        doNotLoad = false;
        waitForLoad = false;
        adapter = new InfographicsListAdapter(getActivity());
        adapter.initCursor();
        setAdapter(adapter);
        // Registers this fragment under the same FRAGMENT_ID that the isCaptured checks use.
        RefreshLoadHelpers.INFOGR.addObserver(FRAGMENT_ID, this);

        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the list has a header row, so shift by one
                int selection = position - 1;
                // The bounds check drops taps on the header (position 0, giving -1) and on any row
                // past the adapter's items. For example, position 1 opens the adapter's item 0.
                if (selection >= 0 && selection < adapter.getCount()) {
                    Gallery.run(getActivity(), 3,
                            adapter.getItemId(selection), null);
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
        // The listener is active only between onResume and onPause; the immediate call below
        // catches a reconnect missed while paused.
        NetworkReachableChecker.INSTANCE.addObserver(this);
        //update status and wait if last time we not have connection to internet
        onNetworkReachableChange(NetworkReachableChecker.INSTANCE.isReachable());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter.close();
    }

    @Override
    public void onLastItemVisible() {
        if (!NetworkReachableChecker.INSTANCE.isReachable()) {
            // Paging waits for the network, and a reconnect resumes it.
            waitForLoad = true;
        } else if (!RefreshLoadHelpers.INFOGR.isCaptured(FRAGMENT_ID) && !doNotLoad) {
            int bCount = adapter.getCount();
            // No rows means paging starts from now; otherwise it continues from the last
            // publication date the adapter holds.
            long dateStart = (bCount == 0) ? System.currentTimeMillis() : adapter.getLastPubDate();
            new InfographicsLoader(FRAGMENT_ID, false, dateStart, 0).execute();
            // The update time is stamped only when the list was empty, so it marks the first fill
            // rather than each later page.
            if (bCount == 0) {
                UpdateManager.INSTANCE.setUpdateTime(getPrefix());
                this.setLastUpdateTime();
            }
        }
    }

    @Override
    public void onRefresh() {
        // A captured load for this id, or being offline, cancels the pull at once without running
        // a loader.
        if (RefreshLoadHelpers.INFOGR.isCaptured(FRAGMENT_ID) || !NetworkReachableChecker.INSTANCE.isReachable()) {
            this.cancelRefresh();
        } else {
            // Refresh re-enables paging that result 3 or an unknown code had switched off.
            doNotLoad = false;
            int bCount = adapter.getCount();
            // End date is 0 for an empty list, otherwise the newest date the adapter holds, so
            // refresh asks from now back to that point.
            long dateEnd = (bCount == 0) ? 0 : adapter.getFirstPubDate();
            new InfographicsLoader(FRAGMENT_ID, true, System.currentTimeMillis(), dateEnd).execute();
        }
    }

    @Override
    public void onNetworkReachableChange(boolean reachable) {
        // Resumes a load deferred by result 2 or by an offline scroll, and only if the end of the
        // list is still visible.
        if (reachable && waitForLoad) {
            waitForLoad = false;
            if (this.isLastItemVisible()) {
                this.onLastItemVisible();
            }
        }
    }

    // result: -1 cancelled, 0 loaded, 2 waiting for network, 3 nothing more to load
    public void onNewsLoad(boolean start, int result) {
        super.onNewsLoad(start, result);
        // Cancelled (-1) and start notifications are ignored. Result 0 re-reads the list; result 3
        // re-reads it and also stops paging.
        if (!start && result != -1) {
            if (result == 0 || result == 3) {
                adapter.refreshCursor();
                waitForLoad = false;
                if (result == 3) {
                    doNotLoad = true;
                }
            } else if (result == 2) {
                waitForLoad = true;
            } else {
                // Unrecognised codes such as 1 stop further paging without re-reading the list.
                doNotLoad = true;
            }
        }
    }

    public void onNewsRefresh(boolean start, int result) {
        super.onNewsRefresh(start, result);
        // The list is re-read only after a refresh finishes with result 0.
        if (!start && result == 0) {
            adapter.refreshCursor();
        }
    }

    @Override
    public String getPrefix() {
        // Mode text followed by FRAGMENT_ID, e.g. mode 2 yields "20"; it keys the stored update
        // time.
        return String.valueOf(getMode()).concat(String.valueOf(FRAGMENT_ID));
    }

}
