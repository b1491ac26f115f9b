/*
 * Robolectric tests that start the app against RECORDS and work through Main: the live page and a
 * match's messages, push subscriptions as seen in the server's dump, the main page informer,
 * competition tables and tours, and biathlon races and standings. Every test begins with openMain,
 * which also starts the server, since the class has no setup step of its own. Rows are found by
 * item id through the adapter, and pages are read from the pager fragment that is current.
 */
package ru.vellavio.mailsport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.AppDriver;
import ru.pelraro.sport.R;
import ru.vellavio.mailsport.adapters.MainPagerAdapter;
import ru.vellavio.mailsport.managers.PrefManager;
import ru.vellavio.mailsport.widgets.SportInformer;

/**
 * The sport jobs driven from the program's start: live pages and the main page's informer, the
 * match page with its push subscription, competitions with their tables, biathlon races and
 * standings, against the server replacement holding the records written here.
 */
@RunWith(RobolectricTestRunner.class)
public class SportJobsTest extends JobTestSupport {

	/**
	 * Three sports. Football agenda 101 has the current stage 1001 and stage 1002, whose table
	 * lists Гамма with 1 point before Дельта with 4. All four matches are in stage 1001, tour 1,
	 * and match 7001 has a state and two messages. Biathlon agenda 301 has stages 3001 and 3002
	 * with one race each. Overall standings come as one personal table and one team table.
	 */
	private static final String RECORDS = "{"
			+ "\"rubrics\": ["
			+ "{\"id\": 1, \"parent_id\": 0, \"name\": \"Футбол\", \"number\": 1, \"alias\": \"football\"},"
			+ "{\"id\": 2, \"parent_id\": 0, \"name\": \"Хоккей\", \"number\": 2, \"alias\": \"hockey\"},"
			+ "{\"id\": 3, \"parent_id\": 0, \"name\": \"Биатлон\", \"number\": 3, \"alias\": \"biathlon\"}],"
			+ "\"agendas\": ["
			+ "{\"id\": 101, \"sport_id\": 1, \"name\": \"Кубок Севера\", \"seasons\": [{\"competition_id\": 501, \"name\": \"2025\", \"is_current\": true, \"stages\": ["
			+ "{\"id\": 1001, \"name\": \"Группы\", \"is_current\": true, \"tables\": [{\"name\": \"Группа A\", \"teams\": ["
			+ "{\"team\": \"Альфа\", \"games\": 2, \"wined\": 2, \"goal\": 5, \"missed\": 1, \"score\": 6},"
			+ "{\"team\": \"Бета\", \"games\": 2, \"losed\": 2, \"goal\": 1, \"missed\": 5, \"score\": 0}]}]},"
			+ "{\"id\": 1002, \"name\": \"Финал\", \"tables\": [{\"name\": \"Финальная группа\", \"teams\": ["
			+ "{\"team\": \"Гамма\", \"games\": 2, \"equal\": 1, \"losed\": 1, \"goal\": 2, \"missed\": 3, \"score\": 1},"
			+ "{\"team\": \"Дельта\", \"games\": 2, \"wined\": 1, \"equal\": 1, \"goal\": 3, \"missed\": 2, \"score\": 4}]}]}]}]},"
			+ "{\"id\": 301, \"sport_id\": 3, \"name\": \"Кубок мира\", \"seasons\": [{\"competition_id\": 503, \"name\": \"2025\", \"is_current\": true, \"stages\": ["
			+ "{\"id\": 3001, \"name\": \"Эстерсунд\"}, {\"id\": 3002, \"name\": \"Анси\"}]}]}],"
			+ "\"matches\": ["
			+ "{\"id\": 7001, \"stage_id\": 1001, \"tour_num\": 1, \"team1\": {\"name\": \"Альфа\"}, \"team2\": {\"name\": \"Бета\"},"
			+ " \"date_ago\": 1800, \"status\": 3, \"score\": \"2:1\", \"state\": \"1-й тайм\","
			+ " \"translation\": [{\"num\": 1, \"text\": \"Стартовый свисток\", \"time\": \"1'\"}, {\"num\": 2, \"text\": \"Гол Альфы\", \"time\": \"12'\"}]},"
			+ "{\"id\": 7002, \"stage_id\": 1001, \"tour_num\": 1, \"team1\": {\"name\": \"Гамма\"}, \"team2\": {\"name\": \"Дельта\"},"
			+ " \"date_ago\": 3600, \"status\": 3, \"score\": \"0:4\"},"
			+ "{\"id\": 7003, \"stage_id\": 1001, \"tour_num\": 1, \"team1\": {\"name\": \"Омега\"}, \"team2\": {\"name\": \"Сигма\"},"
			+ " \"date_ago\": 5400, \"status\": 3, \"score\": \"3:3\"},"
			+ "{\"id\": 7004, \"stage_id\": 1001, \"tour_num\": 1, \"team1\": {\"name\": \"Каппа\"}, \"team2\": {\"name\": \"Лямбда\"},"
			+ " \"date_ago\": 7200, \"status\": 3, \"score\": \"5:2\"}],"
			+ "\"races\": ["
			+ "{\"id\": 9001, \"stage_id\": 3001, \"name\": \"Спринт 10 км\", \"gender\": \"Мужчины\", \"date_ago\": 864000, \"status\": 1},"
			+ "{\"id\": 9002, \"stage_id\": 3002, \"name\": \"Масс-старт 12,5 км\", \"gender\": \"Женщины\", \"date_ago\": 172800, \"status\": 1}],"
			+ "\"overall\": ["
			+ "{\"id\": 1, \"name\": \"Общий зачёт\", \"type\": \"personal\", \"results\": [{\"place\": 1, \"country\": \"NOR\", \"rating\": \"900\", \"player\": {\"firstname\": \"Ула\", \"lastname\": \"Нурдман\"}}]},"
			+ "{\"id\": 2, \"name\": \"Кубок наций\", \"type\": \"team\", \"results\": [{\"place\": 1, \"country\": \"SWE\", \"rating\": \"2750\", \"player\": {}}]}]"
			+ "}";

