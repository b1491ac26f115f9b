package ru.vellavio.mailsport.loaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.vellavio.mailsport.JobTestSupport;
import ru.vellavio.mailsport.managers.RefreshLoadHelpers;
import ru.pelraro.contentapps.engine.managers.NetworkReachableChecker;
import ru.pelraro.contentapps.engine.managers.RefreshLoadHelper.OnRefreshLoadListener;
import ru.pelraro.contentapps.engine.utils.Error;
import ru.pelraro.contentapps.engine.utils.HttpUtils;
import ru.vellavio.mailsport.utils.URLManager;
import stubserver.AppDriver;
import stubserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class NewsLoaderTest extends JobTestSupport {
	private static final String RECORDS = "{\"rubrics\":["
			+ "{\"id\":1,\"parent_id\":0,\"name\":\"Футбол\",\"number\":1,\"alias\":\"football\"}],"
			+ "\"news\":[{\"id\":101,\"rubric_id\":1,\"title\":\"Сборная\",\"date_ago\":600,\"is_main\":1}]}";
	private final Result result = new Result();

	/** A server that is down is a connection error, and the reachability ping finds it back up. */
	@Test
	public void aServerThatIsDownIsAConnectErrorUntilThePingReachesItAgain() throws Exception {
		startServer(RECORDS);
		int port = server.getHttpPort();
		server.stop();
		load(1L);

		assertEquals(OnRefreshLoadListener.CONNECT_ERROR, result.code);
		assertFalse(NetworkReachableChecker.INSTANCE.isReachable());
		server = ContentServer.start(port, 0, RECORDS);
		assertTrue(AppDriver.waitUntil(NetworkReachableChecker.INSTANCE::isReachable, 15000));
	}

	/** Replies other than 200 give their connection back, so the loads after them still get through. */
	@Test
	public void loadsGetThroughAfterRepliesOtherThan200() throws Exception {
		startServer(RECORDS);
		for (int i = 0; i < 2; i++) {
			try {
				// the server replacement serves no videos: 404
				HttpUtils.getContent(URLManager.getInstance().GET_VIDEOS, null, false);
			} catch (Error e) {
			}
		}
		load(1L);

		assertEquals(OnRefreshLoadListener.SUCCESS, result.code);
	}

	private void load(long rubricId) {
		RefreshLoadHelpers.NEWS.addObserver(rubricId, result);
		new NewsLoader(rubricId, true, true, System.currentTimeMillis(), 0, true).execute();
		assertTrue(AppDriver.waitUntil(() -> result.code != OnRefreshLoadListener.UNDEFINE, 15000));
	}

	/** The result code the loader reports when it releases the rubric, as the rubric screen hears it. */
	static class Result implements OnRefreshLoadListener {
		int code = UNDEFINE;

		@Override
		public void onNewsRefresh(boolean refresh, int errorCode) {
			if (!refresh) {
				code = errorCode;
			}
		}

		@Override
		public void onNewsLoad(boolean load, int errorCode) {
		}
	}
}
