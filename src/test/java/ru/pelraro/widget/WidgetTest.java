/*
 * Robolectric test that drives a home-screen widget end to end against a local server fed with
 * DATA. It creates the widget and waits for its headline, taps it and checks the broadcast, then
 * fires the earliest alarm after adding a news row. It then walks the settings screens and checks
 * the weather and the rotating hockey headlines. run advances the main looper's fake clock in
 * steps while background loads go on; next and back move the activities through their lifecycles
 * in stack order.
 */
package ru.pelraro.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import ru.pelraro.activity.SelectRubricsActivity;
import ru.pelraro.activity.SettingsSelectCityShort;
import ru.pelraro.activity.WidgetSettingsActivity;
import ru.vellavio.mailsport.JobTestSupport;
import ru.vellavio.mailsport.fragments.ChooserDialog;
import ru.vellavio.mailsport.widgets.SettingsItem;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest extends JobTestSupport {
	/**
	 * Two rubrics, four news rows (11 hot and 13 promoted in rubric 1, 21 and 22 in rubric 2), one
	 * country with two cities, and weather for city 10 only.
	 */
	private static final String DATA = "{\"rubrics\":[{\"id\":1,\"parent_id\":0,\"name\":\"Футбол\",\"number\":1},"
			+ "{\"id\":2,\"parent_id\":0,\"name\":\"Хоккей\",\"number\":2}],"
			+ "\"news\":[{\"id\":11,\"rubric_id\":1,\"date_ago\":60,\"title\":\"Зенит выиграл\",\"textPreview\":\"п\",\"hot\":1,\"image\":\"/img/zenit\"},"
			+ "{\"id\":13,\"rubric_id\":1,\"date_ago\":90,\"title\":\"Билеты на дерби в продаже\",\"textPreview\":\"п\",\"promoted\":1},"
			+ "{\"id\":21,\"rubric_id\":2,\"date_ago\":120,\"title\":\"СКА проиграл\",\"textPreview\":\"п\"},"
			+ "{\"id\":22,\"rubric_id\":2,\"date_ago\":30,\"title\":\"ЦСКА в финале\",\"textPreview\":\"п\"}],"
			+ "\"countries\":[{\"id\":1,\"name\":\"Россия\"}],"
			+ "\"cities\":[{\"id\":10,\"country_id\":1,\"name\":\"Казань\"},{\"id\":11,\"country_id\":1,\"name\":\"Самара\"}],"
			+ "\"weather\":[{\"city_id\":10,\"degree\":\"+7\",\"image\":\"/img/sun\"}]}";

	@Test
	public void showsThePromotedNewsOpensATappedOneRefreshesAndFollowsItsSettings() throws Exception {
		startServer(DATA);
		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(AppWidget4x1Provider.class, R.layout.widget_layout_1x4);
		// The 20000 is fake milliseconds: run advances the looper by at most that much, sleeping
		// about 2 s of real time.
		assertTrue(run(() -> "Билеты на дерби в продаже".equals(shown(widgets, id, R.id.news_text)), 20000));

		// a tap asks the news app to open that article
		PackageInfo newsApp = new PackageInfo();
		newsApp.packageName = "ru.pelraro.mailnews";
		shadowOf(app.getPackageManager()).installPackage(newsApp);
		widgets.getViewFor(id).findViewById(R.id.news_block).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "ru.pelraro.widget.ACTION_RUN_ARTICLE".equals(i.getAction())).findFirst().orElseThrow();
		// 13 is the promoted row that was shown, not the hot row 11.
		assertEquals(13, opened.getLongExtra("extra_id", 0));

		// its hourly alarm loads the news again
		assertTrue(run(() -> !alarms().getScheduledAlarms().isEmpty() && Math.abs(nextAlarm().getTriggerAtMs() - System.currentTimeMillis() - 3600000) < 10000, 2000));
		// The added row, id 12 with date_ago 0, must replace the shown headline once the alarm
		// fires.
		server.add("news", "{\"id\":12,\"rubric_id\":1,\"date_ago\":0,\"title\":\"Спартак купил форварда\",\"textPreview\":\"п\",\"promoted\":0}");
		alarms().fireAlarm(nextAlarm());
		assertTrue(run(() -> "Спартак купил форварда".equals(shown(widgets, id, R.id.news_text)), 20000));

		// its settings: hockey only, the city Kazan, a switch every 3 seconds
		WidgetSettingsActivity.run(app, true);
		// The settings screen is built from the intent that WidgetSettingsActivity.run started.
		ActivityController<WidgetSettingsActivity> settings = Robolectric.buildActivity(WidgetSettingsActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		settings.get().findViewById(R.id.widgetRubrics).performClick();
		ActivityController<SelectRubricsActivity> rubrics = next(SelectRubricsActivity.class, settings);
		ListView list = rubrics.get().findViewById(R.id.list);
		// Two rows, one per rubric in DATA; the box of row 0 is then toggled.
		assertTrue(run(() -> list.getChildCount() == 2, 10000));
		((CheckBox) list.getChildAt(0).findViewById(R.id.checkbox)).performClick();
		back(rubrics, settings);
		assertTrue(((SettingsItem) settings.get().findViewById(R.id.widgetRubrics)).isChecked());
		settings.get().findViewById(R.id.topselector_selector).performClick();
		ActivityController<SettingsSelectCityShort> cities = next(SettingsSelectCityShort.class, settings);
		ListView cityList = cities.get().findViewById(R.id.list);
		// Three rows at first; after row 0 is tapped, the list holds the two cities of country 1,
		// Kazan first.
		assertTrue(run(() -> cityList.getChildCount() == 3, 10000));
		// the country first narrows the list to its cities, then the city is chosen
		cityList.performItemClick(cityList.getChildAt(0), 0, 0);
		assertTrue(run(() -> cityList.getChildCount() == 2 && "Казань".equals(((TextView) cityList.getChildAt(0)).getText().toString()), 1000));
		cityList.performItemClick(cityList.getChildAt(0), 0, 0);
		// Picking the city finishes the screen by itself, so back() skips onBackPressed.
		assertTrue(cities.get().isFinishing());
		back(cities, settings);
		settings.get().findViewById(R.id.widgetAutoSwitch).performClick();
		// Idling runs the pending transaction that adds the dialog, so findFragmentByTag can find
		// it.
		shadowOf(Looper.getMainLooper()).idle();
		ChooserDialog chooser = (ChooserDialog) settings.get().getSupportFragmentManager().findFragmentByTag("ChooserDialog");
		((ListView) chooser.getView().findViewById(R.id.list)).performItemClick(null, 1, 1);
		assertEquals("Казань", shown(settings.get().getWindow().getDecorView(), R.id.topselector_selector));
		settings.pause().stop().destroy();

		// The +7 from DATA for city 10 is shown with °C appended, which shows the widget took the
		// new city.
		assertTrue(run(() -> "+7°C".equals(shown(widgets, id, R.id.weather_text)), 20000));
		// The condition is always false, so this only lets 3 s of fake time pass.
		run(() -> false, 3000);
		// Only the two hockey rows remain, and the widget must move from one to the other within
		// the switch interval.
		assertTrue(run(() -> "СКА проиграл".equals(shown(widgets, id, R.id.news_text)), 4000));
		assertTrue(run(() -> "ЦСКА в финале".equals(shown(widgets, id, R.id.news_text)), 3000));
	}

	/** Lets the main looper's clock run in 100 ms steps while background loads go on. */
	private static boolean run(BooleanSupplier condition, long fakeMillis) {
		// For fakeMillis 3000 the loop runs 31 times (t = 0, 100, ..., 3000), checking after each
		// 100 ms advance.
		for (long t = 0; t <= fakeMillis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean())
				return true;
			try {
				// The real sleep gives background threads time to post their results to the
				// looper.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	private static ShadowAlarmManager.ScheduledAlarm nextAlarm() {
		// The alarm that is smallest under ScheduledAlarm's own ordering.
		return Collections.min(alarms().getScheduledAlarms());
	}

	private static String shown(ShadowAppWidgetManager widgets, int id, int viewId) {
		return shown(widgets.getViewFor(id), viewId);
	}

	private static String shown(View root, int viewId) {
		TextView v = root.findViewById(viewId);
		// A hidden view yields null, so an equals check against the expected text fails instead of
		// matching text that is not visible.
		return v.getVisibility() == View.VISIBLE ? String.valueOf(v.getText()) : null;
	}

	/** The screen the app started over the one shown. */
	private static <T extends Activity> ActivityController<T> next(Class<T> type, ActivityController<?> under) {
		// Same order as a real start: the lower screen pauses, the new one is set up, then the
		// lower one stops.
		under.pause();
		ActivityController<T> top = Robolectric.buildActivity(type,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		under.stop();
		return top;
	}

	/** Back from a screen to the one under it. */
	private static void back(ActivityController<?> top, ActivityController<?> under) {
		if (!top.get().isFinishing())
			top.get().onBackPressed();
		top.pause();
		// The lower screen restarts and resumes before the top one is destroyed, as on a real back
		// press.
		under.restart().resume();
		top.stop().destroy();
	}
}
