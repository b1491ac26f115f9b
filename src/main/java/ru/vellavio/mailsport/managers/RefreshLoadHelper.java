/*
 * Keeps busy flags per rubric id for two independent kinds of work, loading and refreshing, and
 * reports each capture or release to the single listener registered for that rubric. Each enum
 * constant has its own maps, so NEWS and LIVE state never mix. A capture reports a start with
 * UNDEFINE; a release reports an end with the caller's error code. The maps are plain HashMaps
 * used without locks.
 */
package ru.vellavio.mailsport.managers;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public enum RefreshLoadHelper {

	NEWS, GALLERIES, INFOGR, STORY_BLOC, STORY_MAIN, NEWS_TAG, LIVE, SEARCH, COMMENTS,
	COMPETITION, MATCH;

	/**
	 * Result codes passed to the callbacks; UNDEFINE marks calls that carry no result yet, such as
	 * a start or the state replay on registration.
	 */
	public interface OnRefreshLoadListener {
		public static final int SUCCESS = 0;
		public static final int ERROR = 1;
		public static final int CONNECT_ERROR = 2;
		public static final int EMPTY_RESPONSE = 3;
		public static final int UNDEFINE = -1;

		public void onNewsLoad(boolean loadStarted, int errorCode);

		public void onNewsRefresh(boolean refreshStarted, int errorCode);
	}

	private HashMap<Long, Boolean> capturedByLoader = new HashMap<Long, Boolean>();
	private HashMap<Long, Boolean> capturedByRefresher = new HashMap<Long, Boolean>();
	/**
	 * One listener per rubric: adding another replaces the previous one, and entries whose
	 * listener was collected stay in the map but are skipped.
	 */
	private HashMap<Long, WeakReference<OnRefreshLoadListener>> observers = new HashMap<Long, WeakReference<OnRefreshLoadListener>>();

	/**
	 * Capturing again while already captured only repeats the start notification.
	 */
	public void captureByLoader(Long rubricId) {
		capturedByLoader.put(rubricId, true);
		notifyObserversForLoad(rubricId, true,
				OnRefreshLoadListener.UNDEFINE);
	}

	/**
	 * Clears the flag and passes errorCode through unchanged, e.g. SUCCESS or EMPTY_RESPONSE.
	 */
	public void releaseByLoader(Long rubricId,
			int errorCode) {
		capturedByLoader.put(rubricId, false);
		notifyObserversForLoad(rubricId, false,
				errorCode);
	}

	public void captureByRefresher(Long rubricId) {
		capturedByRefresher.put(rubricId, true);
		notifyObserversForRefresh(rubricId, true,
				OnRefreshLoadListener.UNDEFINE);
	}

	public void releaseByRefresher(Long rubricId,
			int errorCode) {
		capturedByRefresher.put(rubricId, false);
		notifyObserversForRefresh(rubricId, false,
				errorCode);
	}

	private boolean isCapturedByLoader(Long rubricId) {
		Boolean result = capturedByLoader.get(rubricId);
		// A rubric never seen counts as not captured.
		return result == null ? false : result.booleanValue();
	}

	public boolean isCapturedByRefresher(Long rubricId) {
		Boolean result = capturedByRefresher.get(rubricId);
		return result == null ? false : result.booleanValue();
	}

	/**
	 * True if either job is running, e.g. loader released and refresher captured gives true.
	 */
	public boolean isCaptured(Long rubricId) {
		return isCapturedByLoader(rubricId) || isCapturedByRefresher(rubricId);
	}

	/**
	 * Replays the current state right away with UNDEFINE, so a listener added mid-load receives
	 * onNewsLoad(true, -1). The observer must not be null, because it is called directly.
	 */
	public void addObserver(Long rubricId, OnRefreshLoadListener observer) {
		observers.put(rubricId, new WeakReference<RefreshLoadHelper.OnRefreshLoadListener>(observer));
		observer.onNewsLoad(isCapturedByLoader(rubricId), OnRefreshLoadListener.UNDEFINE);
		observer.onNewsRefresh(isCapturedByRefresher(rubricId), OnRefreshLoadListener.UNDEFINE);
	}

	private void notifyObserversForLoad(Long rubricId, boolean loadStart,
			int errorCode) {
		if (observers.containsKey(rubricId)) {
			WeakReference<OnRefreshLoadListener> wrap = observers
					.get(rubricId);
			// Null when the listener has been garbage-collected; the event is then dropped.
			OnRefreshLoadListener listener = wrap.get();
			if (listener != null) {
				listener.onNewsLoad(loadStart, errorCode);
			}
		}
	}

	private void notifyObserversForRefresh(Long rubricId,
			boolean refreshStart, int errorCode) {
		if (observers.containsKey(rubricId)) {
			WeakReference<OnRefreshLoadListener> wrap = observers
					.get(rubricId);
			OnRefreshLoadListener listener = wrap.get();
			if (listener != null) {
				listener.onNewsRefresh(refreshStart, errorCode);
			}
		}
	}

}
