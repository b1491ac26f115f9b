/*
 * Robolectric tests of the app's start. The splash is launched, nextMain builds the Main that the
 * splash asked for from its intent, and pages are read from the pager child on screen. The tests
 * check the main and rubric pages, indicator titles, side bar modes, loading everything for
 * offline reading, a news picture, and starting while the server is down. stopServer points the
 * app back at the server and waits for it to be reachable before stopping it, since a test may
 * leave the app aimed at a stopped server.
 */
package ru.vellavio.mailsport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.pelraro.contentapps.engine.managers.NetworkReachableChecker;
import ru.pelraro.mailnews.widgets.BgImgContainer;
import ru.pelraro.mailnews.widgets.WebImageDrawable;
import ru.pelraro.sport.R;
import ru.vellavio.mailsport.adapters.MainPagerAdapter;
import ru.vellavio.mailsport.db.DatabaseManager;
import ru.vellavio.mailsport.utils.URLManager;
import stubserver.AppDriver;
import stubserver.ContentServer;

/** The program's start as a user sees it: splash, then Main with its pages and side bar. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends JobTestSupport {
	/**
	 * Single quotes keep the JSON readable in source and are turned into double quotes here. Match
	 * 501 is marked for the informer. News 7 and 8 belong to football and hockey, and gallery 31
	 * belongs to football.
	 */
	static final String DATA = ("{'rubrics':["
			+ "{'id':1,'parent_id':0,'name':'Футбол','number':1,'alias':'football'},"
			+ "{'id':2,'parent_id':0,'name':'Хоккей','number':2,'alias':'hockey'}],"
			+ "'news':[{'id':7,'rubric_id':1,'date_ago':600,'title':'Зенит взял кубок','hot':0},"
			+ "{'id':8,'rubric_id':2,'date_ago':900,'title':'СКА обыграл Спартак'}],"
			+ "'galleries':[{'id':31,'rubric_id':1,'date_ago':60,'title':'Финал в фотографиях'}],"
			+ "'agendas':[{'id':101,'sport_id':1,'name':'Кубок России','seasons':[]}],"
			+ "'matches':[{'id':501,'agenda_id':101,'team1':{'name':'Рубин'},'team2':{'name':'Ахмат'},"
			+ "'date_ago':0,'status':3,'score':'2:1','informer':true}]}").replace('\'', '"');

	@Override
	@After
	public void stopServer() {
		// There is nothing to stop when the test never started a server.
		if (server == null) {
			return;
		}
		// A start without the server leaves the app offline; it comes back once the host answers.
		server.pointAppHere();
		// URLManager is rebuilt so the address set by pointAppHere takes effect.
		URLManager.initInstance(RuntimeEnvironment.getApplication());
		AppDriver.waitUntil(NetworkReachableChecker.INSTANCE::isReachable, 10000);
		server.stop();
	}

	/** Points the app at a server; MailApp set up URLManager before the server existed. */
	private static void pointAt(ContentServer server) {
		server.pointAppHere();
		URLManager.initInstance(RuntimeEnvironment.getApplication());
	}

	/** Takes the Main that the splash asked for, keeping its controller for new intents. */
	private static ActivityController<Main> nextMain() {
		// A one-element array lets the lambda hand out the intent. Started activities are taken in
		// order, so the first one found must be Main. setup then runs Main up to resumed.
		Intent[] intent = new Intent[1];
		AppDriver.waitUntil(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 30000);
		assertEquals(Main.class.getName(), intent[0].getComponent().getClassName());
		return Robolectric.buildActivity(Main.class, intent[0]).setup();
	}

	/** The pager page on screen. */
	private static View shownPage(Main main) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			// The page on screen is the child whose left edge equals the pager's scroll offset,
			// which is 0 for page 0. The title strip is also a child and is skipped. Returns null
			// when no child matches, for example before layout.
			if (!(child instanceof PagerTitleStrip) && child.getLeft() == pager.getScrollX()) {
				return child;
			}
		}
		return null;
	}

	private static List<String> page(Main main) {
		View page = shownPage(main);
		return page == null ? Collections.<String>emptyList() : AppDriver.texts(page);
	}

	private static List<String> titles(Main main) {
		return AppDriver.texts(main.findViewById(R.id.indicator));
	}

	private static boolean shows(Main main, String text) {
		// Texts are joined with newlines, so "Рубин\nАхмат" checks two texts in a row. The check
		// waits up to 10 s.
		return AppDriver.waitUntil(() -> String.join("\n", page(main)).contains(text), 10000);
	}

	/**
	 * The main page must show football news 7 and match 501, with the indicator titles Главное and
	 * Футбол. Page 2 must show only hockey news 8, with Футбол and Хоккей.
	 */
	@Test
	public void startShowsRubricsMainPageNewsAndLiveScores() throws Exception {
		startServer(DATA);
		AppDriver.launch();
		Main main = nextMain().get();
		assertTrue(page(main).toString(), shows(main, "Зенит взял кубок"));
		assertTrue(page(main).toString(), shows(main, "Рубин\nАхмат"));
		assertEquals(List.of("Главное", "Футбол"), titles(main));

		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2, false);
		assertTrue(page(main).toString(), shows(main, "СКА обыграл Спартак"));
		assertFalse(page(main).contains("Зенит взял кубок"));
		assertEquals(List.of("Футбол", "Хоккей"), titles(main));
	}

	/**
	 * The side bar stays hidden until the left top button is pressed. Its item 1 closes it and
	 * shows the live pages with uppercase titles. Main.run with GALLERIES then leads to gallery 31
	 * with no titles.
	 */
	@Test
	public void sideBarAndRunSwitchModes() throws Exception {
		startServer(DATA);
		AppDriver.launch();
		ActivityController<Main> controller = nextMain();
		Main main = controller.get();
		View sideBar = main.getSideBarView();
		assertFalse(sideBar.isShown());

		main.findViewById(R.id.topmenu_leftBtn).performClick();
		assertTrue(sideBar.isShown());
		assertEquals(List.of("Новости", "Онлайн", "Фото", "Инфографика", "Сюжеты", "Избранное", "О программе",
				"Загрузить всё для чтения без сети"), AppDriver.texts(sideBar));
		ListView menu = (ListView) main.findViewById(R.id.sideBarList);
		menu.performItemClick(menu.getChildAt(1), 1, menu.getItemIdAtPosition(1));
		assertFalse(sideBar.isShown());
		assertTrue(page(main).toString(), shows(main, "Ахмат"));
		assertEquals(List.of("ФУТБОЛ", "ХОККЕЙ"), titles(main));

		Main.run(main, MainPagerAdapter.GALLERIES);
		// Main.run only starts the intent; newIntent delivers it to the same controlled Main.
		controller.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(page(main).toString(), shows(main, "Финал в фотографиях"));
		assertEquals(List.of(), titles(main));
	}

	/**
	 * While loading runs, the button is disabled. Once it is enabled again, within 20 s, it must
	 * show its old text, and both articles must be in the database.
	 */
	@Test
	public void loadEverythingKeepsTheArticlesOfAllRubrics() throws Exception {
		startServer(DATA);
		AppDriver.launch();
		Main main = nextMain().get();
		main.findViewById(R.id.topmenu_leftBtn).performClick();
		TextView loadAll = (TextView) main.findViewById(R.id.sideBarLoadmore);
		String idle = loadAll.getText().toString();
		loadAll.performClick();
		assertFalse(loadAll.isEnabled());
		assertTrue(AppDriver.waitUntil(loadAll::isEnabled, 20000));
		assertEquals(idle, loadAll.getText().toString());
		assertEquals("Зенит взял кубок", DatabaseManager.getInstanceDatabaseManager().getArticle(7).getTitle());
		assertEquals("СКА обыграл Спартак", DatabaseManager.getInstanceDatabaseManager().getArticle(8).getTitle());
	}

	/** NewsBlocImgLoader puts the picture the server serves for a news into its main page row. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aMainPageRowShowsThePictureServedForItsNews() throws Exception {
		// Native graphics mode gives bitmaps real pixels. News 9 is added with a relative image
		// path. The row holding that image must show a WebImageDrawable whose first pixel matches
		// the served picture and which is narrower than it, meaning it was scaled down.
		startServer(DATA);
		server.add("news", "[{\"id\":9,\"rubric_id\":1,\"date_ago\":60,\"title\":\"Кубок поднят\",\"hot\":1,"
				+ "\"image\":\"/img/cup.png?w=480&h=320\"}]");
		String url = server.httpBase() + "/img/cup.png?w=480&h=320";
		AppDriver.launch();
		Main main = nextMain().get();
		// A one-element array lets the lambda hand out the row it found.
		BgImgContainer[] row = new BgImgContainer[1];
		assertTrue(AppDriver.waitUntil(() -> (row[0] = picture(shownPage(main), url)) != null
				&& row[0].getDrawable() instanceof WebImageDrawable, 10000));

		Bitmap shown = ((WebImageDrawable) row[0].getDrawable()).getBitmap();
		Bitmap served;
		try (InputStream in = new URL(url).openStream()) {
			served = BitmapFactory.decodeStream(in);
		}
		assertEquals(served.getPixel(0, 0), shown.getPixel(0, 0));
		assertTrue(shown.getWidth() + " of " + served.getWidth(), shown.getWidth() < served.getWidth());
	}

	/**
	 * Depth-first search of the view tree for the BgImgContainer showing url. Returns the first
	 * one found, or null.
	 */
	private static BgImgContainer picture(View view, String url) {
		if (view instanceof BgImgContainer && url.equals(((BgImgContainer) view).getWebImageUrl())) {
			return (BgImgContainer) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			BgImgContainer found = picture(((ViewGroup) view).getChildAt(i), url);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * A server is made and stopped, so its address answers nothing. The first start has no cached
	 * data: the splash alerts, alerts again after a rotation, and agreeing ends it without
	 * starting Main. After a start with the server has cached the rubrics, a start against the
	 * dead address shows the no-network alert instead. Agreeing then opens Main with those
	 * rubrics.
	 */
	@Test
	public void startWithoutServerOffersTheCachedRubrics() throws Exception {
		ContentServer gone = AppDriver.server("{}");
		gone.stop();
		pointAt(gone);
		Activity launched = AppDriver.launch();
		assertTrue(AppDriver.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 30000));
		// turned while the alert shows: the splash tries again and alerts again
		AlertDialog beforeTurn = ShadowAlertDialog.getLatestAlertDialog();
		Activity first = AppDriver.recreate(launched);
		// The new alert is told apart from the old one by identity.
		assertTrue(AppDriver.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != beforeTurn, 30000));
		AlertDialog noData = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.alert_NoNetworkAndData)[0],
				shadowOf(noData).getMessage().toString());
		noData.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppDriver.waitUntil(first::isFinishing, 5000));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		startServer(DATA);
		AppDriver.launch();
		// Takes the Main intent of the successful start, so the next intent found belongs to the
		// second splash.
		nextMain();
		pointAt(gone);
		Activity splash = AppDriver.launch();
		// Waits for an alert other than the one from the first part of the test.
		assertTrue(AppDriver.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != noData, 30000));
		AlertDialog cached = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.alert_NoNetwork)[0],
				shadowOf(cached).getMessage().toString());
		cached.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Main main = nextMain().get();
		assertTrue(splash.isFinishing());
		assertEquals(List.of("Главное", "Футбол"), titles(main));
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2, false);
		assertTrue(AppDriver.waitUntil(() -> titles(main).equals(List.of("Футбол", "Хоккей")), 5000));
	}
}