	/**
	 * The live page must list match 7001 with its teams and score, and its match page must show
	 * the state and both messages.
	 */
	@Test
	public void aLiveMatchOpenedFromTheLivePageShowsItsScoreAndMessages() throws Exception {
		Main main = openMain();
		sideBar(main, R.string.sideBar_live);
		ListView live = pageList(main);
		assertTrue(AppDriver.waitUntil(() -> position(live, 7001) >= 0, 10000));
		assertTrue(AppDriver.texts(live).containsAll(List.of("Альфа", "2:1", "Бета")));

		click(live, 7001);
		Activity match = AppDriver.next(5000);
		// Waits for the newer message so the message list is filled before all texts are read.
		assertTrue(AppDriver.waitUntil(() -> AppDriver.texts(decor(match)).contains("Гол Альфы"), 10000));
		List<String> texts = AppDriver.texts(decor(match));
		assertTrue(texts.toString(), texts.containsAll(List.of("Альфа", "2:1", "Бета", "1-й тайм", "Стартовый свисток")));
		// The newest message comes first.
		assertTrue(texts.indexOf("Гол Альфы") < texts.indexOf("Стартовый свисток"));
	}

	/**
	 * A tap on subscribe must put [7001] in the server's events and switch the button to
	 * unsubscribe. A second tap must leave football empty and switch the button back.
	 */
	@Test
	public void aSubscriptionReachesTheServerAndShowsAsSubscribed() throws Exception {
		Main main = openMain();
		TextView button = openLiveMatch(main, 7001);
		button.performClick();
		assertTrue(AppDriver.waitUntil(() -> subscribedOnServer().contains("[7001]"), 10000));
		assertTrue(AppDriver.waitUntil(() -> button.getText().toString().equals(main.getString(R.string.unsubscribe_push)), 5000));

		button.performClick();
		assertTrue(AppDriver.waitUntil(() -> subscribedOnServer().contains("\"football\":[]"), 10000));
		assertTrue(AppDriver.waitUntil(() -> button.getText().toString().equals(main.getString(R.string.subscribe_push)), 5000));
	}

	/**
	 * With pushes off, subscribing first asks a question. Agreeing must turn pushes on and send
	 * the subscription.
	 */
	@Test
	public void subscribingWithPushesOffTurnsThemOnFirst() throws Exception {
		Main main = openMain();
		PrefManager.getInstance().setPushEnabled(false);
		TextView button = openLiveMatch(main, 7001);
		button.performClick();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(question);
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		assertTrue(AppDriver.waitUntil(() -> subscribedOnServer().contains("[7001]"), 10000));
		assertTrue(PrefManager.getInstance().isPushEnabled());
		assertTrue(AppDriver.waitUntil(() -> button.getText().toString().equals(main.getString(R.string.unsubscribe_push)), 5000));
	}

