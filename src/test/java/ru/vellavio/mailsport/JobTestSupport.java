package ru.vellavio.mailsport;

import android.os.AsyncTask;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import ru.pelraro.contentapps.engine.managers.NetworkReachableChecker;
import ru.pelraro.contentapps.engine.managers.PrefManagerBase;
import ru.vellavio.mailsport.managers.PrefManager;
import ru.vellavio.mailsport.utils.URLManager;
import stubserver.AppDriver;
import stubserver.ContentServer;

/** The set-up the job tests share: the server replacement holding a test's records, stopped after the test. */
public abstract class JobTestSupport {
	protected ContentServer server;

	/**
	 * Starts the server with the records and points the app at it: the Application read the host
	 * before the test started. Where an earlier test's server went away under the app, the app
	 * finds this one on its next ping.
	 */
	protected void startServer(String records) throws IOException {
		server = AppDriver.server(records);
		URLManager.initInstance(RuntimeEnvironment.getApplication());
		AppDriver.waitUntil(NetworkReachableChecker.INSTANCE::isReachable, 15000);
	}

	/**
	 * A new process: the preferences object starts from the stored values and its defaults, not
	 * from what an earlier test left in it.
	 */
	protected static void newPreferences() throws ReflectiveOperationException {
		Field instance = PrefManagerBase.class.getDeclaredField("INSTANCE");
		instance.setAccessible(true);
		instance.set(null, new PrefManager());
		PrefManager.getInstance().initData(RuntimeEnvironment.getApplication());
	}

	/** Lets the app's loads end: a loader still running holds its list for the next test. */
	protected static void waitForBackgroundTasks() {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		AppDriver.waitUntil(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty(), 15000);
		ShadowLooper.idleMainLooper();
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}
}
