/*
 * Tracks whether the network is reachable by combining connectivity broadcasts with a repeated
 * HTTP GET probe, and tells weakly held listeners about changes. lastState starts true and becomes
 * false on a no-connectivity broadcast or on setUnreachable; it becomes true again only when a
 * probe gets status 200 while the probe timer is still active and no no-connectivity broadcast has
 * arrived. The probe timer is created and cancelled only under timerLock. "Unreachable" notices
 * reach observers on the thread that triggered them, while "reachable" notices go through a
 * Handler to the thread that called init. init must run before any probe can succeed, because the
 * probe task uses notifyHandler.
 */
package ru.vellavio.mailsport.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public enum NetworkReachableChecker {

	INSTANCE;

	/**
	 * This is the repeat period between probes, not a request timeout; each request is bounded
	 * separately by the 5000 ms client settings.
	 */
	private static final int CHECK_TIMEOUT_MS = 10000;

	public interface OnNetworkReachableChangeListener {
		public void onNetworkReachableChange(boolean isNetworkReachable);
	}

	/**
	 * Shared placeholder value, because the WeakHashMap is used only as a set of listeners.
	 */
	private static Object dummy = new Object();
	/**
	 * Starts true, so isReachable answers true before any broadcast or failed probe has been seen.
	 */
	private volatile boolean lastState = true;
	private NotifyHandler notifyHandler;
	private Timer timer;
	/**
	 * True while a probe timer is scheduled; it is read without the lock for a quick check but
	 * written only under timerLock.
	 */
	private volatile Boolean hasTimerTask = false;
	/**
	 * Last EXTRA_NO_CONNECTIVITY value; while true, no probe is started and no probe success is
	 * accepted.
	 */
	private volatile boolean noConnectivityByReceiver;
	private final Object timerLock = new Object();
	private BroadcastReceiver connReceiver;
	/**
	 * Weak keys let a listener that was never removed still be garbage-collected.
	 */
	private WeakHashMap<OnNetworkReachableChangeListener, Object> observers;
	private HttpClient httpClient;

	private NetworkReachableChecker() {
		HttpParams params = new BasicHttpParams();
		// Waiting for a pooled connection, connecting and reading are each capped at 5000 ms.
		ConnManagerParams.setTimeout(params, 5000);
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		HttpConnectionParams.setSoTimeout(params, 5000);
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Only the http scheme is registered, so the probe URL must be plain http on this client.
		schemeRegistry.register(new Scheme("http",
				PlainSocketFactory.getSocketFactory(), 80));
		ClientConnectionManager cm = new ThreadSafeClientConnManager(params,
				schemeRegistry);
		httpClient = new DefaultHttpClient(cm, params);

		observers = new WeakHashMap<NetworkReachableChecker.OnNetworkReachableChangeListener, Object>();
	}

	/**
	 * The no-argument Handler binds to the calling thread's Looper, so this must be called on a
	 * thread that has one. The receiver is registered on the application context.
	 */
	public void init(Context context) {
		notifyHandler = new NotifyHandler(NetworkReachableChecker.INSTANCE);
		connReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing extra defaults to false, which is treated as having connectivity.
				noConnectivityByReceiver = intent.getBooleanExtra(
						ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
				if (noConnectivityByReceiver) {
					// A running probe is stopped without notifying anyone, because probes only run
					// while lastState is already false. With no probe running, observers get
					// false, even on a repeated no-connectivity broadcast.
					if (hasTimerTask) {
						synchronized (timerLock) {
							if (hasTimerTask) {
								// A cancelled Timer cannot be reused; checkForSuccess creates a
								// fresh one next time.
								timer.cancel();
								timer.purge();
								hasTimerTask = false;
							}
						}
					} else {
						notifyObservers(false);
					}
					lastState = false;
				} else if (!lastState) {
					checkForSuccess();
				}
			}
		};
		context.getApplicationContext().registerReceiver(connReceiver,
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * Returns the cached state. When that state is false, it also starts probing, so a later
	 * recovery arrives through observers, not through this return value.
	 */
	public boolean isReachable() {
		if (lastState) {
			return true;
		}

		checkForSuccess();

		return false;
	}

	private void checkForSuccess() {
		// Double-checked: a cheap volatile test first, then a recheck under the lock so two
		// threads cannot each create a timer.
		if (!noConnectivityByReceiver && !hasTimerTask) {
			synchronized (timerLock) {
				if (!noConnectivityByReceiver && !hasTimerTask) {
					hasTimerTask = true;
					// Daemon timer with delay 0, so the first probe runs at once and then repeats
					// every CHECK_TIMEOUT_MS.
					timer = new Timer(true);
					timer.schedule(new CheckerTask(), 0, CHECK_TIMEOUT_MS);
				}
			}
		}
	}

	/**
	 * Observers are notified and probing starts only on the true-to-false transition; later calls
	 * just keep the state false.
	 */
	public void setUnreachable() {
		if (lastState) {
			notifyObservers(false);
			checkForSuccess();
		}
		lastState = false;
	}

	public void addObserver(OnNetworkReachableChangeListener observer) {
		observers.put(observer, dummy);
	}

	public void removeObserver(OnNetworkReachableChangeListener observer) {
		observers.remove(observer);
	}

	/**
	 * Runs on the caller's thread over the live key set, so a listener must not add or remove
	 * observers inside its callback.
	 */
	private void notifyObservers(boolean isMailRuSeen) {
		for (Iterator<OnNetworkReachableChangeListener> iterator = observers
				.keySet().iterator(); iterator.hasNext();) {
			OnNetworkReachableChangeListener element = iterator.next();
			if (element != null) {
				element.onNetworkReachableChange(isMailRuSeen);
			}
		}
	}

	/**
	 * Holds the checker only weakly. Any message, whatever its contents, makes it notify observers
	 * that the network is reachable.
	 */
	private static class NotifyHandler extends Handler {
		private WeakReference<NetworkReachableChecker> outerWrap;

		public NotifyHandler(NetworkReachableChecker outer) {
			outerWrap = new WeakReference<NetworkReachableChecker>(outer);
		}

		@Override
		public void handleMessage(Message msg) {
			NetworkReachableChecker outer = null;

			if (outerWrap != null) {
				outer = outerWrap.get();
			}
			if (outer != null) {
				outer.notifyObservers(true);
			}
		}
	}

	private class CheckerTask extends TimerTask {

		@Override
		public void run() {
			boolean result = false;
			try {
				// Only status 200 counts as reachable; any exception, including a timeout, counts
				// as a failure.
				HttpGet httpGet = new HttpGet("http://reachability.example");
				HttpResponse httpResponse = httpClient.execute(httpGet);
				int status = httpResponse.getStatusLine().getStatusCode();
				if (httpResponse.getEntity() != null) {
					// Consuming the body releases the connection back to the pooled connection
					// manager for the next probe.
					httpResponse.getEntity().consumeContent();
				}
				result = status == HttpStatus.SC_OK;
			} catch (Exception e) {
				result = false;
			}

			// A success is applied only if the state is still unreachable, the timer was not
			// cancelled meanwhile and no no-connectivity broadcast arrived; otherwise it is
			// dropped. A failure leaves the timer running for the next period.
			synchronized (timerLock) {
				if (!lastState && result && hasTimerTask && !noConnectivityByReceiver) {
					lastState = result;
					timer.cancel();
					timer.purge();
					hasTimerTask = false;
					// Hands off to the Handler so observers are called on the init thread, not the
					// timer thread.
					notifyHandler.sendEmptyMessage(0);
				}
			}
		}
	}
}
