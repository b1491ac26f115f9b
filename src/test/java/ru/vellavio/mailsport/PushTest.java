/*
 * Checks how the app handles GCM pushes, driven in Robolectric against a stub server loaded with
 * DATA and given fresh preferences before each test. deliver builds a message intent from key and
 * value extras, starts the app's GCMIntentService with it and runs pending services. The tests
 * then read the posted notifications, start their content intents and follow the activities that
 * open. Main.active is set false to play a closed app, and then a tap goes through SplashScreen
 * and Main before the Article.
 */
package ru.vellavio.mailsport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.sport.NotificationItem;
import ru.vellavio.mailsport.managers.PrefManager;
import stubserver.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends JobTestSupport {
	/**
	 * Two rubrics, which become the default push rubrics, two news items whose pushes open
	 * articles, and a live match 50077 in a current stage for match pushes.
	 */
	private static final String DATA = "{\"rubrics\":["
			+ "{\"id\":1,\"parent_id\":0,\"name\":\"Футбол\",\"number\":1,\"alias\":\"football\"},"
			+ "{\"id\":2,\"parent_id\":0,\"name\":\"Хоккей\",\"number\":2,\"alias\":\"hockey\"}],"
			+ "\"news\":["
			+ "{\"id\":41,\"rubric_id\":1,\"date_ago\":600,\"title\":\"Зенит взял Суперкубок\",\"textPreview\":\"Финал в Самаре\",\"text\":\"<p>Финал в Самаре</p>\",\"source\":\"Пелраро Спорт\"},"
			+ "{\"id\":42,\"rubric_id\":2,\"date_ago\":900,\"title\":\"СКА сменил тренера\",\"textPreview\":\"Отставка\",\"text\":\"<p>Отставка</p>\",\"source\":\"Пелраро Спорт\"}],"
			+ "\"agendas\":[{\"id\":101,\"sport_id\":1,\"name\":\"РПЛ\",\"seasons\":[{\"competition_id\":5001,\"name\":\"2024/25\",\"is_current\":true,"
			+ "\"stages\":[{\"id\":1002,\"name\":\"Регулярный сезон\",\"is_current\":true}]}]}],"
			+ "\"matches\":[{\"id\":50077,\"stage_id\":1002,\"tour_num\":3,\"status\":3,\"score\":\"2:0\",\"state\":\"1-й тайм\",\"date_ago\":1800,"
			+ "\"team1\":{\"name\":\"Ротор\"},\"team2\":{\"name\":\"Урал\"}}]}";

	@Before
	public void startServer() throws Exception {
		startServer(DATA);
		newPreferences();
	}

	/** A message as Google's push service hands it to the app's GCMIntentService. */
	private static void deliver(String... extras) {
		Context c = RuntimeEnvironment.getApplication();
		Intent message = new Intent(GCMBaseIntentService.ACTION_MESSAGE).setClassName(c, "ru.pelraro.sport.GCMIntentService");
		// Extras are read as key and value pairs, so deliver("id", "41") puts an extra named id
		// with the value 41.
		for (int i = 0; i < extras.length; i += 2) {
			message.putExtra(extras[i], extras[i + 1]);
		}
		c.startService(message);
		// Runs started services for up to 10 seconds, so the notification is posted by the time
		// deliver returns.
		AppDriver.runServices(10000);
	}

	private static List<Notification> notifications() {
		Context c = RuntimeEnvironment.getApplication();
		// Every notification posted to the system notification manager, as recorded by
		// Robolectric's shadow.
		return shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static String shown(Activity a) {
		return AppDriver.texts(a.getWindow().getDecorView()).toString();
	}

	@Test
	public void theSplashRegistersForPushesAndSendsTheSettingsWithTheRegistrationId() {
		AppDriver.launch();
		AppDriver.next(30000);

		String regId = GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication());
		// The greedy pattern drops everything up to the last push key in the dump, leaving the
		// push settings the app sent.
		String push = server.dump().replaceAll(".*\"push\":", "");
		// The registration id must be nonempty and appear as the token, which shows the settings
		// were sent after registration.
		assertTrue(push, regId.length() > 0 && push.contains("\"token\":\"" + regId + "\""));
		// The rubric list from the server became the default push rubrics.
		assertTrue(push, push.contains("\"user_rubrics\":[1,2]"));
	}

	@Test
	public void aNewsPushTappedWhileTheAppIsClosedOpensThatArticleThroughTheSplash() {
		// Marks Main as not running, so the notification must open through the splash.
		Main.active = false;
		deliver("text", "Зенит взял Суперкубок", "id", "41", "rubric_title", "Футбол");

		assertEquals(1, notifications().size());
		Notification n = notifications().get(0);
		assertEquals("Зенит взял Суперкубок", shadowOf(n).getContentText());
		// Starts the intent saved in the notification's pending intent, as a tap would.
		AppDriver.start(shadowOf(n.contentIntent).getSavedIntent());
		assertTrue(AppDriver.next(5000) instanceof SplashScreen);
		assertTrue(AppDriver.next(30000) instanceof Main);
		Activity article = AppDriver.next(10000);
		assertTrue(String.valueOf(article), article instanceof Article);
		assertTrue(AppDriver.waitUntil(() -> shown(article).contains("Зенит взял Суперкубок"), 10000));
	}

	@Test
	public void aMatchPushTappedWhileMainRunsOpensThatMatchAndMarksItSubscribed() {
		AppDriver.launch();
		AppDriver.next(30000);
		deliver("text", "Ротор ведёт 2:0", "event_id", "50077", "sport", "football");

		// Main is running here, so the tap goes straight to MatchPage with no splash.
		AppDriver.start(shadowOf(notifications().get(0).contentIntent).getSavedIntent());
		Activity match = AppDriver.next(5000);
		assertTrue(String.valueOf(match), match instanceof MatchPage);
		assertTrue(AppDriver.waitUntil(() -> shown(match).contains("Ротор") && shown(match).contains("Урал"), 10000));
		// Opening the match from a push records a subscription to it in preferences.
		assertTrue(PrefManager.getInstance().hasSubscribedMatch(50077));
	}

	/** Match pushes take ids of their own, so five of them leave a news push shown. */
	@Test
	public void fiveMatchPushesLeaveTheNewsPushShown() {
		deliver("text", "Зенит взял Суперкубок", "id", "41", "rubric_title", "Футбол");
		for (int i = 0; i < 5; i++) {
			deliver("text", "Ротор ведёт 2:0", "event_id", "50077", "sport", "football");
		}
		// One news notification plus five match notifications: none of the five replaced another
		// or the news one.
		assertEquals(6, notifications().size());
	}

	@Test
	public void verifyNotificationOpensItsArticleThroughTheSplashWhenTheAppIsClosed() {
		Main.active = false;
		// A news notification item for id 42; getPushIntent builds the intent that a tap on it
		// would start.
		NotificationItem item = NotificationItem.fromJSON("{\"id\":42,\"title\":\"СКА сменил тренера\",\"typeInt\":0}");
		AppDriver.start(VerifyNotification.getPushIntent(RuntimeEnvironment.getApplication(), item));

		assertTrue(AppDriver.next(5000) instanceof SplashScreen);
		assertTrue(AppDriver.next(30000) instanceof Main);
		Activity article = AppDriver.next(10000);
		assertTrue(String.valueOf(article), article instanceof Article);
		assertTrue(AppDriver.waitUntil(() -> shown(article).contains("СКА сменил тренера"), 10000));
	}
}