	/**
	 * The informer must show every score at some point within 15 s. Its arrow must switch Main's
	 * pager to live mode with the competition shown.
	 */
	@Test
	public void theInformerFlipsThroughTheScoresAndItsArrowOpensTheLivePages() throws Exception {
		Main main = openMain();
		ListView list = pageList(main);
		SportInformer informer = informer(list);
		// Four matches in three blocks: one block flips between two of them.
		String[] scores = {"2:1", "0:4", "3:3", "5:2"};
		// The informer flips while the test polls, so scores already seen are kept across polls.
		// For example, a first poll showing 2:1, 0:4 and 3:3 marks three of four, and a later one
		// showing 5:2 completes them.
		boolean[] seen = new boolean[scores.length];
		assertTrue(AppDriver.waitUntil(() -> {
			List<String> shown = AppDriver.texts(informer);
			boolean all = true;
			for (int i = 0; i < scores.length; i++) {
				seen[i] |= shown.contains(scores[i]);
				all &= seen[i];
			}
			return all;
		}, 15000));

		ViewGroup row = informer.findViewById(R.id.container);
		// The last child of the informer's container is taken as the arrow.
		row.getChildAt(row.getChildCount() - 1).performClick();
		AppDriver.waitUntil(() -> false, 300);
		ViewPager pager = main.findViewById(R.id.pager);
		assertEquals(MainPagerAdapter.LIVE, ((MainPagerAdapter) pager.getAdapter()).getMode());
		assertTrue(AppDriver.waitUntil(() -> AppDriver.texts(page(main)).contains("Кубок Севера"), 5000));
	}

