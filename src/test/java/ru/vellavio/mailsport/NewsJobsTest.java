/*
 * Robolectric tests that drive the app's news screens against the stub server, seeded with JSON
 * built by the record helpers. The shadow application only records the activities the app asks
 * for, so next() takes the latest started Intent and builds, creates and resumes that activity
 * itself. Screens are read as lists of texts, and rows or views are found by the text they show,
 * so every check rests on visible strings. Tests share the server from JobTestSupport, the
 * preferences singleton and static flags on Article and Main; newUser resets these before each
 * test.
 */
package ru.vellavio.mailsport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.AppDriver;
import stubserver.ContentServer;
import ru.pelraro.contentapps.engine.activity.LoginPage;
import ru.pelraro.contentapps.engine.fragment.PullToRefreshBaseFragment;
import ru.pelraro.contentapps.engine.managers.PrefManagerBase;
import ru.pelraro.sport.R;
import ru.vellavio.mailsport.constants.Strings;
import ru.vellavio.mailsport.beans.FavBlocSport;
import ru.vellavio.mailsport.db.DatabaseManager;
import ru.vellavio.mailsport.fragments.ChooserDialog;
import ru.vellavio.mailsport.fragments.PullToRefreshBaseFragment_old;
import ru.vellavio.mailsport.fragments.RubricFragment;
import ru.vellavio.mailsport.managers.RefreshLoadHelpers;

