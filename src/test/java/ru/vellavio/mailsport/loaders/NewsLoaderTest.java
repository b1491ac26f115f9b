package ru.vellavio.mailsport.loaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.vellavio.mailsport.db.DatabaseManager;
import ru.vellavio.mailsport.managers.RefreshLoadHelpers;
import ru.vellavio.mailsport.utils.URLManager;
import ru.pelraro.contentapps.engine.beans.NewsBloc;
import ru.pelraro.contentapps.engine.managers.NetworkReachableChecker;
import ru.pelraro.contentapps.engine.managers.RefreshLoadHelper.OnRefreshLoadListener;
import stubserver.AppDriver;
import stubserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class NewsLoaderTest {
	private static final String RECORDS = "{\"rubrics\":["
			+ "{\"id\":1,\"parent_id\":0,\"name\":\"Футбол\",\"number\":1,\"alias\":\"football\"},"
			+ "{\"id\":11,\"parent_id\":1,\"name\":\"РФПЛ\",\"number\":2,\"alias\":\"\"},"
			+ "{\"id\":2,\"parent_id\":0,\"name\":\"Хоккей\",\"number\":3,\"alias\":\"hockey\"}],"
			+ "\"news\":[{\"id\":101,\"rubric_id\":1,\"title\":\"Сборная\",\"date_ago\":600,\"is_main\":1},"
			+ "{\"id\":111,\"rubric_id\":11,\"title\":\"Тур РФПЛ\",\"date_ago\":1200},"
			+ "{\"id\":201,\"rubric_id\":2,\"title\":\"КХЛ\",\"date_ago\":300}]}";
	private ContentServer server;
	private final Result result = new Result();

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void refreshOfAParentRubricStoresItsNewsAndItsSubRubricsButNotAnotherRubrics() throws Exception {
		start(0);
		load(1L);

		assertEquals(OnRefreshLoadListener.SUCCESS, result.code);
		List<Long> stored = new ArrayList<>();
		for (NewsBloc news : DatabaseManager.getInstanceDatabaseManager().getNewsBlocDao().queryForAll()) {
			stored.add(news.getId());
		}
		stored.sort(null);
		assertEquals(List.of(101L, 111L), stored);
	}

	/** A server that is down is a connection error, and the reachability ping finds it back up. */
	@Test
	public void aServerThatIsDownIsAConnectErrorUntilThePingReachesItAgain() throws Exception {
		start(0);
		int port = server.getHttpPort();
		server.stop();
		load(1L);

		assertEquals(OnRefreshLoadListener.CONNECT_ERROR, result.code);
		assertFalse(NetworkReachableChecker.INSTANCE.isReachable());
		start(port);
		assertTrue(AppDriver.waitUntil(NetworkReachableChecker.INSTANCE::isReachable, 15000));
	}

	private void start(int port) throws Exception {
		server = port == 0 ? AppDriver.server(RECORDS) : ContentServer.start(port, 0, RECORDS);
		URLManager.initInstance(RuntimeEnvironment.getApplication());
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
