/*
 * Robolectric tests of the settings screen opened from Main's top menu. Each test checks what a
 * change leaves behind: the preferences held by PrefManager, what the server reports through its
 * dump, notifications, the database, and what screens show when reopened or recreated. Before each
 * test the server is started with DATA and fresh preferences are set up. Each test then calls
 * openSettings, which launches the app and keeps Main in the main field for later steps that
 * return to it. Rows are found by the texts they show, and choosers are worked through their
 * dialog fragments.
 */
package ru.vellavio.mailsport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMBaseIntentService;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ru.pelraro.contentapps.engine.activity.LoginPage;
import ru.pelraro.contentapps.engine.managers.db.DatabaseManagerBase;
import ru.pelraro.sport.R;
import ru.pelraro.widget.WidgetSettings;
import ru.vellavio.mailsport.beans.RubricSport;
import ru.vellavio.mailsport.managers.PrefManager;
import stubserver.AppDriver;
import stubserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends JobTestSupport {
	/**
	 * Records served to the app. Премьер-лига (11) is a child of Футбол (1). News 51, 52 and 53
	 * belong to rubrics 11, 2 and 3, which lets the my-feed test tell included news from excluded
	 * news. Agendas 101 and 201 feed the informer settings, and match 50077 in stage 1002 is the
	 * one subscribed to. The country, state and city chain ends at city 2553, and the one user is
	 * the account the sign-in tests type in.
	 */
	private static final String DATA = "{\"rubrics\":["
			+ "{\"id\":1,\"parent_id\":0,\"name\":\"Футбол\",\"number\":1,\"alias\":\"football\"},"
			+ "{\"id\":11,\"parent_id\":1,\"name\":\"Премьер-лига\",\"number\":11},"
			+ "{\"id\":2,\"parent_id\":0,\"name\":\"Хоккей\",\"number\":2,\"alias\":\"hockey\"},"
			+ "{\"id\":3,\"parent_id\":0,\"name\":\"Теннис\",\"number\":3}],"
			+ "\"news\":["
			+ "{\"id\":51,\"rubric_id\":11,\"date_ago\":600,\"title\":\"Ротор обыграл Урал\",\"textPreview\":\"Два гола\",\"text\":\"<p>Два гола</p>\",\"is_main\":1},"
			+ "{\"id\":52,\"rubric_id\":2,\"date_ago\":900,\"title\":\"СКА сменил тренера\",\"textPreview\":\"Отставка\",\"text\":\"<p>Отставка</p>\",\"is_main\":1},"
			+ "{\"id\":53,\"rubric_id\":3,\"date_ago\":1200,\"title\":\"Теннисист снялся с турнира\",\"textPreview\":\"Травма\",\"text\":\"<p>Травма</p>\"}],"
			+ "\"agendas\":["
			+ "{\"id\":101,\"sport_id\":1,\"name\":\"Кубок страны\",\"seasons\":[{\"competition_id\":5001,\"name\":\"2024/25\",\"is_current\":true,\"stages\":[{\"id\":1002,\"name\":\"Финал\",\"is_current\":true}]}]},"
			+ "{\"id\":201,\"sport_id\":2,\"name\":\"Зимняя лига\",\"seasons\":[]}],"
			+ "\"matches\":[{\"id\":50077,\"stage_id\":1002,\"tour_num\":1,\"status\":3,\"score\":\"2:0\",\"date_ago\":1800,"
			+ "\"team1\":{\"name\":\"Ротор\"},\"team2\":{\"name\":\"Урал\"}}],"
			+ "\"countries\":[{\"id\":1,\"name\":\"Россия\"},{\"id\":2,\"name\":\"Беларусь\"}],"
			+ "\"states\":[{\"id\":12,\"name\":\"Ленинградская область\",\"country_id\":1}],"
			+ "\"cities\":[{\"id\":2553,\"name\":\"Санкт-Петербург\",\"country_id\":1,\"state_id\":12},"
			+ "{\"id\":2601,\"name\":\"Минск\",\"country_id\":2}],"
			+ "\"users\":[{\"login\":\"fan@pelraro.ru\",\"password\":\"goal2024\",\"name\":\"Болельщик\"}]}";

	/**
	 * Set only by openSettings, so any use of it must come after that call.
	 */
	private Activity main;

	@Before
	public void startServer() throws Exception {
		// The server is started before anything launches, so it is there when the app first
		// starts.
		startServer(DATA);
		newPreferences();
	}

	/** Starts the app and opens the settings from Main's top menu. */
	private FragmentActivity openSettings() {
		AppDriver.launch();
		// The launch goes through the splash, so Main may take up to 30 s. The settings screen is
		// cast because choose needs its support fragment manager.
		main = AppDriver.next(30000);
		main.findViewById(R.id.topmenu_rightBtn).performClick();
		return (FragmentActivity) AppDriver.next(5000);
	}

	/**
	 * Clicks an item that starts another screen and returns whatever AppDriver.next yields within
	 * 5 s. The 500 ms wait uses a condition that is never true, so it simply waits the full time
	 * and lets the new screen fill its list before rows are looked up.
	 */
	private static Activity open(Activity from, int itemId) {
		from.findViewById(itemId).performClick();
		Activity opened = AppDriver.next(5000);
		AppDriver.waitUntil(() -> false, 500);
		return opened;
	}

	private static CheckBox checkBox(View item) {
		return item.findViewById(R.id.settingsItem_checkBox);
	}

	/**
	 * Joins all texts under the view into one string, used for substring checks and assertion
	 * messages.
	 */
	private static String shown(View v) {
		return AppDriver.texts(v).toString();
	}

	/** The row of a settings list that shows the text. */
	private static View row(Activity a, String text) {
		// Only rows laid out as list children are searched, so the text must be in a row currently
		// on screen.
		ListView list = a.findViewById(R.id.list);
		return list.getChildAt(position(list, text));
	}

	/**
	 * contains on the row's list of texts needs an equal element, not a substring: "Хоккей" finds
	 * a row showing exactly that text. The first such child wins. If no child matches, the test
	 * fails with what the list shows.
	 */
	private static int position(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppDriver.texts(list.getChildAt(i)).contains(text)) {
				return i;
			}
		}
		throw new AssertionError(text + " not in " + shown(list));
	}

	/** Taps the row of a list that shows the text. */
	private static void tap(Activity a, String text) {
		ListView list = a.findViewById(R.id.list);
		int i = position(list, text);
		// Goes through the list's item click listener, which a click on the row view alone does
		// not trigger.
		list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
	}

	/**
	 * Opens a chooser and picks a position in it. Idling the main looper lets the dialog fragment
	 * show before its list is read, and idling again afterwards lets the pick be applied. Every
	 * showing dialog fragment gets the click, with the position also passed as the id. When no
	 * dialog shows, nothing is chosen and no error is raised.
	 */
	private static void choose(FragmentActivity a, int itemId, int position) {
		a.findViewById(itemId).performClick();
		ShadowLooper.idleMainLooper();
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
				ListView list = ((DialogFragment) f).getDialog().findViewById(R.id.list);
				list.performItemClick(list.getChildAt(position), position, position);
			}
		}
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Unticking Хоккей (2) must leave the server storing [1,3], the other two top-level rubrics;
	 * subrubric 11 is not in that list. The check waits up to 10 s after leaving the screen.
	 */
	@Test
	public void aPushRubricUntickedInTheSettingsReachesTheServer() {
		FragmentActivity settings = openSettings();
		Activity push = open(settings, R.id.pushItem);
		checkBox(row(push, "Хоккей")).performClick();
		// Recreated, as on a rotation, the screen shows the rubrics again.
		push = AppDriver.recreate(push);
		// Gives the recreated screen time to rebuild its rows before the checkbox is read.
		AppDriver.waitUntil(() -> false, 500);
		assertFalse(checkBox(row(push, "Хоккей")).isChecked());
		AppDriver.back(push);

		assertTrue(AppDriver.waitUntil(() -> server.dump().contains("\"user_rubrics\":[1,3]"), 10000));
	}

	/**
	 * With notifications switched off, a push carrying the title and id of news 51 is delivered to
	 * the app's GCM service, and no notification may be posted.
	 */
	@Test
	public void notificationsSwitchedOffStayOffAndPushesAreDropped() {
		FragmentActivity settings = openSettings();
		CheckBox box = checkBox(settings.findViewById(R.id.notificationItem));
		box.performClick();
		// The server's answer to the settings sent on the change must not turn them on again.
		AppDriver.waitUntil(() -> false, 2000);
		// Both the stored flag and the checkbox must stay off.
		assertFalse(PrefManager.getInstance().isNotificationChecked());
		assertFalse(box.isChecked());

		Context c = RuntimeEnvironment.getApplication();
		// The service is addressed by its class name within the application's package.
		c.startService(new Intent(GCMBaseIntentService.ACTION_MESSAGE).setClassName(c, "ru.pelraro.sport.GCMIntentService")
				.putExtra("text", "Ротор обыграл Урал").putExtra("id", "51"));
		// Lets the started service handle the message before notifications are counted.
		AppDriver.runServices(10000);
		assertEquals(0, shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	/**
	 * Picks the third entry (index 2) of the update interval and page size choosers, and the big
	 * font. Settings reopened from Main must show both chosen labels. PrefManager must return the
	 * page size value at index 2 and font size 2.
	 */
	@Test
	public void intervalPageSizeAndFontChosenAreShownAgainAndUsed() {
		FragmentActivity settings = openSettings();
		choose(settings, R.id.updateItem, 2);
		choose(settings, R.id.loadingItem, 2);
		settings.findViewById(R.id.bigLetter).performClick();
		AppDriver.back(settings);

		// This is a new settings screen, so its texts come from the stored preferences and not
		// from the old screen's state.
		String again = shown(open(main, R.id.topmenu_rightBtn).getWindow().getDecorView());
		assertTrue(again, again.contains(PrefManager.UPDATE_CHOOSER_CONTENT[2]) && again.contains(PrefManager.LOADING_CHOOSER_CONTENT[2]));
		assertEquals(PrefManager.LOADING_CHOOSER_VALUE[2], PrefManager.getInstance().getLoadingCount());
		assertEquals(2, PrefManager.getInstance().getFontSize());
	}

	/**
	 * With nobody signed in, the account checkbox opens LoginPage. A good login closes that page
	 * within 10 s, and the account row then shows the login. Ticking the box again signs out, and
	 * the row no longer shows the login.
	 */
	@Test
	public void signingInShowsTheUserAndSigningOutForgetsThem() {
		FragmentActivity settings = openSettings();
		checkBox(settings.findViewById(R.id.accountItem)).performClick();
		Activity login = AppDriver.next(5000);
		assertTrue(login instanceof LoginPage);
		((EditText) login.findViewById(R.id.login)).setText("fan@pelraro.ru");
		((EditText) login.findViewById(R.id.passwd)).setText("goal2024");
		login.findViewById(R.id.enter).performClick();
		assertTrue(AppDriver.waitUntil(login::isFinishing, 10000));
		AppDriver.back(login);
		// The settings screen is resumed before its account row is read.
		AppDriver.resume(settings);
		assertTrue(shown(settings.findViewById(R.id.accountItem)).contains("fan@pelraro.ru"));

		checkBox(settings.findViewById(R.id.accountItem)).performClick();
		assertFalse(PrefManager.getInstance().isUserLogin());
		assertFalse(shown(settings.findViewById(R.id.accountItem)).contains("fan@pelraro.ru"));
	}

	/**
	 * The sign-in address is pointed at a loopback socket that accepts connections but never
	 * answers. Enter is tapped twice while the first request hangs. The test then expects the
	 * no-network toast, the login page still open, nobody signed in and no alert dialog.
	 */
	@Test
	public void aSignInThatCannotReachItsHostSaysSoAndATapMeanwhileStartsNoSecond() throws Exception {
		FragmentActivity settings = openSettings();
		checkBox(settings.findViewById(R.id.accountItem)).performClick();
		Activity login = AppDriver.next(5000);
		((EditText) login.findViewById(R.id.login)).setText("fan@pelraro.ru");
		((EditText) login.findViewById(R.id.passwd)).setText("goal2024");
		// Port 0 takes any free port, and a backlog of 50 lets connections queue without ever
		// being accepted.
		try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			System.setProperty(ContentServer.AUTH_PROPERTY, "http://127.0.0.1:" + silent.getLocalPort() + "/cgi-bin/auth");
			login.findViewById(R.id.enter).performClick();
			ShadowLooper.idleMainLooper();
			login.findViewById(R.id.enter).performClick();
			ShadowLooper.idleMainLooper();
		}
		// the host drops the connection unanswered
		assertTrue(AppDriver.waitUntil(() -> login.getString(R.string.toast_NoNewtwork).equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertFalse(login.isFinishing());
		assertFalse(PrefManager.getInstance().isUserLogin());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * Unticking agenda 201 must store [201] as the unchecked ids. The reopened list must show 201
	 * unticked and 101 still ticked.
	 */
	@Test
	public void anInformerCompetitionUntickedIsStoredAndShownUntickedAgain() {
		FragmentActivity settings = openSettings();
		Activity informers = open(settings, R.id.informersItem);
		assertTrue(shown(informers.findViewById(R.id.list)).contains("Кубок страны"));
		checkBox(row(informers, "Зимняя лига")).performClick();
		AppDriver.back(informers);

		assertEquals("[201]", PrefManager.getInstance().getInformerIdsUnchecked().toString());
		// Settings is still under the informer screen, so the informer screen can be opened from
		// it again.
		Activity again = open(settings, R.id.informersItem);
		assertFalse(checkBox(row(again, "Зимняя лига")).isChecked());
		assertTrue(checkBox(row(again, "Кубок страны")).isChecked());
	}

	/**
	 * Turning on the feed and ticking Премьер-лига (11) and Хоккей (2) adds a page at index 1 of
	 * Main's pager, titled with the feed's name. That page must show news 51 (rubric 11) and 52
	 * (rubric 2) but not 53 (rubric 3).
	 */
	@Test
	public void myFeedWithTwoRubricsAddsAPageOfBothRubricsNewsToMain() {
		FragmentActivity settings = openSettings();
		Activity feed = open(settings, R.id.myfeedItem);
		checkBox(row(feed, "Моя лента")).performClick();
		checkBox(row(feed, "Премьер-лига")).performClick();
		checkBox(row(feed, "Хоккей")).performClick();
		AppDriver.back(feed);
		AppDriver.back(settings);
		AppDriver.resume(main);

		ViewPager pager = main.findViewById(R.id.pager);
		assertEquals(RubricSport.getMyFeedSport().getName(), pager.getAdapter().getPageTitle(1));
		pager.setCurrentItem(1);
		assertTrue(AppDriver.waitUntil(() -> {
			String feedPage = "";
			// The fragments are searched on each poll, and the last MyFeed fragment that has a
			// view is read.
			for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
				if (f instanceof ru.vellavio.mailsport.fragments.MyFeed && f.getView() != null) {
					feedPage = shown(f.getView());
				}
			}
			return feedPage.contains("Ротор обыграл Урал") && feedPage.contains("СКА сменил тренера") && !feedPage.contains("Теннисист снялся с турнира");
		}, 10000));
	}

	/**
	 * After Main's news has been cached, the test walks country, state and city, waiting for each
	 * level's list to load. City 2553 must then be stored for news and for the widget, the cached
	 * main page news must be emptied, and the settings button must be labelled with the city.
	 */
	@Test
	public void aChosenCityIsStoredForNewsAndTheWidgetAndClearsTheNewsCache() throws Exception {
		FragmentActivity settings = openSettings();
		AppDriver.waitUntil(() -> false, 2000);
		// Cached news must exist first, or the later count of zero would prove nothing.
		assertTrue(DatabaseManagerBase.getInstance().getMainPageNewsDao().countOf() > 0);

		Activity city = open(settings, R.id.topmenu_citiesBtn);
		tap(city, "Россия");
		AppDriver.waitUntil(() -> shown(city.findViewById(R.id.list)).contains("Ленинградская область"), 5000);
		tap(city, "Ленинградская область");
		AppDriver.waitUntil(() -> shown(city.findViewById(R.id.list)).contains("Санкт-Петербург"), 5000);
		tap(city, "Санкт-Петербург");

		assertTrue(AppDriver.waitUntil(city::isFinishing, 5000));
		assertEquals(2553, PrefManager.getInstance().getCityIdForNews());
		assertEquals(2553, WidgetSettings.INSTANCE.geoId);
		assertEquals(0, DatabaseManagerBase.getInstance().getMainPageNewsDao().countOf());
		AppDriver.back(city);
		AppDriver.resume(settings);
		assertEquals("Санкт-Петербург", ((TextView) settings.findViewById(R.id.topmenu_citiesBtn)).getText().toString());
	}

	/**
	 * Subscribing to match 50077 puts [50077] under football on the server. The live row in the
	 * push settings and its confirmation dialog must then empty that list, clear the local
	 * subscriptions and remove the row.
	 */
	@Test
	public void unsubscribingFromAllLiveMatchesClearsTheSubscriptionsOnTheServer() {
		FragmentActivity settings = openSettings();
		Activity match = AppDriver.start(new Intent(main, MatchPage.class).putExtra(MatchPage.MATCH_ID, 50077L)
				.putExtra(MatchPage.SPORT_TYPE, RubricSport.Type.FOOTBALL));
		AppDriver.waitUntil(() -> false, 1000);
		match.findViewById(R.id.btnSubscriber).performClick();
		assertTrue(AppDriver.waitUntil(() -> server.dump().contains("\"football\":[50077]"), 10000));
		AppDriver.back(match);

		Activity push = open(settings, R.id.pushItem);
		// The row view itself is clicked here, not an item click on the list.
		row(push, push.getString(R.string.settingsPush_live)).performClick();
		ShadowLooper.idleMainLooper();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// The row offering it goes once the server has dropped them.
		assertTrue(AppDriver.waitUntil(() -> !shown(push.findViewById(R.id.list)).contains(push.getString(R.string.settingsPush_live)), 10000));
		assertTrue(server.dump().contains("\"football\":[]"));
		assertFalse(PrefManager.getInstance().hasSubscribes());
	}
}
