/*
 * Robolectric test of the favourites list. It adds a news item and a match to favourites through
 * each page's top menu, then opens the match from the side bar's favourites list. It deletes the
 * news row through its long-press popup and, after a fresh launch, checks that only the match is
 * kept.
 */
package ru.vellavio.mailsport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import ru.pelraro.sport.R;
import ru.vellavio.mailsport.beans.RubricSport;
import stubserver.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class FavoriteTest extends JobTestSupport {
	/**
	 * One rubric, one news item (id 71) and one match (id 50088) in stage 1002, the current stage
	 * of the agenda's current season. The test later looks for the team name Торпедо on the match
	 * page and for the news title in the list.
	 */
	private static final String DATA = "{\"rubrics\":["
			+ "{\"id\":1,\"parent_id\":0,\"name\":\"Футбол\",\"number\":1,\"alias\":\"football\"}],"
			+ "\"news\":[{\"id\":71,\"rubric_id\":1,\"date_ago\":600,\"title\":\"Ротор обыграл Урал\",\"textPreview\":\"Два гола\",\"text\":\"<p>Два гола</p>\"}],"
			+ "\"agendas\":[{\"id\":101,\"sport_id\":1,\"name\":\"Кубок страны\",\"seasons\":[{\"competition_id\":5001,\"name\":\"2024/25\",\"is_current\":true,"
			+ "\"stages\":[{\"id\":1002,\"name\":\"Финал\",\"is_current\":true}]}]}],"
			+ "\"matches\":[{\"id\":50088,\"stage_id\":1002,\"tour_num\":1,\"status\":1,\"score\":\"3:1\",\"date_ago\":86400,"
			+ "\"team1\":{\"name\":\"Торпедо\"},\"team2\":{\"name\":\"Енисей\"}}]}";

	@Before
	public void startServer() throws Exception {
		startServer(DATA);
	}

	/** Picks a row of the chooser that the top menu's right button opens. */
	private static void chooseFromMenu(FragmentActivity a, String text) {
		a.findViewById(R.id.topmenu_rightBtn).performClick();
		ShadowLooper.idleMainLooper();
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			// Only a dialog fragment whose dialog exists is searched. Every row equal to the text
			// is clicked, with its position passed as the id.
			if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
				ListView list = ((DialogFragment) f).getDialog().findViewById(R.id.list);
				for (int i = 0; i < list.getCount(); i++) {
					if (text.equals(list.getItemAtPosition(i))) {
						list.performItemClick(list.getChildAt(i), i, i);
					}
				}
			}
		}
		// The condition never holds, so the wait lasts its whole timeout and gives the pick's work
		// time to run.
		AppDriver.waitUntil(() -> false, 1000);
	}

	/**
	 * Clicks side bar row 5, with the favourites string's id as the item id, pauses, then returns
	 * Main's list view, which by then shows the favourites.
	 */
	private static ListView openFavourites(Activity main) {
		((ListView) main.findViewById(R.id.sideBarList)).performItemClick(null, 5, R.string.sideBar_fav);
		AppDriver.waitUntil(() -> false, 1000);
		return main.findViewById(android.R.id.list);
	}

	@Test
	public void favouritesOpenTheirMatchAndADeletedOneIsGoneAfterARestart() {
		AppDriver.launch();
		Activity main = AppDriver.next(30000);
		FragmentActivity article = (FragmentActivity) AppDriver.start(new Intent(main, Article.class).putExtra("_id", 71L));
		AppDriver.waitUntil(() -> false, 1000);
		chooseFromMenu(article, "В Избранное");
		AppDriver.back(article);
		FragmentActivity match = (FragmentActivity) AppDriver.start(new Intent(main, MatchPage.class)
				.putExtra(MatchPage.MATCH_ID, 50088L).putExtra(MatchPage.SPORT_TYPE, RubricSport.Type.FOOTBALL));
		AppDriver.waitUntil(() -> false, 1000);
		chooseFromMenu(match, "В Избранное");
		AppDriver.back(match);

		ListView favourites = openFavourites(main);
		assertEquals(2, favourites.getCount());
		// The order of the two favourites isn't fixed. If the row at position 0 has id 50088 it is
		// the match; otherwise the match is at 1.
		int matchRow = favourites.getItemIdAtPosition(0) == 50088 ? 0 : 1;
		favourites.performItemClick(favourites.getChildAt(matchRow), matchRow, 50088);
		Activity opened = AppDriver.next(5000);
		assertTrue(String.valueOf(opened), opened instanceof MatchPage);
		assertTrue(AppDriver.waitUntil(() -> AppDriver.texts(opened.getWindow().getDecorView()).contains("Торпедо"), 10000));
		AppDriver.back(opened);

		// With the match at row 0, 1 - matchRow long-presses row 1, the news item.
		favourites.getChildAt(1 - matchRow).performLongClick();
		ShadowLooper.idleMainLooper();
		ViewGroup actions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tracks);
		assertEquals("[Удалить]", AppDriver.texts(actions).toString());
		actions.getChildAt(0).performClick();
		AppDriver.waitUntil(() -> favourites.getCount() == 1, 5000);

		// Leaving Main and launching again rebuilds the list from what was stored. The checks
		// below prove the deletion lasted: one row, the match's id, and no news title.
		AppDriver.back(main);
		AppDriver.launch();
		ListView afterRestart = openFavourites(AppDriver.next(30000));
		String shown = AppDriver.texts(afterRestart).toString();
		assertEquals(1, afterRestart.getCount());
		assertEquals(50088, afterRestart.getItemIdAtPosition(0));
		assertFalse(shown, shown.contains("Ротор обыграл Урал"));
	}
}
