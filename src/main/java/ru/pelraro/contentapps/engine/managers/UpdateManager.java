/*
 * Decides when the fragment currently on screen should refresh, based on how long ago its content
 * prefix was last updated. setFragment registers a fragment and checks it at once, and onTimer
 * posts the same check to that fragment's UI thread. Last-update times live in preferences and are
 * cached per prefix in updateMap; setUpdateTime writes to both. The fragment is held weakly, so
 * once it is collected it simply stops being checked.
 */
package ru.pelraro.contentapps.engine.managers;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import ru.pelraro.contentapps.engine.fragment.PullToRefreshBaseFragment;

public enum UpdateManager {
    INSTANCE;

    private WeakReference<PullToRefreshBaseFragment> currentFragment;
    Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            check();
        }
    };

    private HashMap<String, Long> updateMap = new HashMap<String, Long>();

    /**
     * The first lookup for a prefix loads its time from preferences and caches it; later lookups
     * skip preferences.
     */
    private Long getFromUpdateMap(final String prefix) {
        if (!updateMap.containsKey(prefix)) {
            updateMap.put(prefix, PrefManagerBase.getInstanceBase().getUpdateManagerTime(prefix));
        }
        return updateMap.get(prefix);
    }

    private void putToUpdateMap(final String prefix, final Long time) {
        PrefManagerBase.getInstanceBase().setUpdateManagerTime(prefix, time);
        updateMap.put(prefix, time);
    }

    /**
     * Errors from the immediate check are swallowed, so registering a fragment never throws.
     */
    public void setFragment(WeakReference<PullToRefreshBaseFragment> fragment) {
        this.currentFragment = fragment;
        try {
            check();
        }
        catch (Throwable e) {

        }

    }

    /**
     * Does nothing when no fragment is held or it has been collected; a null activity throws, and
     * the catch absorbs that.
     */
    public void onTimer() {
        try {
            if (currentFragment != null && currentFragment.get() != null) {
                currentFragment.get().getActivity().runOnUiThread(checkRunnable);
            }
        }
        catch (Throwable e) {

        }
    }


    /**
     * An update is due when the stored time is missing or at least getAutoUpdateTime() ms old.
     * With an interval of 60000, a stored 1000 and a current 50000, 49000 < 60000, so it is not
     * yet due; at 61000 it is. A null prefix, or update checking turned off, never triggers one.
     */
    private boolean timeToUpdate(final String prefix) {
        boolean res = true;
        if (prefix == null || !PrefManagerBase.INSTANCE.isUpdateChecked()) {
            res = false;
        }
        else {
            Long uptime = getFromUpdateMap(prefix);
            if (uptime != null) {
                long atime = PrefManagerBase.INSTANCE.getAutoUpdateTime();
                long curtime = System.currentTimeMillis();
                if (curtime - uptime < atime) {
                    res = false;
                }
            }
        }
        return res;
    }

    public void setUpdateTime(final String prefix) {
        putToUpdateMap(prefix, System.currentTimeMillis());
    }

    public Long getUpdateTime(final String prefix) {
        return getFromUpdateMap(prefix);
    }

    void check() {
        if (currentFragment != null) {
            PullToRefreshBaseFragment fr = currentFragment.get();
            if (fr != null) {
                String prefix = fr.getPrefix();
                if (timeToUpdate(prefix)) {
                    fr.timerUpdate();
                }
            }
        }
    }

    /**
     * Returns null when nothing is registered or the fragment has been collected.
     */
    public static PullToRefreshBaseFragment getCurFragment() {
        return (INSTANCE != null && INSTANCE.currentFragment != null) ? INSTANCE.currentFragment.get() : null;
    }
}