/**
 * The news jobs driven from the program's start: Main's rubric pages, the article with its tabs
 * and menu, comments with sign-in, news by tag, stories and my feed, against the server
 * replacement holding the records written here.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest extends JobTestSupport {

	/**
	 * A JSON fragment, not a whole object, spliced between braces by each test. Football (id 1)
	 * has the children 11 and 12, which fill the sub-rubric chooser. Hockey (id 2) is top-level,
	 * so its news must stay off the football page.
	 */
	private static final String RUBRICS = "\"rubrics\": ["
			+ "{\"id\": 1, \"parent_id\": 0, \"name\": \"Футбол\", \"nameRod\": \"футбола\", \"number\": 1, \"alias\": \"football\"},"
			+ "{\"id\": 11, \"parent_id\": 1, \"name\": \"РФПЛ\", \"nameRod\": \"РФПЛ\", \"number\": 11, \"alias\": \"\"},"
			+ "{\"id\": 12, \"parent_id\": 1, \"name\": \"Кубок\", \"nameRod\": \"Кубка\", \"number\": 12, \"alias\": \"\"},"
			+ "{\"id\": 2, \"parent_id\": 0, \"name\": \"Хоккей\", \"nameRod\": \"хоккея\", \"number\": 2, \"alias\": \"hockey\"}]";

	/**
	 * The one account. signIn types its login, so the password "goal" succeeds and any other value
	 * fails.
	 */
	private static final String USERS = "\"users\": [{\"login\": \"fan@pelraro.ru\", \"password\": \"goal\", \"name\": \"Фанат\", \"ava\": \"/img/fan.png\"}]";

	/**
	 * The app's singletons and statics outlive a test in Robolectric's sandbox (in a device's
	 * process they live as long as the app), so each test starts as a new user.
	 */
	@Before
	public void newUser() throws Exception {
		// Trusted before the sign-out below makes the app's HTTP client, which keeps the trust
		// it starts with.
		ContentServer.trustStubCertificate();
		// Signing out makes comment tests start signed out, so writing a comment or the menu's
		// sign-in entry leads to LoginPage.
		PrefManagerBase.getInstanceBase().userLogout();
		PrefManagerBase.getInstanceBase().setLoadingChooserIndex(0);
		// Both statics survive between tests in the sandbox, so they are set back to false here.
		Article.updateOnResume = false;
		Main.returnToMainPage = false;
	}

	// --- records ---

	private static String news(long id, long rubric, long ago, String title, String extra) {
		// Builds one news object. extra is appended after a comma only when non-empty: news(3, 2,
		// 900, "Хоккейный вечер", "") ends with "hot": 0}. The body is "Текст: " plus the title,
		// which is what tests wait for to know an article loaded.
		return "{\"id\": " + id + ", \"rubric_id\": " + rubric + ", \"date_ago\": " + ago + ", \"title\": \"" + title + "\","
				+ " \"textPreview\": \"Коротко: " + title + "\", \"text\": \"<p>Текст: " + title + "</p>\", \"image\": \"/img/n" + id + ".png\","
				+ " \"source\": \"Источник\", \"sourceUrl\": \"http://sport.example/" + id + "\", \"url\": \"http://sport.example/" + id + "\","
				+ " \"has_comments\": true, \"is_main\": 0, \"hot\": 0" + (extra.isEmpty() ? "" : ", " + extra) + "}";
	}

	/** The article "Финал Кубка" (id 1) with a tag, a related news item, a story and two comments. */
	private static String articleData() {
		// News 1 (sub-rubric 12) carries tag 701, related news 2 and two photos. News 2 shares tag
		// 701, so the tag page lists both. Story 41 holds news 1 and 2, and both comments are
		// top-level, giving "Комментарии (2)".
		return "{" + RUBRICS + ", " + USERS + ","
				+ "\"news\": [" + news(1, 12, 600, "Финал Кубка", "\"tags\": [701], \"theme_news\": [2], \"photo_list\": [\"/img/p1.png\", \"/img/p2.png\"]") + ","
				+ news(2, 11, 7200, "Дерби в Москве", "\"tags\": [701]") + ","
				+ news(3, 2, 900, "Хоккейный вечер", "") + "],"
				+ "\"tags\": [{\"id\": 701, \"name\": \"Кубок России\"}],"
				+ "\"stories\": [{\"id\": 41, \"rubric_id\": 1, \"date_ago\": 300, \"title\": \"Путь к финалу\", \"description\": \"Все матчи кубка\","
				+ " \"image\": \"/img/s41.png\", \"url\": \"http://sport.example/s41\", \"news\": [1, 2]}],"
				+ "\"comments\": ["
				+ "{\"id\": 1, \"news_id\": 1, \"author\": \"Гость\", \"ava\": \"/img/g.png\", \"date_ago\": 500, \"text\": \"Какой матч!\", \"parent_id\": 0},"
				+ "{\"id\": 2, \"news_id\": 1, \"author\": \"Тренер\", \"ava\": \"/img/t.png\", \"date_ago\": 400, \"text\": \"Судья ошибся.\", \"parent_id\": 0}]}";
	}

	// --- driving the program ---

	/** Starts the server with the records, then the program from its launcher, up to Main. */
	private ActivityController<Main> startMain(String data) throws Exception {
		startServer(data);
		AppDriver.launch();
		// The activity class is read from the intent, while T is inferred from the caller, so the
		// cast is unchecked.
		ActivityController<Main> main = next();
		// A condition that never holds makes this a fixed one-second pause for Main's first loads.
		AppDriver.waitUntil(() -> false, 1000);
		return main;
	}

	/** The next activity the program asked for, started and resumed. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> ActivityController<T> next() throws Exception {
		// Waits up to 10 seconds for a started intent; setup() then runs create, start, resume and
		// visible.
		Intent intent = nextIntent();
		assertNotNull("no activity was started", intent);
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	private static Intent nextIntent() {
		// A one-element array lets the lambda store the intent. getNextStartedActivity removes
		// what it returns, so each intent is handed to one caller only.
		Intent[] started = new Intent[1];
		AppDriver.waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000);
		return started[0];
	}

	private static String className(Intent intent) {
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/** The list page the pager shows. */
	private static PullToRefreshBaseFragment visibleFragment(FragmentActivity activity) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			// The pager gives the user-visible hint only to its current page, so this finds the
			// shown list. It is null while no such page exists yet.
			if (f instanceof PullToRefreshBaseFragment && f.getUserVisibleHint()) {
				return (PullToRefreshBaseFragment) f;
			}
		}
		return null;
	}

	private static ListView visibleList(FragmentActivity activity) {
		PullToRefreshBaseFragment page = visibleFragment(activity);
		return page == null ? null : page.getRefreshableListView();
	}

	private static List<String> rowTexts(ListView list, int position) {
		// A row view built fresh from the adapter, with no view to reuse, so rows off-screen can
		// be read too.
		return AppDriver.texts(list.getAdapter().getView(position, null, list));
	}

	/** Every text of every row of the list, in order. */
	private static List<String> listTexts(ListView list) {
		List<String> result = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			result.addAll(rowTexts(list, i));
		}
		return result;
	}

	/** Taps the row showing the text, as the user does. */
	private static void tapRow(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (rowTexts(list, i).contains(text)) {
				// Selecting first scrolls the row into view; the click then passes no view and the
				// adapter's id for that position. The first row holding the text wins.
				list.setSelection(i);
				list.performItemClick(null, i, adapter.getItemId(i));
				return;
			}
		}
		// The failure lists every row's texts to show what was there instead.
		throw new AssertionError("no row shows " + text + " in " + listTexts(list));
	}

	private static List<String> screen(Activity activity) {
		return AppDriver.texts(activity.getWindow().getDecorView());
	}

	/** Whether a text on the screen holds the part. */
	private static boolean shows(Activity activity, String part) {
		// Matches parts of texts, where screen(...).contains needs a whole text.
		return screen(activity).stream().anyMatch(t -> t.contains(part));
	}

	/** Picks the entry with the text in the chooser dialog that is open. */
	private static void choose(FragmentActivity activity, String text) {
		// The chooser fragment appears asynchronously after the selector click, so its tag is
		// polled for up to 2 seconds.
		AppDriver.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("ChooserDialog") != null, 2000);
		ChooserDialog dialog = (ChooserDialog) activity.getSupportFragmentManager().findFragmentByTag("ChooserDialog");
		ListView list = (ListView) dialog.getDialog().findViewById(R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			// Entries compare by equals with the adapter's items. The child at index i stands for
			// position i only while the chooser's list starts at position 0.
			if (text.equals(list.getItemAtPosition(i))) {
				list.performItemClick(list.getChildAt(i), i, i);
				AppDriver.waitUntil(() -> false, 200);
				return;
			}
		}
		throw new AssertionError("the chooser has no " + text);
	}

	/** Scrolls the list to the row and lets it be laid out. */
	private static void scrollTo(ListView list, int position) {
		list.setSelection(position);
		// Idling lets the list lay out the selected row; reaching the end is what asks for the
		// next page.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	/** Scrolls the list back to its top as a finger does. */
	private static void scrollToTop(ListView list) {
		// Each step scrolls up half the height, 400 px for an 800 px list. It stops once the first
		// position is 0 and its top is not above 0, or after 100 steps.
		for (int i = 0; i < 100 && (list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < 0); i++) {
			list.scrollListBy(-list.getHeight() / 2);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		}
	}

	/** A finger pulling the list down from its top and letting go. */
	private static void pullDown(View pullToRefresh) {
		long t = SystemClock.uptimeMillis();
		// Down at y 20, then 15 moves from y 40 to 600 in 40 px steps, timed 40 to 600 ms after
		// the down, then up at 700 ms: a 580 px drag.
		pullToRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		for (int y = 40; y <= 600; y += 40) {
			pullToRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pullToRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	/** Opens the rubric page with the name by swiping the pager to it. */
	private static ListView openRubric(Main main, String name) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			// Page titles are compared as strings. The wait then needs more than two texts in the
			// list, so some news has loaded; the result can still be null if the wait ran out.
			if (name.equals(String.valueOf(pager.getAdapter().getPageTitle(i)))) {
				pager.setCurrentItem(i);
				AppDriver.waitUntil(() -> visibleList(main) != null && listTexts(visibleList(main)).size() > 2, 5000);
				return visibleList(main);
			}
		}
		throw new AssertionError("no page " + name);
	}

	/** From Main, the football page, then the article with the title. */
	private ActivityController<Article> openArticle(ActivityController<Main> main, String title) throws Exception {
		tapRow(openRubric(main.get(), "Футбол"), title);
		// Main is paused before the article starts, as it is when the article covers it.
		main.pause();
		ActivityController<Article> article = next();
		AppDriver.waitUntil(() -> shows(article.get(), "Текст: " + title), 5000);
		return article;
	}

	private static TabHost tabs(Activity article) {
		return (TabHost) article.findViewById(android.R.id.tabhost);
	}

	private static ListView commentsList(FragmentActivity article) {
		// Tab 1 holds the comments. The fragment tagged "comments" is looked up after the click
		// and a pause, so the tab has had time to show it.
		tabs(article).getTabWidget().getChildTabViewAt(1).performClick();
		AppDriver.waitUntil(() -> false, 300);
		PullToRefreshBaseFragment_old comments = (PullToRefreshBaseFragment_old) article.getSupportFragmentManager().findFragmentByTag("comments");
		AppDriver.waitUntil(() -> comments.getListView().getAdapter().getCount() > 3, 5000);
		return comments.getListView();
	}

	private static void signIn(ActivityController<LoginPage> login, String password) {
		((TextView) login.get().findViewById(R.id.login)).setText("fan@pelraro.ru");
		((TextView) login.get().findViewById(R.id.passwd)).setText(password);
		// The caller checks the outcome: a wrong password raises an alert, while the right one
		// finishes LoginPage.
		login.get().findViewById(R.id.enter).performClick();
	}

	// --- jobs ---

	@Test
	public void rubricPageShowsItsNewsBySubRubricAndOpensTheArticle() throws Exception {
		// Derby is in sub-rubric 11, the cup final in 12 and the hockey item in rubric 2. The
		// football page should show the first two only.
		ActivityController<Main> main = startMain("{" + RUBRICS + ", \"news\": ["
				+ news(1, 11, 600, "Дерби в Москве", "") + "," + news(2, 12, 1200, "Финал Кубка", "") + ","
				+ news(3, 2, 300, "Хоккейный вечер", "") + "]}");

		ListView list = openRubric(main.get(), "Футбол");
		List<String> all = listTexts(list);
		assertTrue(all.toString(), all.contains("Дерби в Москве") && all.contains("Финал Кубка"));
		assertFalse(all.contains("Хоккейный вечер"));

		visibleFragment(main.get()).getView().findViewById(R.id.topselector_selector).performClick();
		choose(main.get(), "Кубок");
		// The sub-rubric switch reloads asynchronously, so the wait is for the derby to leave the
		// list.
		AppDriver.waitUntil(() -> !listTexts(visibleList(main.get())).contains("Дерби в Москве"), 5000);
		List<String> cup = listTexts(visibleList(main.get()));
		assertTrue(cup.toString(), cup.contains("Финал Кубка"));
		assertFalse(cup.contains("Дерби в Москве"));

		tapRow(visibleList(main.get()), "Финал Кубка");
		ActivityController<Article> article = next();
		assertTrue(AppDriver.waitUntil(() -> shows(article.get(), "Текст: Финал Кубка"), 5000));
	}

	@Test
	public void rubricPageLoadsOlderNewsAtItsEndAndNewerOnesOnPull() throws Exception {
		// Sixteen news items in sub-rubric 11, aged 1 to 16 hours. Новость 16 is the oldest and
		// last, and the first page doesn't hold it.
		StringBuilder items = new StringBuilder();
		for (int i = 1; i <= 16; i++) {
			items.append(i == 1 ? "" : ",").append(news(i, 11, i * 3600, "Новость " + i, ""));
		}
		ActivityController<Main> main = startMain("{" + RUBRICS + ", \"news\": [" + items + "]}");

		ListView list = openRubric(main.get(), "Футбол");
		assertFalse(listTexts(list).contains("Новость 16"));
		scrollTo(list, list.getAdapter().getCount() - 1);
		assertTrue(AppDriver.waitUntil(() -> listTexts(list).contains("Новость 16"), 5000));

		// The pull waits until RefreshLoadHelpers.NEWS no longer reports key 1 captured, so it
		// does not meet the paging load still running.
		AppDriver.waitUntil(() -> !RefreshLoadHelpers.NEWS.isCaptured(1L), 5000);
		// Ten seconds old, so it is the newest item and comes only through the pull.
		server.add("news", "[" + news(17, 11, 10, "Свежая новость", "") + "]");
		// The pull is dispatched only after the list is back at its top.
		scrollToTop(list);
		pullDown(visibleFragment(main.get()).pullRefreshList);
		assertTrue(listTexts(list).toString(), AppDriver.waitUntil(() -> listTexts(list).contains("Свежая новость"), 5000));
	}

	@Test
	public void aSubRubricLeftWhileItsNextPageLoadsLeavesTheChosenOneItsPaging() throws Exception {
		StringBuilder items = new StringBuilder();
		// The first loop puts a comma after each РФПЛ item, so the second loop needs none before
		// Кубок 1. All 16 cup items, aged 2 to 17 hours, are older than the 11 РФПЛ ones.
		for (int i = 1; i <= 11; i++) {
			items.append(news(i, 11, i * 60, "РФПЛ " + i, "")).append(",");
		}
		for (int i = 1; i <= 16; i++) {
			items.append(i == 1 ? "" : ",").append(news(100 + i, 12, 3600 + i * 3600, "Кубок " + i, ""));
		}
		ActivityController<Main> main = startMain("{" + RUBRICS + ", \"news\": [" + items + "]}");
		openRubric(main.get(), "Футбол");
		RubricFragment page = (RubricFragment) visibleFragment(main.get());
		page.getView().findViewById(R.id.topselector_selector).performClick();
		choose(main.get(), "РФПЛ");
		// РФПЛ 11 is the oldest of its sub-rubric, so all 11 items are shown once it appears.
		AppDriver.waitUntil(() -> !RefreshLoadHelpers.NEWS.isCaptured(11L) && listTexts(visibleList(main.get())).contains("РФПЛ 11"), 5000);

		// the list's end asks for the next page, and the user picks another sub-rubric meanwhile
		page.getView().findViewById(R.id.topselector_selector).performClick();
		// The chooser is opened before the page request, so the request is still pending while the
		// user picks.
		AppDriver.waitUntil(() -> main.get().getSupportFragmentManager().findFragmentByTag("ChooserDialog") != null, 2000);
		// Asks for РФПЛ's next page, as reaching the list's end does.
		page.onLastItemVisible();
		choose(main.get(), "Кубок");
		AppDriver.waitUntil(() -> !RefreshLoadHelpers.NEWS.isCaptured(11L) && listTexts(visibleList(main.get())).contains("Кубок 1"), 5000);
		ListView list = visibleList(main.get());
		scrollTo(list, list.getAdapter().getCount() - 1);
		// Reaching Кубок 16 by paging shows that the abandoned РФПЛ request left the cup list its
		// own paging.
		assertTrue(listTexts(list).toString(), AppDriver.waitUntil(() -> listTexts(list).contains("Кубок 16"), 5000));
	}

	@Test
	public void articleShowsItsTextPhotosTagRelatedNewsStoryAndCommentCount() throws Exception {
		ActivityController<Main> main = startMain(articleData());
		Article article = openArticle(main, "Финал Кубка").get();

		List<String> shown = screen(article);
		assertTrue(shown.toString(), shown.contains("Кубок России") && shown.contains("Комментарии (2)")
				&& shown.contains("Путь к финалу") && shown.contains("Дерби в Москве"));
		// Two, the length of news 1's photo_list.
		assertEquals("2", ((TextView) article.findViewById(R.id.foto_count)).getText().toString());

		clickText(tabs(article).getTabContentView(), "Путь к финалу");
		// Only the intent is checked: StoryMainPage is not built here, and the extra must be story
		// 41.
		Intent story = nextIntent();
		assertEquals(StoryMainPage.class.getName(), className(story));
		assertEquals(41L, story.getLongExtra(StoryMainPage.STORY_ID, 0));

		clickText(tabs(article).getTabContentView(), "Дерби в Москве");
		ActivityController<Article> related = next();
		assertTrue(AppDriver.waitUntil(() -> shows(related.get(), "Текст: Дерби в Москве"), 5000));
	}

	@Test
	public void articleMenuKeepsItInFavouritesAndItsLogoReturnsToTheMainPage() throws Exception {
		ActivityController<Main> main = startMain(articleData());
		ActivityController<Article> controller = openArticle(main, "Финал Кубка");
		ViewPager pager = (ViewPager) main.get().findViewById(R.id.pager);
		// openArticle swiped Main's pager to football, page 1.
		assertEquals(1, pager.getCurrentItem());
		Article article = controller.get();

		article.findViewById(R.id.topmenu_rightBtn).performClick();
		choose(article, "В Избранное");
		// Adding and removing favourites is checked in the database, not on screen.
		assertTrue(AppDriver.waitUntil(() -> isFavourite(1), 3000));
		article.findViewById(R.id.topmenu_rightBtn).performClick();
		choose(article, "Удалить из Избранного");
		assertTrue(AppDriver.waitUntil(() -> !isFavourite(1), 3000));

		article.findViewById(R.id.topmenu_rightBtn).performClick();
		// The menu's third string entry; with the user signed out by newUser, it leads to
		// LoginPage.
		choose(article, Strings.ARTICLE_SHARE_IN_FAVORITES[2]);
		assertEquals(LoginPage.class.getName(), className(nextIntent()));

		// Main waits on the football page; the logo brings it back to the main page.
		article.findViewById(R.id.topmenu_centerLogo).performClick();
		Intent toMain = nextIntent();
		assertEquals(Main.class.getName(), className(toMain));
		controller.pause();
		// The logo's intent is delivered to the same Main through newIntent, so the check reads
		// the pager it already has: back on page 0, titled Главное.
		main.newIntent(toMain).resume();
		assertEquals(0, pager.getCurrentItem());
		assertEquals("Главное", String.valueOf(pager.getAdapter().getPageTitle(0)));
	}

	private static boolean isFavourite(long newsId) {
		try {
			return DatabaseManager.getInstanceDatabaseManager().isFavorite(newsId, FavBlocSport.Type.NEWS);
		} catch (Exception e) {
			// Wraps the checked exception so the lambdas passed to waitUntil can call this.
			throw new AssertionError(e);
		}
	}

	/** Clicks the clickable view that holds the text. */
	private static void clickText(View root, String text) {
		View view = findText(root, text);
		assertNotNull("nothing shows " + text, view);
		// Climbs from the text to the nearest ancestor with a click listener. If no view up to the
		// root has one, the climb fails with a cast error.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private static View findText(View view, String text) {
		// Depth-first, in child order; the first view whose whole text equals the argument is
		// returned, else null.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void tagOpensItsNewsAndANewsItemOpensItsArticle() throws Exception {
		ActivityController<Main> main = startMain(articleData());
		ActivityController<Article> article = openArticle(main, "Финал Кубка");

		clickText(article.get().getWindow().getDecorView(), "Кубок России");
		article.pause();
		ActivityController<NewsTagPage> tagPage = next();
		// Tag 701 is on news 1 and 2 but not 3, so the tag page shows both cup items and no
		// hockey.
		AppDriver.waitUntil(() -> listTexts(visibleList(tagPage.get())).contains("Дерби в Москве"), 5000);
		List<String> tagged = listTexts(visibleList(tagPage.get()));
		assertTrue(tagged.toString(), tagged.contains("Финал Кубка") && tagged.contains("Дерби в Москве"));
		assertFalse(tagged.contains("Хоккейный вечер"));

		tapRow(visibleList(tagPage.get()), "Дерби в Москве");
		ActivityController<Article> opened = next();
		assertTrue(AppDriver.waitUntil(() -> shows(opened.get(), "Текст: Дерби в Москве"), 5000));
	}

	@Test
	public void storyListFromTheSideBarOpensAStoryAndItsNews() throws Exception {
		ActivityController<Main> main = startMain(articleData());
		((ListView) main.get().findViewById(R.id.sideBarList)).performItemClick(null, 4, R.string.sideBar_plot);
		// Main's side bar entry at position 4, with the plot string's id as the item id, switches
		// the visible list to stories.
		AppDriver.waitUntil(() -> visibleList(main.get()) != null && listTexts(visibleList(main.get())).contains("Путь к финалу"), 5000);

		tapRow(visibleList(main.get()), "Путь к финалу");
		ActivityController<StoryMainPage> story = next();
		// The story lists its description and news 1 and 2, not the hockey item.
		AppDriver.waitUntil(() -> listTexts(visibleList(story.get())).contains("Дерби в Москве"), 5000);
		List<String> shown = listTexts(visibleList(story.get()));
		assertTrue(shown.toString(), shown.contains("Все матчи кубка") && shown.contains("Финал Кубка") && shown.contains("Дерби в Москве"));
		assertFalse(shown.contains("Хоккейный вечер"));

		tapRow(visibleList(story.get()), "Финал Кубка");
		ActivityController<Article> article = next();
		assertTrue(AppDriver.waitUntil(() -> shows(article.get(), "Текст: Финал Кубка"), 5000));
	}

	// --- comments ---

	/** Long-presses the comment row showing the text and picks the entry of its menu. */
	private static void commentMenu(ListView comments, String text, String entry) {
		for (int i = 0; i < comments.getCount(); i++) {
			// Rows are built fresh, so the search covers rows not yet on screen.
			View row = comments.getAdapter().getView(i, null, comments);
			if (AppDriver.texts(row).contains(text)) {
				scrollTo(comments, i);
				// Turns the position into a child index: position 7 with first visible position 3
				// is child 4.
				View shown = comments.getChildAt(i - comments.getFirstVisiblePosition());
				// The long-click listener is called directly with the laid-out row, then the popup
				// it shows is read from the shadow application.
				comments.getOnItemLongClickListener().onItemLongClick(comments, shown, i, comments.getItemIdAtPosition(i));
				PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				assertTrue(menu.isShowing());
				clickText(menu.getContentView(), entry);
				return;
			}
		}
		throw new AssertionError("no comment " + text + " in " + listTexts(comments));
	}

	@Test
	public void replyWrittenAfterSigningInIsPostedAndShownInTheList() throws Exception {
		ActivityController<Main> main = startMain(articleData());
		ActivityController<Article> article = openArticle(main, "Финал Кубка");
		ListView comments = commentsList(article.get());
		assertTrue(listTexts(comments).toString(), listTexts(comments).containsAll(List.of("Какой матч!", "Судья ошибся.")));

		commentMenu(comments, "Судья ошибся.", "Ответить");
		article.pause();
		ActivityController<WriteComment> write = next();
		// WriteComment quotes the comment being answered.
		assertTrue(screen(write.get()).contains("Судья ошибся."));
		// Not signed in: the sign-in page opens at once.
		write.pause();
		ActivityController<LoginPage> login = next();
		signIn(login, "wrong");
		assertTrue(AppDriver.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
		// A wrong password leaves LoginPage open and the user signed out.
		assertFalse(login.get().isFinishing());
		assertFalse(PrefManagerBase.getInstanceBase().isUserLogin());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		signIn(login, "goal");
		assertTrue(AppDriver.waitUntil(() -> login.get().isFinishing(), 5000));
		login.pause().stop().destroy();

		write.resume();
		((TextView) write.get().findViewById(R.id.text)).setText("Согласен с тренером");
		write.get().findViewById(R.id.topmenu_rightBtn).performClick();
		assertTrue(AppDriver.waitUntil(() -> write.get().isFinishing(), 5000));
		// Index 2 is the third record, the one just posted after the two seeded comments. Its
		// parent_id 2 is the coach's comment.
		Map<String, Object> posted = server.list("comments").get(2);
		assertEquals("Согласен с тренером", posted.get("text"));
		assertEquals(2L, ((Number) posted.get("parent_id")).longValue());
		write.pause().stop().destroy();

		article.resume();
		assertTrue(AppDriver.waitUntil(() -> listTexts(comments).contains("Согласен с тренером"), 5000));
		// A reply shows whose comment it answers, and the count on the tab rises from 2 to 3.
		assertTrue(listTexts(comments).contains("В ответ на комментарий Тренер"));
		assertTrue(screen(article.get()).contains("Комментарии (3)"));
	}

	@Test
	public void postRefusedWithCode499OpensTheSignInPageAndIsSentAgainAfterSigningIn() throws Exception {
		ActivityController<Main> main = startMain(articleData());
		// Signed in long ago; the server no longer knows the session.
		PrefManagerBase.getInstanceBase().setUserToken("Mpop=forgotten", System.currentTimeMillis() + 3600000);
		ActivityController<Article> article = openArticle(main, "Финал Кубка");
		commentsList(article.get());
		PullToRefreshBaseFragment_old fragment = (PullToRefreshBaseFragment_old) article.get().getSupportFragmentManager().findFragmentByTag("comments");
		fragment.getView().findViewById(R.id.btn_comment).performClick();
		article.pause();
		ActivityController<WriteComment> write = next();
		((TextView) write.get().findViewById(R.id.text)).setText("Третий гол был лишним");
		write.get().findViewById(R.id.topmenu_rightBtn).performClick();

		Intent signInPage = nextIntent();
		assertEquals(LoginPage.class.getName(), className(signInPage));
		// The refused post stored nothing: still the two seeded comments.
		assertEquals(2, server.list("comments").size());
		write.pause();
		// nextIntent already took the sign-in intent, so LoginPage is built from it directly
		// rather than through next().
		ActivityController<LoginPage> login = Robolectric.buildActivity(LoginPage.class, signInPage).setup();
		signIn(login, "goal");
		assertTrue(AppDriver.waitUntil(() -> login.get().isFinishing(), 5000));
		login.pause().stop().destroy();

		write.resume();
		// Once the user is signed in, the resumed WriteComment sends the text again and finishes.
		assertTrue(AppDriver.waitUntil(() -> write.get().isFinishing(), 5000));
		assertEquals("Третий гол был лишним", server.list("comments").get(2).get("text"));
		write.pause().stop().destroy();
		article.resume();
		ListView comments = commentsList(article.get());
		assertTrue(AppDriver.waitUntil(() -> listTexts(comments).contains("Третий гол был лишним"), 5000));
	}

	@Test
	public void complaintIsSentAndTheCommentMenuThenOffersOnlyReply() throws Exception {
		ActivityController<Main> main = startMain(articleData());
		ActivityController<Article> article = openArticle(main, "Финал Кубка");
		ListView comments = commentsList(article.get());

		commentMenu(comments, "Какой матч!", "Пожаловаться");
		assertTrue(AppDriver.waitUntil(() -> server.list("complaints").size() == 1, 5000));
		// The complaint names comment 1, the one long-pressed.
		assertEquals(1L, ((Number) server.list("complaints").get(0).get("comment_id")).longValue());

		commentMenu(comments, "Какой матч!", "Ответить");
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The popup just used for the reply lists no complaint entry for the comment already
		// reported.
		assertFalse(AppDriver.texts(menu.getContentView()).contains("Пожаловаться"));
		assertEquals(WriteComment.class.getName(), className(nextIntent()));
	}

	@Test
	public void commentsPageInOlderOnesAtTheEndAndThe30SecondPollBringsNewOnes() throws Exception {
		StringBuilder data = new StringBuilder("{" + RUBRICS + ", \"news\": [" + news(1, 11, 600, "Финал Кубка", "") + "], \"comments\": [");
		for (int i = 1; i <= 12; i++) {
			// Comments aged 490 down to 380 seconds, so Мнение 12 is the newest and Мнение 1 the
			// oldest.
			data.append(i == 1 ? "" : ",").append("{\"id\": " + i + ", \"news_id\": 1, \"author\": \"Гость\", \"ava\": \"/img/g.png\","
					+ " \"date_ago\": " + (500 - i * 10) + ", \"text\": \"Мнение " + i + "\", \"parent_id\": 0}");
		}
		ActivityController<Main> main = startMain(data + "]}");
		ListView comments = commentsList(openArticle(main, "Финал Кубка").get());
		assertTrue(listTexts(comments).contains("Мнение 12"));
		// Whole texts are compared, so Мнение 12 does not count as Мнение 1; the oldest is on a
		// later page.
		assertFalse(listTexts(comments).contains("Мнение 1"));

		scrollTo(comments, comments.getCount() - 1);
		assertTrue(AppDriver.waitUntil(() -> listTexts(comments).contains("Мнение 1"), 5000));

		scrollToTop(comments);
		server.add("comments", "[{\"id\": 13, \"news_id\": 1, \"author\": \"Гость\", \"ava\": \"/img/g.png\", \"date_ago\": 0,"
				+ " \"text\": \"Только что\", \"parent_id\": 0}]");
		// 40 seconds gives room for the 30-second poll the test's name refers to.
		assertTrue(AppDriver.waitUntil(() -> listTexts(comments).contains("Только что"), 40000));
	}
}
