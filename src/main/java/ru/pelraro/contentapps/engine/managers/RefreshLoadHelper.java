/*
 * Tracks, per id, whether a loading or a refreshing operation is running and forwards start and
 * finish events to listeners. Workers call a capture method when they start and the matching
 * release method with a result code when they finish; each call updates the flag map and notifies.
 * There are two kinds of listener: one weakly held observer per id, replaced by each addObserver
 * call and given the current state at once, and any number of strongly held live observers kept in
 * a Vector until removed explicitly. SEARCH is the shared instance.
 */
package ru.pelraro.contentapps.engine.managers;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Vector;

public class RefreshLoadHelper {

    public static final RefreshLoadHelper SEARCH = newInstance();

    public interface OnRefreshLoadListener {
        /**
         * Capture events and the initial state sent by addObserver carry UNDEFINE because no
         * result exists yet.
         */
        public static final int SUCCESS = 0;
        public static final int ERROR = 1;
        public static final int CONNECT_ERROR = 2;
        public static final int EMPTY_RESPONSE = 3;
        public static final int UNDEFINE = -1;

        void onNewsRefresh(boolean refresh, int errorCode);
        void onNewsLoad(boolean load, int errorCode);
    }

    /**
     * An id that was never captured has no entry and reads as false.
     */
    private HashMap<Long, Boolean> capturedByLoader;
    private HashMap<Long, Boolean> capturedByRefresher;

    private HashMap<Long, WeakReference<OnRefreshLoadListener>> observers;
    private Vector<ObserverEntry> liveObservers;

    protected RefreshLoadHelper() {
        capturedByLoader = new HashMap<Long, Boolean>();
        capturedByRefresher = new HashMap<Long, Boolean>();

        observers = new HashMap<Long, WeakReference<OnRefreshLoadListener>>();
        liveObservers = new Vector<ObserverEntry>();
    }

    public void captureByLoader(Long rubricId) {
        capturedByLoader.put(rubricId, true);
        notifyObserversForLoad(rubricId, true, OnRefreshLoadListener.UNDEFINE);
    }

    public void releaseByLoader(Long rubricId, int errorCode) {
        capturedByLoader.put(rubricId, false);
        notifyObserversForLoad(rubricId, false, errorCode);
    }

    public void captureByRefresher(Long rubricId) {
        capturedByRefresher.put(rubricId, true);
        notifyObserversForRefresh(rubricId, true, OnRefreshLoadListener.UNDEFINE);
    }

    public void releaseByRefresher(Long rubricId, int errorCode) {
        capturedByRefresher.put(rubricId, false);
        notifyObserversForRefresh(rubricId, false, errorCode);
    }

    private boolean isCapturedByLoader(Long rubricId) {
        Boolean captured = capturedByLoader.get(rubricId);
        return captured == null ? false : captured;
    }

    public boolean isCapturedByRefresher(Long rubricId) {
        Boolean captured = capturedByRefresher.get(rubricId);
        return captured == null ? false : captured;
    }

    public boolean isCaptured(Long rubricId) {
        return isCapturedByLoader(rubricId) || isCapturedByRefresher(rubricId);
    }

    /**
     * Entries are held strongly and appended without a duplicate check.
     */
    public void addLiveObserver(Long rubricId, OnRefreshLoadListener listener) {
        liveObservers.add(new ObserverEntry(rubricId, listener));
    }

    /**
     * Matches by identity and removes only the first entry, even if the listener was added for
     * several ids; leaving the loop right after the removal avoids a concurrent-modification
     * failure of the iterator.
     */
    public void removeLiveObserver(OnRefreshLoadListener listener) {
        for (ObserverEntry e : liveObservers) {
            if (e.listener == listener) {
                liveObservers.remove(e);
                break;
            }
        }
    }

    /**
     * Replaces any earlier observer for this id, then reports the current load and refresh state,
     * in that order.
     */
    public void addObserver(Long rubricId, OnRefreshLoadListener listener) {
        observers.put(rubricId, new WeakReference<OnRefreshLoadListener>(listener));

        listener.onNewsLoad(isCapturedByLoader(rubricId), OnRefreshLoadListener.UNDEFINE);
        listener.onNewsRefresh(isCapturedByRefresher(rubricId), OnRefreshLoadListener.UNDEFINE);
    }

    /**
     * Drops the listener kept for the id, if it is this one.
     */
    public void removeObserver(Long rubricId, OnRefreshLoadListener listener) {
        if (observers.containsKey(rubricId) && observers.get(rubricId).get() == listener) {
            observers.remove(rubricId);
        }
    }

    private void notifyObserversForLoad(Long rubricId, boolean load, int errorCode) {
        if (observers.containsKey(rubricId)) {
            // A collected weak listener is skipped, but its map entry stays until replaced or
            // removed.
            OnRefreshLoadListener listener = observers.get(rubricId).get();
            if (listener != null) {
                listener.onNewsLoad(load, errorCode);
            }
        }

        try {
            // Walking from the end keeps the loop valid if a callback removes its own entry;
            // exceptions thrown by listeners are swallowed so the remaining ones still run.
            for (int i = liveObservers.size() - 1; i >= 0; i--) {
                ObserverEntry e = liveObservers.get(i);
                // The long field is compared against the unboxed argument, so ids are compared by
                // value.
                if (e.rubricId == rubricId) {
                    try {
                        e.listener.onNewsLoad(load, errorCode);
                    } catch (Throwable ex) {}
                }
            }
        } catch (Throwable ex) {}
    }

    private void notifyObserversForRefresh(Long rubricId, boolean refresh, int errorCode) {
        if (observers.containsKey(rubricId)) {
            OnRefreshLoadListener listener = observers.get(rubricId).get();
            if (listener != null) {
                listener.onNewsRefresh(refresh, errorCode);
            }
        }

        try {
            // Same backward walk and exception handling as in the load notification.
            for (int i = liveObservers.size() - 1; i >= 0; i--) {
                ObserverEntry e = liveObservers.get(i);
                if (e.rubricId == rubricId) {
                    try {
                        e.listener.onNewsRefresh(refresh, errorCode);
                    } catch (Throwable ex) {}
                }
            }
        } catch (Throwable ex) {}
    }

    protected static RefreshLoadHelper newInstance() {
        RefreshLoadHelper manager = new RefreshLoadHelper();
        return manager;
    }

    /**
     * Pairs a live listener with the id it listens to; the id is stored as a primitive long.
     */
    static class ObserverEntry {

        long rubricId;
        OnRefreshLoadListener listener;

        public ObserverEntry(long rubricId, OnRefreshLoadListener listener) {
            this.rubricId = rubricId;
            this.listener = listener;
        }
    }
}
