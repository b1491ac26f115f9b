package ru.vellavio.mailsport.loaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.vellavio.mailsport.db.DatabaseManager;
import ru.vellavio.mailsport.fragments.CommentFragment;
import ru.vellavio.mailsport.managers.PrefManager;
import ru.vellavio.mailsport.managers.RefreshLoadHelpers;
import ru.vellavio.mailsport.utils.URLManager;
import ru.pelraro.contentapps.engine.beans.CommentsBean;
import ru.pelraro.contentapps.engine.managers.RefreshLoadHelper.OnRefreshLoadListener;
import ru.pelraro.contentapps.engine.utils.AuthorizeProcessing;
import ru.pelraro.contentapps.engine.utils.Error;
import stubserver.AppDriver;
import stubserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class SharedLoadersTest {
	private ContentServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * A comment posted over https with the Mpop cookie from sign-in comes back from the comment
	 * list; without the cookie the server's 499 (sign-in needed) reaches the caller.
	 */
	@Test
	public void signedInCommentComesBackFromTheCommentListAndWithoutTheCookieGets499() throws Exception {
		server = AppDriver.server("{\"users\":[{\"login\":\"fan@pelraro.ru\",\"password\":\"goal\",\"name\":\"Болельщик\"}],"
				+ "\"rubrics\":[{\"id\":1,\"parent_id\":0,\"name\":\"Футбол\",\"number\":1,\"alias\":\"football\"}],"
				+ "\"news\":[{\"id\":700,\"rubric_id\":1,\"title\":\"Матч\",\"date_ago\":600}]}");
		URLManager.initInstance(RuntimeEnvironment.getApplication());
		String cookie = AuthorizeProcessing.authorize("fan@pelraro.ru", "goal", "1.0", "", "").getToken();
		PrefManager.getInstance().setUserToken(cookie.substring(0, cookie.indexOf(';')), System.currentTimeMillis() + 3600000);

		assertEquals(Error.Type.SUCCESS, SharedLoaders.sendComment(null, 700, "Вот это гол & пас", null).getType());
		int[] code = {OnRefreshLoadListener.UNDEFINE};
		OnRefreshLoadListener listener = new OnRefreshLoadListener() {
			@Override
			public void onNewsRefresh(boolean refresh, int errorCode) {
				code[0] = refresh ? code[0] : errorCode;
			}

			@Override
			public void onNewsLoad(boolean load, int errorCode) {
			}
		};
		RefreshLoadHelpers.COMMENTS.addObserver(CommentFragment.FRAGMENT_ID, listener);
		new CommentsLoader(700L, true, 0, null).execute();
		assertTrue(AppDriver.waitUntil(() -> code[0] != OnRefreshLoadListener.UNDEFINE, 15000));
		List<String> comments = new ArrayList<>();
		for (CommentsBean c : DatabaseManager.getInstanceDatabaseManager().getCommentsDao().queryForAll()) {
			comments.add(c.getAuthor() + ": " + c.getText());
		}
		assertEquals(List.of("Болельщик: Вот это гол & пас"), comments);

		PrefManager.getInstance().setUserToken("", 0);
		assertEquals(499, SharedLoaders.sendComment(null, 700, "Ещё", null).getCode());
	}
}
