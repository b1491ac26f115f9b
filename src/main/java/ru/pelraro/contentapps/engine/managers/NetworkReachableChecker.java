/*
 * Keeps one app-wide view of whether the server host can be reached, combining system connectivity
 * broadcasts with HTTP probes, and tells weakly held listeners about changes. lastState holds the
 * current belief. setUnreachable turns it false, notifies listeners and starts a probe;
 * isReachable starts a probe while it is false. One probe runs at a time on a daemon Timer,
 * guarded by hasTimerTask and timerLock. A successful probe posts to NotifyHandler, so the
 * "reachable" notification is delivered on the handler's thread. init creates that handler and
 * registers the receiver, so it must run, on a thread with a Looper, before a probe can report
 * success.
 */
package ru.pelraro.contentapps.engine.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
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
     * Used as the schedule period, but each task cancels its own timer after the first run, so
     * every timer probes only once.
     */
    private static final int CHECK_TIMEOUT_MS = 1000*10;

    public interface OnNetworkReachableChangeListener {
        void onNetworkReachableChange(boolean reachable);
    }

    public void init(Context context) {
        notifyHandler = new NotifyHandler(this);

        connReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The flag defaults to false when the broadcast lacks the extra.
                noConnectivityByReceiver = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

                // Probes start only while lastState is false or about to become false, so a
                // pending probe means listeners already heard "unreachable"; it is cancelled
                // without notifying again.
                if (noConnectivityByReceiver) {
                    if (hasTimerTask) {
                        // hasTimerTask is re-checked under the lock because a finishing probe may
                        // have cleared it meanwhile.
                        synchronized (timerLock) {
                            if (hasTimerTask) {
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

    private NotifyHandler notifyHandler;
    /**
     * A shared placeholder value that lets the WeakHashMap act as a weak set of listeners.
     */
    private static Object dummy = new Object();

    private BroadcastReceiver connReceiver;
    /**
     * While true, checkForSuccess starts no probe.
     */
    private boolean noConnectivityByReceiver;

    private Timer timer;
    /**
     * The host is assumed reachable until told otherwise.
     */
    private boolean lastState = true;
    /**
     * Volatile so the unlocked fast-path reads see updates from the timer thread; writes happen
     * under timerLock.
     */
    private volatile Boolean hasTimerTask = false;
    private final Object timerLock = new Object();

    private HttpClient httpClient;
    private WeakHashMap<OnNetworkReachableChangeListener, Object> observers;

    /**
     * Builds an HTTP client with 5-second pool, connect and socket timeouts for plain http on port
     * 80, using a thread-safe connection manager because probes run on the timer thread.
     */
    NetworkReachableChecker() {
        HttpParams httpParams = new BasicHttpParams();
        ConnManagerParams.setTimeout(httpParams, 5*1000);
        HttpConnectionParams.setConnectionTimeout(httpParams, 5*1000);
        HttpConnectionParams.setSoTimeout(httpParams, 5*1000);
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        ThreadSafeClientConnManager tsConnMngr = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
        httpClient = new DefaultHttpClient(tsConnMngr, httpParams);

        observers = new WeakHashMap<OnNetworkReachableChangeListener, Object>();
    }

    /**
     * A false result only starts a probe; a later recovery arrives through the listeners, not
     * through this return value.
     */
    public boolean isReachable() {
        if (lastState) {
            return true;
        }

        checkForSuccess();
        return false;
    }

    private void checkForSuccess() {
        if (noConnectivityByReceiver) {
            return;
        }

        if (!hasTimerTask) {
            synchronized (timerLock) {
                if (noConnectivityByReceiver || hasTimerTask) {
                    return;
                }

                hasTimerTask = true;
                // A fresh daemon Timer is created for each probe because a cancelled Timer cannot
                // schedule again; delay 0 runs the probe at once.
                timer = new Timer(true);
                timer.schedule(new CheckerTask(), 0, CHECK_TIMEOUT_MS);
            }
        }
    }

    /**
     * Only the true-to-false transition notifies and probes, so repeated calls while unreachable
     * do nothing more.
     */
    public void setUnreachable() {
        if (lastState) {
            notifyObservers(false);
            checkForSuccess();
        }

        lastState = false;
    }

    /**
     * Listeners are weak keys, so this map does not keep them alive, and adding the same listener
     * twice keeps one entry.
     */
    public void addObserver(OnNetworkReachableChangeListener l) {
        observers.put(l, dummy);
    }

    public void removeObserver(OnNetworkReachableChangeListener l) {
        observers.remove(l);
    }

    private void notifyObservers(boolean state) {
        for (OnNetworkReachableChangeListener element : observers.keySet()) {
            if (element != null) {
                element.onNetworkReachableChange(state);
            }
        }
    }

    /**
     * Static, with a weak reference to the outer instance; each message, whatever its content,
     * notifies listeners with true.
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
    };

    /**
     * Sends one GET to HOST_URL; only status 200 counts as reachable, and any exception counts as
     * unreachable.
     */
    private class CheckerTask extends TimerTask {

        @Override
        public void run() {
            boolean state = false;
            try {
                HttpRequestBase mRequest = new HttpGet(URLManagerBase.getInstanceBase().HOST_URL);
                HttpResponse response = httpClient.execute(mRequest);
                state = response.getStatusLine().getStatusCode() == 200 ? true : false;
                if (response.getEntity() != null) {
                    // Consuming the entity returns the connection to the pool for later probes.
                    response.getEntity().consumeContent();
                }
            } catch (Exception e) {
                state = false;
            }

            // Only a false-to-true change is reported; a failed probe leaves lastState unchanged
            // and schedules no retry, so the next probe waits for another checkForSuccess call.
            if (!lastState && state) {
                lastState = state;
                notifyHandler.sendEmptyMessage(0);
            }

            // The task cancels the timer it runs on and clears the flag, letting the next
            // checkForSuccess start a new probe.
            synchronized (timerLock) {
                timer.cancel();
                timer.purge();
                hasTimerTask = false;
            }
        }
    }
}
