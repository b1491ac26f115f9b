/*
 * These tests check what DatabaseManager stores, returns and deletes. The first seeds stale and
 * fresh biathlon rows and serves a rubric reply through the inherited startServer. It launches the
 * app and, once the next activity has started, checks both the database left after the splash
 * screen and what it stored. The second stores a parsed football match and two competition tables
 * for one agenda, then reads them back by id.
 */
package ru.vellavio.mailsport.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.vellavio.mailsport.beans.BiathlonOverall;
import ru.vellavio.mailsport.beans.BiathlonRace;
import ru.vellavio.mailsport.beans.CompetTableBean;
import ru.vellavio.mailsport.beans.InformerSettingsSport;
import ru.vellavio.mailsport.beans.MatchFootball;
import ru.vellavio.mailsport.beans.RubricSport;
import ru.vellavio.mailsport.JobTestSupport;
import ru.vellavio.mailsport.constants.DB;
import ru.vellavio.mailsport.parsers.JSONParser;
import stubserver.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest extends JobTestSupport {
	/**
	 * Both tests rely on this being the manager the launched app writes to, so rows written here
	 * and by the app meet in one store.
	 */
	private final DatabaseManager db = DatabaseManager.getInstanceDatabaseManager();

	/**
	 * The splash screen clears stale rows in both databases (ClearDB), then stores the informer
	 * settings and rubrics it loaded. A stale row in the last table of each of ClearDB's two
	 * groups is gone only if every deletion before it ran without an SQLException.
	 */
	@Test
	public void splashClearsStaleRowsInBothDatabasesAndStoresInformerSettingsAndRubrics() throws Exception {
		// One minute past the deletion cutoff, so the row counts as stale however long the launch
		// takes.
		long stale = System.currentTimeMillis() - DB.DELETE_CACHE_TIME_MS - 60000;
		// Both races have stage 1 (see race), so only the stale race's deletion can change what
		// getBiathlonRaces(1) returns: [2].
		db.addBiathlonRaces(Arrays.asList(race(1, stale), race(2, System.currentTimeMillis())));
		BiathlonOverall overall = new BiathlonOverall();
		overall.setId(7);
		overall.setStoreDate(stale);
		db.addBiathlonOverall(overall);
		// Rubric 3 has alias "hockey" and rubric 31 an empty alias, which later read back as
		// HOCKEY and OTHER. Agenda 301 names sport_id 3, so it becomes that sport's competition.
		startServer("{\"rubrics\":["
				+ "{\"id\":3,\"parent_id\":0,\"name\":\"Хоккей\",\"nameRod\":\"хоккея\",\"number\":2,\"alias\":\"hockey\"},"
				+ "{\"id\":31,\"parent_id\":3,\"name\":\"КХЛ\",\"nameRod\":\"КХЛ\",\"number\":5,\"alias\":\"\"}],"
				+ "\"agendas\":[{\"id\":301,\"sport_id\":3,\"name\":\"Кубок Гагарина\"}]}");

		AppDriver.launch();
		// Checking before another activity starts could read rows from before the splash screen
		// finished.
		assertTrue(AppDriver.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 30000));

		assertEquals(Arrays.asList(2L), raceIds(db.getBiathlonRaces(1)));
		assertNull(db.getBiathlonOverall(7));
		InformerSettingsSport sport = db.getInformerSettingsBean().getSports().get(0);
		assertEquals("Хоккей", sport.getName());
		assertEquals(301, sport.getCompetitions().get(0).getId());
		assertEquals("Кубок Гагарина", sport.getCompetitions().get(0).getName());
		List<String> rubrics = new ArrayList<>();
		for (RubricSport r : db.getRubricSport()) {
			rubrics.add(r.getId() + " " + r.getIdParent() + " " + r.getName() + " " + r.getType());
		}
		assertEquals(Arrays.asList("3 0 Хоккей HOCKEY", "31 3 КХЛ OTHER"), rubrics);
	}

	/**
	 * A match is stored by its id; of two tables of one agenda, the one stored last as current
	 * answers the query without ids, and the other is found by its season id.
	 */
	@Test
	public void footballMatchAndCompetitionTablesComeBackFromTheDatabase() throws Exception {
		JSONParser parser = JSONParser.getInstanceJSONParser();
		db.addMatchFootball(parser.getMatchFootball(new JSONObject("{\"id\":5001,\"status\":1,\"date\":1700000000,"
				+ "\"state\":\"Завершён\",\"score_txt\":\"2:1\",\"tour_name\":\"10-й тур\",\"competition\":{\"name\":\"РФПЛ\"},"
				+ "\"stage\":{\"name\":\"Осень\"},\"stats_txt\":{\"shots\":\"Удары\"},\"info\":{\"timescore_txt\":\"(1:0)\"},"
				+ "\"referee\":[],\"team1\":" + team("Спартак", 12, "Петров") + ",\"team2\":" + team("Зенит", 4, "Сидоров") + ","
				+ "\"translation\":[{\"num\":1,\"text\":\"Начало\",\"time\":\"1'\",\"image\":\"\"},"
				+ "{\"num\":2,\"text\":\"Гол Петрова\",\"time\":\"23'\",\"image\":\"\"}]}")));
		// Both tables share agenda 100 and are marked current, so the table stored second, 5002,
		// wins the query without ids.
		db.addCompetTable(parser.getCompetTable(new JSONObject(table(5001, 1001, "Динамо"))));
		db.addCompetTable(parser.getCompetTable(new JSONObject(table(5002, 1002, "Торпедо"))));

		MatchFootball match = db.getMatchFootball(5001L);
		// The title joins competition, stage and tour: "РФПЛ" + " Осень" + " - 10-й тур".
		assertEquals("РФПЛ Осень - 10-й тур", match.getTitle());
		assertEquals("2:1", match.getScore());
		// Index 1 is team2, Зенит, whose only goal names "Сидоров". Its shots value, 4, comes back
		// as team2value below.
		assertEquals("Сидоров", match.getTeamsInfo().get(1).getScorers().get(0).getName());
		assertEquals(4, match.getGeneralStatistics().get(0).getTeam2value());
		// The translation lists num 1 first, yet get(0) is num 2, so live messages come back with
		// the higher num first.
		assertEquals("Гол Петрова", match.getLiveMsg().get(0).getText());
		CompetTableBean current = db.getCompetTable(100, -1, -1);
		assertEquals(5002, current.getCompetitionId());
		assertEquals("Торпедо", current.getGroups().get(0).getTeams().get(0).getTeam());
		// -1 leaves the stage unset. Season 5001 selects the older table, whose stage_id was 1001.
		CompetTableBean older = db.getCompetTable(100, 5001, -1);
		assertEquals(1001, older.getStageId());
		assertEquals("Динамо", older.getGroups().get(0).getTeams().get(0).getTeam());
	}

	private static BiathlonRace race(long id, long storeDate) {
		BiathlonRace race = new BiathlonRace();
		race.setId(id);
		race.setStageId(1);
		race.setStoreDate(storeDate);
		return race;
	}

	private static List<Long> raceIds(List<BiathlonRace> races) {
		List<Long> ids = new ArrayList<>();
		for (BiathlonRace r : races) {
			ids.add(r.getId());
		}
		return ids;
	}

	private static String team(String name, int shots, String scorer) {
		return "{\"name\":\"" + name + "\",\"image\":\"\",\"stats\":{\"shots\":" + shots + "},"
				+ "\"goals\":[{\"text\":\"" + scorer + "\",\"time\":\"23'\"}],\"members\":[],\"trainer\":[]}";
	}

	/**
	 * The season number serves as both the top-level id and the season's competition_id, and the
	 * stage number as both stage_id and the stage's id.
	 */
	private static String table(long season, long stage, String team) {
		return "{\"is_current\":true,\"agenda_id\":100,\"stage_id\":" + stage + ",\"name\":\"РФПЛ\",\"id\":" + season + ","
				+ "\"tables\":[{\"name\":\"Группа\",\"teams\":[{\"team\":\"" + team + "\",\"image\":\"\",\"games\":1,"
				+ "\"wined\":1,\"equal\":0,\"losed\":0,\"goal\":2,\"missed\":1,\"score\":3}]}],"
				+ "\"seasons\":[{\"competition_id\":" + season + ",\"name\":\"Сезон\",\"stages\":[{\"id\":" + stage + ",\"name\":\"Этап\"}]}]}";
	}
}
