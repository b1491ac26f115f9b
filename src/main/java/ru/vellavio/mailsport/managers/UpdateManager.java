/*
 * Drives automatic refresh of the one registered fragment. A daemon timer, started when the enum
 * is first used, fires every 10 s; if the fragment is resumed, it moves to the UI thread and calls
 * timerUpdate once the fragment's last update is older than its interval. Last-update times per
 * prefix are cached in memory, loaded lazily from PrefManager and written through to it. Callers
 * mark a refresh done with setUpdateTime; until they do, timeToUpdate stays true and timerUpdate
 * fires on every tick.
 */
package ru.vellavio.mailsport.managers;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import ru.vellavio.mailsport.fragments.PullToRefreshBaseFragment;

public enum UpdateManager {

	INSTANCE;

	private static final long TIMER_PERIOD = 10000;
	private WeakReference<PullToRefreshBaseFragment> currentFragment;
	private HashMap<String, Long> updateMap = new HashMap<String, Long>();

	private UpdateManager() {
		Timer checker = new Timer(true);
		checker.schedule(new Task(), 0, TIMER_PERIOD);
	}

	/**
	 * A miss is filled from preferences, including a null result, which is then cached because
	 * containsKey is true for it.
	 */
	private Long getFromUpdateMap(String key) {
		if (!updateMap.containsKey(key)) {
			updateMap.put(key, PrefManager.INSTANCE.getUpdateManagerTime(key));
		}
		return updateMap.get(key);
	}

	private void putToUpdateMap(String key, Long value) {
		PrefManager.INSTANCE.setUpdateManagerTime(key, value);
		updateMap.put(key, value);
	}

	public void setFragment(
			WeakReference<PullToRefreshBaseFragment> fragmentWrap) {
		currentFragment = fragmentWrap;
	}

	/**
	 * Example with updateIn30sec: last update at 1000 and now 32000 gives 31000 > 30000, so true;
	 * exactly 30000 is false. A null prefix never updates, and a null time always does.
	 */
	private boolean timeToUpdate(String prefix, boolean updateIn30sec) {
		boolean result = false;
		if (prefix != null) {
			Long lastUpdateTime = getFromUpdateMap(prefix);
			long updateInterval = updateIn30sec ? 30000 : PrefManager.INSTANCE
					.getAutoUpdateTime();
			if (lastUpdateTime == null
					|| (System.currentTimeMillis() - lastUpdateTime > updateInterval)) {
				result = true;
			}
		}
		return result;
	}

	public void setUpdateTime(String prefix) {
		putToUpdateMap(prefix, System.currentTimeMillis());
	}

	public Long getUpdateTime(String prefix) {
		return getFromUpdateMap(prefix);
	}

	private class Task extends TimerTask {

		@Override
		public void run() {
			if (currentFragment != null) {
				PullToRefreshBaseFragment pullToRefreshBaseFragment = currentFragment
						.get();
				if (pullToRefreshBaseFragment != null
						&& pullToRefreshBaseFragment.isResumed()) {
					// isResumed is checked again on the UI thread because the fragment may have
					// paused or been replaced between the timer tick and this run.
					pullToRefreshBaseFragment.getActivity().runOnUiThread(
							new Runnable() {
								@Override
								public void run() {
									if (currentFragment != null) {
										PullToRefreshBaseFragment pullToRefreshBaseFragment = currentFragment
												.get();
										if (pullToRefreshBaseFragment != null
												&& pullToRefreshBaseFragment
														.isResumed()) {
											String prefix = pullToRefreshBaseFragment
													.getPrefix();
											boolean updateIn30sec = pullToRefreshBaseFragment
													.isUpdateIn30sec();
											if (timeToUpdate(prefix,
													updateIn30sec)) {
												pullToRefreshBaseFragment
														.timerUpdate();
											}
										}
									}
								}
							});
				}
			}
		}
	}

}
