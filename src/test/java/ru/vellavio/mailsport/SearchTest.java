/*
 * Checks the side bar search end to end: a query typed in the side bar box and sent with the
 * search action fills a results list, a second query replaces its rows, and a result row opens its
 * Article. results finds the first shown ListView under a view, other than the side bar list, and
 * is called again on every wait because the results page and its adapter appear later.
 */
package ru.vellavio.mailsport;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import ru.pelraro.sport.R;
import stubserver.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends JobTestSupport {
	/**
	 * Three news items: ротор appears in the title of 61 and only in the text of 62, so both
	 * should match while 63 should not.
	 */
	private static final String DATA = "{\"rubrics\":["
			+ "{\"id\":1,\"parent_id\":0,\"name\":\"Футбол\",\"number\":1,\"alias\":\"football\"}],"
			+ "\"news\":["
			+ "{\"id\":61,\"rubric_id\":1,\"date_ago\":600,\"title\":\"Ротор обыграл Урал\",\"textPreview\":\"Два гола\",\"text\":\"<p>Два гола во втором тайме</p>\"},"
			+ "{\"id\":62,\"rubric_id\":1,\"date_ago\":900,\"title\":\"Кубок: итоги жеребьёвки\",\"textPreview\":\"Пары 1/8\",\"text\":\"<p>Ротор сыграет с Торпедо</p>\"},"
			+ "{\"id\":63,\"rubric_id\":1,\"date_ago\":1200,\"title\":\"Зенит продлил контракт\",\"textPreview\":\"До 2027 года\",\"text\":\"<p>Контракт продлён</p>\"}]}";

	@Before
	public void startServer() throws Exception {
		startServer(DATA);
	}

	private static ListView results(View v) {
		// Lists that are not shown, such as pages off screen, and the side bar's own list are
		// skipped.
		if (v instanceof ListView && v.isShown() && v.getId() != R.id.sideBarList) {
			return (ListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView found = results(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void aSearchFromTheSideBarListsTheMatchingNewsAndOpensOne() {
		// A finger works the screen, as on a phone: lists keep their header rows at the top.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		AppDriver.launch();
		Activity main = AppDriver.next(30000);
		EditText box = main.findViewById(R.id.sideBarSearch);
		// A lowercase query still finds Ротор, and 62 matches by its text, not its title.
		box.setText("ротор");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

		// The server first answers that it is still searching; the results come on a later ask.
		assertTrue(AppDriver.waitUntil(() -> {
			ListView list = results(main.getWindow().getDecorView());
			return list != null && list.getAdapter() != null && AppDriver.texts(list).contains("Кубок: итоги жеребьёвки");
		}, 15000));
		ListView list = results(main.getWindow().getDecorView());
		String shown = AppDriver.texts(list).toString();
		assertTrue(shown, shown.contains("Ротор обыграл Урал"));
		assertFalse(shown, shown.contains("Зенит продлил контракт"));

		// A second query typed in the side bar, opened again over the search page, shows its own results.
		main.findViewById(R.id.topmenu_leftBtn).performClick();
		ShadowLooper.idleMainLooper();
		box.setText("зенит");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(AppDriver.waitUntil(() -> {
			String again = AppDriver.texts(results(main.getWindow().getDecorView())).toString();
			return again.contains("Зенит продлил контракт") && !again.contains("Ротор обыграл Урал");
		}, 15000));

		ListView second = results(main.getWindow().getDecorView());
		// Row positions include header rows, so the row is found by item id rather than assumed;
		// getChildAt(row) needs the list scrolled to its top.
		int row = 0;
		while (second.getItemIdAtPosition(row) != 63) {
			row++;
		}
		second.performItemClick(second.getChildAt(row), row, 63);
		Activity article = AppDriver.next(5000);
		assertTrue(String.valueOf(article), article instanceof Article);
		assertTrue(AppDriver.waitUntil(() -> AppDriver.texts(article.getWindow().getDecorView()).contains("Зенит продлил контракт"), 10000));
	}
}