	/**
	 * Competition 101 opens on its current stage, so Альфа shows. Choosing Финал must list Дельта
	 * (4 points) above Гамма (1 point) under the table's name. The matches tab must then show
	 * match 7003.
	 */
	@Test
	public void aCompetitionTableShowsTheChosenStagesTeamsInOrder() throws Exception {
		Main main = openMain();
		ListView competitions = sportPage(main, 1, 1);
		assertTrue(AppDriver.waitUntil(() -> position(competitions, 101) >= 0, 10000));
		click(competitions, 101);
		Activity page = AppDriver.next(5000);
		assertTrue(AppDriver.waitUntil(() -> AppDriver.texts(decor(page)).contains("Альфа"), 10000));

		// Opens the stage chooser, which choose then works through.
		page.findViewById(R.id.selector_stage).performClick();
		choose(page, "Финал");
		assertTrue(AppDriver.waitUntil(() -> AppDriver.texts(decor(page)).contains("Дельта"), 10000));
		List<String> texts = AppDriver.texts(decor(page));
		assertTrue(texts.indexOf("Дельта") < texts.indexOf("Гамма"));
		assertFalse(texts.contains("Альфа"));
		assertTrue(texts.contains("Финальная группа"));
		// The matches tab shows the competition's current tour.
		((TabHost) page.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
		assertTrue(AppDriver.waitUntil(() -> AppDriver.texts(decor(page)).containsAll(List.of("Омега", "3:3", "Сигма")), 10000));
	}

	/**
	 * Stage 3002 must open a list with only its own race, 9002, and not stage 3001's race 9001.
	 * The standings button then shows the personal table. Picking the team table in its chooser
	 * must replace the player with the team's country.
	 */
	@Test
	public void aBiathlonStageShowsItsRacesAndTheStandingsChooserItsStandings() throws Exception {
		Main main = openMain();
		ListView stages = sportPage(main, 3, 2);
		assertTrue(AppDriver.waitUntil(() -> position(stages, 3002) >= 0, 10000));
		click(stages, 3002);
		Activity races = AppDriver.next(5000);
		assertTrue(AppDriver.waitUntil(() -> AppDriver.texts(decor(races)).contains("Масс-старт 12,5 км"), 10000));
		assertTrue(AppDriver.texts(decor(races)).contains("Анси"));
		assertFalse(AppDriver.texts(decor(races)).contains("Спринт 10 км"));
		// The list's trailing loading row opens nothing.
		ListView raceList = races.findViewById(android.R.id.list);
		int last = raceList.getCount() - 1;
		// A null view at the last position stands for a tap on the loading row. A null result from
		// AppDriver.next means nothing was started.
		raceList.performItemClick(null, last, raceList.getItemIdAtPosition(last));
		assertNull(AppDriver.next(500));

		// Button 1 on the biathlon page shows the standings.
		sportPage(main, 3, 1);
		assertTrue(AppDriver.waitUntil(() -> AppDriver.texts(page(main)).contains("Ула Нурдман"), 10000));
		page(main).findViewById(R.id.topselector).performClick();
		choose(main, "Кубок наций");
		assertTrue(AppDriver.waitUntil(() -> AppDriver.texts(page(main)).contains("SWE"), 10000));
		assertFalse(AppDriver.texts(page(main)).contains("Ула Нурдман"));
	}

	// ---- helpers ---------------------------------------------------------------------------

	private Main openMain() throws Exception {
		// The server is started here because the class has no @Before. The launch goes through the
		// splash, so Main may take up to 30 s.
		startServer(RECORDS);
		AppDriver.launch();
		Main main = (Main) AppDriver.next(30000);
		assertNotNull(main);
		// The push registration the splash screen asked for.
		AppDriver.runServices(10000);
		return main;
	}

	private String subscribedOnServer() {
		// The (?s) flag lets . cross line breaks, and the greedy .* drops everything up to the
		// last "events": key. A dump ending in "events":{"football":[7001]}} leaves
		// {"football":[7001]}}. A dump without that key comes back unchanged.
		return server.dump().replaceAll("(?s).*\"events\":", "");
	}

	/** Opens a match from the football live page; returns its subscribe button. */
	private TextView openLiveMatch(Main main, long id) {
		// Goes through the side bar's live item, then waits up to 10 s for the match page's
		// subscribe button to be shown.
		sideBar(main, R.string.sideBar_live);
		ListView live = pageList(main);
		assertTrue(AppDriver.waitUntil(() -> position(live, id) >= 0, 10000));
		click(live, id);
		Activity match = AppDriver.next(5000);
		assertTrue(AppDriver.waitUntil(() -> {
			View button = match.findViewById(R.id.btnSubscriber);
			return button != null && button.isShown();
		}, 10000));
		return match.findViewById(R.id.btnSubscriber);
	}

	/**
	 * Side bar items carry their label's string resource as their id, so the item is found by
	 * comparing ids. Every matching position is clicked, and a fixed 200 ms wait follows.
	 */
	private static void sideBar(Main main, int item) {
		ListView sideBar = main.findViewById(R.id.sideBarList);
		for (int i = 0; i < sideBar.getCount(); i++) {
			if (sideBar.getItemIdAtPosition(i) == item)
				sideBar.performItemClick(null, i, item);
		}
		AppDriver.waitUntil(() -> false, 200);
	}

	/** Swipes to a sport's page and taps its bottom selector button; returns the page's list. */
	private static ListView sportPage(Main main, int page, int button) {
		// Switches without smooth scrolling, so the page is current at once. button is a child
		// index within the bottom RadioGroup; for example, the biathlon tests use 1 and 2 on page
		// 3.
		ViewPager pager = main.findViewById(R.id.pager);
		pager.setCurrentItem(page, false);
		AppDriver.waitUntil(() -> false, 200);
		RadioGroup selector = main.findViewById(R.id.bottomSelector);
		selector.getChildAt(button).performClick();
		AppDriver.waitUntil(() -> false, 200);
		return pageList(main);
	}

	private static View page(Main main) {
		ViewPager pager = main.findViewById(R.id.pager);
		// When the fragment for a position already exists,
		// FragmentStatePagerAdapter.instantiateItem returns that fragment, so this gives the page
		// on screen rather than a new one.
		Fragment f = (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, pager.getCurrentItem());
		return f.getView();
	}

	private static ListView pageList(Main main) {
		return page(main).findViewById(android.R.id.list);
	}

	private static View decor(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	/**
	 * Returns -1 when the list has no adapter or no item with the id. Positions whose id lookup
	 * throws are skipped.
	 */
	private static int position(ListView list, long id) {
		for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
			try {
				if (list.getItemIdAtPosition(i) == id)
					return i;
			} catch (RuntimeException e) {
				// the trailing row of some lists has no item
			}
		}
		return -1;
	}

	private static void click(ListView list, long id) {
		int i = position(list, id);
		// The row view is built fresh by the adapter, with no view to reuse, and then passed to
		// the item click.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, id);
	}

	/** Taps a choice of the open ChooserDialog. */
	private static void choose(Activity activity, String choice) {
		// The dialog is found by its fragment tag after a short wait for it to show. Items are
		// compared to the choice with equals, so they must be the strings shown. Each match is
		// clicked, with its position as the id.
		AppDriver.waitUntil(() -> false, 200);
		Fragment dialog = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("ChooserDialog");
		assertNotNull(dialog);
		ListView list = dialog.getView().findViewById(R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			if (choice.equals(list.getItemAtPosition(i)))
				list.performItemClick(null, i, i);
		}
	}

	/** The informer row of the main page, scrolled into view so that it is laid out. */
	private static SportInformer informer(ListView list) {
		// Waits until the list has more than one row, then builds each row's view through the
		// adapter. The first SportInformer is returned after setSelection scrolls the list to it.
		assertTrue(AppDriver.waitUntil(() -> list.getAdapter() != null && list.getCount() > 1, 10000));
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row instanceof SportInformer) {
				list.setSelection(i);
				return (SportInformer) row;
			}
		}
		throw new AssertionError("no informer row");
	}
}
