/*
 * Turns the sports service's JSON replies into the app's bean objects: main-page news feeds,
 * rubrics, informer settings and items, match details for football, hockey and biathlon,
 * competition tables, match lists, biathlon standings and race lists, competitions and localities.
 * The class keeps no per-call state; each public method takes a JSONObject or JSONArray and
 * returns freshly built beans, stamping most of them with one System.currentTimeMillis() value
 * read at the start of the call, so every item from one reply shares a store date. Required fields
 * are read with getX calls, so a missing or mistyped key throws JSONException and the whole parse
 * fails; only fields read with optX or optJSONArray are allowed to be absent. Callers reach the
 * parser through the shared instance set up in the static block, and getInformerBeans composes the
 * two informer parsers over the same input object.
 */
package ru.vellavio.mailsport.parsers;

import android.text.Html;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.vellavio.mailsport.beans.BiathlonOverall;
import ru.vellavio.mailsport.beans.BiathlonOverallData;
import ru.vellavio.mailsport.beans.BiathlonOverallSelectors;
import ru.vellavio.mailsport.beans.BiathlonRace;
import ru.vellavio.mailsport.beans.CompetMatchesBean;
import ru.vellavio.mailsport.beans.CompetMatchesMatch;
import ru.vellavio.mailsport.beans.CompetMatchesTour;
import ru.vellavio.mailsport.beans.CompetTableBean;
import ru.vellavio.mailsport.beans.CompetTableGroup;
import ru.vellavio.mailsport.beans.CompetTableSeason;
import ru.vellavio.mailsport.beans.CompetTableStage;
import ru.vellavio.mailsport.beans.CompetTableTeam;
import ru.vellavio.mailsport.beans.Competition;
import ru.vellavio.mailsport.beans.InformerBiathlonBean;
import ru.vellavio.mailsport.beans.InformerFootballHockeyBean;
import ru.vellavio.mailsport.beans.InformerSettingsBean;
import ru.vellavio.mailsport.beans.InformerSettingsCompetition;
import ru.vellavio.mailsport.beans.InformerSettingsSport;
import ru.vellavio.mailsport.beans.Locality;
import ru.vellavio.mailsport.beans.MatchBiathlon;
import ru.vellavio.mailsport.beans.MatchBiathlonResult;
import ru.vellavio.mailsport.beans.MatchExtraStatistics;
import ru.vellavio.mailsport.beans.MatchFootball;
import ru.vellavio.mailsport.beans.MatchFootballPlayerStatistics;
import ru.vellavio.mailsport.beans.MatchFootballScorer;
import ru.vellavio.mailsport.beans.MatchFootballTeam;
import ru.vellavio.mailsport.beans.MatchGeneralStatistics;
import ru.vellavio.mailsport.beans.MatchHockey;
import ru.vellavio.mailsport.beans.MatchHockeyPlayerEvent;
import ru.vellavio.mailsport.beans.MatchHockeyTeam;
import ru.vellavio.mailsport.beans.MatchLiveMsg;
import ru.vellavio.mailsport.beans.MatchPlayerStatisticsEvent;
import ru.vellavio.mailsport.beans.RubricSport;
import ru.vellavio.mailsport.constants.LiveStatus;
import ru.vellavio.mailsport.interfaces.IInformerItemBean;
import ru.vellavio.mailsport.utils.Comparators;
import ru.pelraro.contentapps.engine.beans.MainPageNews;
import ru.pelraro.contentapps.engine.beans.Rubric;
import ru.pelraro.contentapps.engine.parsers.JSONParserBase;

/**
 * Parser subclass registered as the base class's shared INSTANCE, adding sport-specific parsing on
 * top of the generic rubric and news parsing it inherits.
 */
public class JSONParser extends JSONParserBase {
	static {
		// Runs at class initialisation, so the shared INSTANCE slot holds this subclass before
		// getInstanceJSONParser can be called, since calling that static method is what triggers
		// the initialisation.
		INSTANCE = new JSONParser();
	}

	public static JSONParser getInstanceJSONParser() {
		// The downcast holds because the static block stored a JSONParser; if another class
		// overwrites INSTANCE with a different parser type, this throws ClassCastException.
		return (JSONParser) INSTANCE;
	}

	/**
	 * Wraps the inherited getRubrics and narrows each element to RubricSport; the cast relies on
	 * the getRubric override below, which only builds RubricSport, and any other Rubric subtype
	 * would throw ClassCastException.
	 */
	public ArrayList<RubricSport> getRubricsSport(final JSONArray in)
			throws JSONException {
		final ArrayList<RubricSport> res = new ArrayList<RubricSport>();
		for (final Rubric rubric : getRubrics(in)) {
			res.add((RubricSport) rubric);
		}
		return res;
	}

	@Override
	public ArrayList<MainPageNews> getMainPageNews(final JSONObject in)
			throws JSONException {
		final ArrayList<MainPageNews> result = new ArrayList<MainPageNews>();
		// One timestamp for the whole feed, so every entry, including the synthetic header rows,
		// gets the same store date.
		final long storeDate = System.currentTimeMillis();

		// curMainPriority orders the blocks of the feed: it is bumped before each block and
		// stamped on every entry of that block as tempMainPriority. With galleries and two
		// categories the trace is hot news 1, informer 2, gallery header 3, first category header
		// 4 and its news 5, second header 6 and its news 7, gallery items 8.
		int curMainPriority = 0;
		MainPageNews delim;

		++curMainPriority;

		JSONArray content = in.getJSONArray("hot_news");
		int count = content.length();
		boolean firstSet = false;

		for (int i = 0; i < count; i++) {
			final JSONObject newsItem = content.getJSONObject(i);
			final MainPageNews news = new MainPageNews();
			news.setNewsId(newsItem.getLong("id"));
			news.setRubricId(newsItem.getLong("rubric_id"));
			news.setSource(newsItem.getString("source"));
			news.setSourceUrl(newsItem.getString("sourceUrl"));
			// The raw date is multiplied by 1000, putting it on the same millisecond scale as
			// storeDate; a value of 5 becomes 5000.
			news.setPubDate(newsItem.getLong("date") * 1000);
			final int priority = newsItem.getInt("priority");
			// Первой в секции считается первая новость с нулевым приоритетом
			if (priority == 0 && !firstSet) {
				news.setSectionFirst(true);
				firstSet = true;
			} else {
				news.setSectionFirst(false);
			}
			news.setPriority(priority);
			news.setStoreDate(storeDate);
			news.setSection(3);
			// Html.fromHtml strips markup and decodes entities, so title and preview are stored as
			// plain text.
			news.setTitle(Html.fromHtml(newsItem.getString("title")).toString());
			news.setPreviewText(Html.fromHtml(
					newsItem.getString("textPreview")).toString());
			news.setImage(newsItem.getString("image"));
			news.setTempMainPriority(curMainPriority);
			result.add(news);
		}

		++curMainPriority;

		// Synthetic row with no news id that stands in for the informer block; it is always added,
		// even when there is no hot news.
		final MainPageNews informer = new MainPageNews();
		informer.setSection(7);
		informer.setTempMainPriority(curMainPriority);
		informer.setTitle("Информер");
		informer.setStoreDate(storeDate);
		informer.setSectionFirst(true);
		result.add(informer);

		// The galleries array must be present even when empty; its header row is only added when
		// it has items, so an empty array adds no gallery header.
		final JSONArray contentGallery = in.getJSONArray("galleries");
		if (contentGallery.length() != 0) {
			++curMainPriority;

			final MainPageNews gallery = new MainPageNews();
			gallery.setSection(5);
			gallery.setTempMainPriority(curMainPriority);
			gallery.setTitle("Галерея");
			gallery.setStoreDate(storeDate);
			gallery.setSectionFirst(true);
			result.add(gallery);
		}

		// Each category yields a header row carrying the category name, then its news, with the
		// header and the news on two consecutive priority values so the header sorts ahead of its
		// items.
		final JSONArray contentCategories = in.getJSONArray("categories_main");

		final int countCategories = contentCategories.length();
		for (int j = 0; j < countCategories; j++) {
			++curMainPriority;

			final JSONObject category = contentCategories.getJSONObject(j);
			final String parentName = category.getString("name");
			final long parentId = category.getLong("id");

			delim = new MainPageNews();
			delim.setSection(1);
			delim.setTempMainPriority(curMainPriority);
			delim.setTitle(parentName);
			delim.setStoreDate(storeDate);
			delim.setSectionFirst(true);
			result.add(delim);

			++curMainPriority;

			content = category.getJSONArray("result");
			count = content.length();
			for (int i = 0; i < count; i++) {
				final JSONObject newsItem = content.getJSONObject(i);
				final MainPageNews news = new MainPageNews();
				news.setNewsId(newsItem.getLong("id"));
				news.setRubricId(newsItem.getLong("rubric_id"));
				news.setRubricName(newsItem.getString("rubric_title"));
				news.setSource(newsItem.getString("source"));
				news.setSourceUrl(newsItem.getString("sourceUrl"));
				news.setPubDate(newsItem.getLong("date") * 1000);
				news.setPriority(newsItem.getInt("priority"));
				news.setStoreDate(storeDate);
				news.setParentId(parentId);
				// Within a category the first news item by JSON order is the section's first
				// entry, unlike hot news where the first priority-0 item is.
				news.setSectionFirst(i == 0);
				news.setSection(4);
				news.setTitle(Html.fromHtml(newsItem.getString("title"))
						.toString());
				news.setPreviewText(Html.fromHtml(
						newsItem.getString("textPreview")).toString());
				news.setImage(newsItem.getString("image"));
				news.setTempMainPriority(curMainPriority);
				result.add(news);
			}
		}

		// Bumped even when there are no gallery items, so the gallery items always take the
		// highest block priority of the feed.
		++curMainPriority;

		count = contentGallery.length();
		for (int i = 0; i < count; i++) {
			final JSONObject newsItem = contentGallery.getJSONObject(i);
			final MainPageNews news = new MainPageNews();
			news.setImage(newsItem.getString("image"));
			news.setNewsId(newsItem.getLong("id"));
			news.setParentId(newsItem.getLong("photo_count"));
			news.setSectionFirst(count);
			news.setSection(6);
			// Gallery items keep their JSON position as their priority, which the comparator can
			// use to keep them in order inside their block.
			news.setPriority(i);
			news.setStoreDate(storeDate);
			news.setTitle(Html.fromHtml(newsItem.getString("title")).toString());
			news.setTempMainPriority(curMainPriority);
			result.add(news);
		}

		result.trimToSize();

		// Sorting puts the blocks and their items in display order through
		// Comparators.mainPageComparator.
		Collections.sort(result, Comparators.mainPageComparator);

		// After the sort, every entry's priority is replaced by its index in the final list (0, 1,
		// 2, ...), so the earlier priority values survive only as input to the sort.
		count = result.size();
		for (int i = 0; i < count; i++)
			result.get(i).setPriority(i);

		return result;
	}

	/**
	 * Builds the rubric objects for the inherited rubric parsing, always as RubricSport, which is
	 * what getRubricsSport depends on.
	 */
	@Override
	protected Rubric getRubric(final JSONObject rubricItem)
			throws JSONException {
		final RubricSport rubric = new RubricSport();
		rubric.setId(rubricItem.getLong("id"));
		rubric.setIdParent(rubricItem.getLong("parent_id"));
		rubric.setName(rubricItem.getString("name"));
		rubric.setNameRod(rubricItem.getString("nameRod"));
		rubric.setNumber(rubricItem.getInt("number"));
		// feed_enabled is optional: a missing key counts as 1, so rubrics are enabled by default,
		// and any non-zero value also enables them.
		rubric.setFeedEnabled(rubricItem.optInt("feed_enabled", 1) != 0);
		// The alias string picks the sport type through RubricSport.Type.getType.
		rubric.setType(RubricSport.Type.getType(rubricItem.getString("alias")));
		return rubric;
	}

	/**
	 * Builds the informer settings tree: one entry per sport, each with its competitions, stamped
	 * with the current time.
	 */
	public InformerSettingsBean getInformerSettingsBean(final JSONArray in)
			throws JSONException {
		int count = in.length();
		final ArrayList<InformerSettingsSport> sports = new ArrayList<InformerSettingsSport>(
				count);
		for (int i = 0; i < count; i++) {
			final JSONObject jsSport = in.getJSONObject(i);
			final InformerSettingsSport sport = new InformerSettingsSport();
			// The sport id is read once so every competition parsed below can point back to its
			// sport through parentId.
			final long sportId = jsSport.getLong("sport_id");
			sport.setSportId(sportId);
			sport.setName(jsSport.getString("name"));
			final JSONArray jsCompetitions = jsSport
					.getJSONArray("competitions");
			final int competCount = jsCompetitions.length();
			final ArrayList<InformerSettingsCompetition> competitions = new ArrayList<InformerSettingsCompetition>(
					competCount);
			for (int j = 0; j < competCount; j++) {
				final JSONObject jsCompet = jsCompetitions.getJSONObject(j);
				final InformerSettingsCompetition compet = new InformerSettingsCompetition();
				// Competitions are keyed by agenda_id, not by a plain id field.
				compet.setId(jsCompet.getLong("agenda_id"));
				compet.setName(jsCompet.getString("name"));
				compet.setParentId(sportId);
				competitions.add(compet);
			}
			sport.setCompetitions(competitions);
			sports.add(sport);
		}
		final InformerSettingsBean result = new InformerSettingsBean();
		result.setStoreDate(System.currentTimeMillis());
		result.setSports(sports);
		return result;
	}

	/**
	 * Builds the full football match view: header fields and title, paired team statistics, venue
	 * and referee facts, per-team scorers, players and coaches, and the sorted live commentary.
	 * Every required section must be present or the method throws.
	 */
	public MatchFootball getMatchFootball(final JSONObject in)
			throws JSONException {
		final MatchFootball result = new MatchFootball();
		result.setStoreDate(System.currentTimeMillis());
		// The numeric status is mapped with the football type, since the same code can mean
		// different states for other sports.
		result.setStatus(LiveStatus.getStatus(in.getInt("status"),
				RubricSport.Type.FOOTBALL));
		result.setDate(in.getLong("date") * 1000);
		result.setMatchId(in.getLong("id"));
		result.setStatusDescr(in.getString("state"));
		result.setScore(in.getString("score_txt"));
		// The title joins competition, stage and tour as "competition stage - tour", for example
		// "Cup Group A - Round 3".
		final StringBuilder titleBuilder = new StringBuilder();
		JSONObject competition = in.getJSONObject("competition");
		titleBuilder.append(competition.getString("name")).append(" ");
		JSONObject stage = in.getJSONObject("stage");
		titleBuilder.append(stage.getString("name")).append(" - ");
		titleBuilder.append(in.getString("tour_name"));
		result.setTitle(titleBuilder.toString());

		final JSONObject jsStats1 = in.getJSONObject("team1").getJSONObject(
				"stats");
		final JSONObject jsStats2 = in.getJSONObject("team2").getJSONObject(
				"stats");
		// stats_txt maps each statistic key to its label; each key must also exist as an int in
		// both teams' stats objects, otherwise getInt throws. The result is one row per key,
		// pairing the two teams' values under that label.
		final JSONObject jsStatsMap = in.getJSONObject("stats_txt");
		final ArrayList<MatchGeneralStatistics> statistics = new ArrayList<MatchGeneralStatistics>(
				jsStatsMap.length());
		for (final Iterator<String> iterator = jsStatsMap.keys(); iterator.hasNext();) {
			final String key = iterator.next();
			final String descr = jsStatsMap.getString(key);
			final int team1value = jsStats1.getInt(key);
			final int team2value = jsStats2.getInt(key);
			final MatchGeneralStatistics statistic = new MatchGeneralStatistics();
			statistic.setTeam1value(team1value);
			statistic.setTeam2value(team2value);
			statistic.setValueName(descr);
			statistics.add(statistic);
		}
		result.setGeneralStatistics(statistics);

		final ArrayList<MatchExtraStatistics> extraStatistics = new ArrayList<MatchExtraStatistics>(
				3);
		final JSONObject jsInfo = in.getJSONObject("info");
		result.setFirstTimeScore(jsInfo.getString("timescore_txt"));
		// optString gives an empty string for a missing key, so absent or empty venue fields
		// simply produce no row.
		String value = jsInfo.optString("country");
		if (value.length() > 0) {
			final MatchExtraStatistics stat = new MatchExtraStatistics();
			stat.setTitle("Страна");
			stat.setValue(value);
			extraStatistics.add(stat);
		}
		value = jsInfo.optString("city");
		if (value.length() > 0) {
			final MatchExtraStatistics stat = new MatchExtraStatistics();
			stat.setTitle("Город");
			stat.setValue(value);
			extraStatistics.add(stat);
		}
		value = jsInfo.optString("stadium");
		if (value.length() > 0) {
			final MatchExtraStatistics stat = new MatchExtraStatistics();
			stat.setTitle("Стадион");
			stat.setValue(value);
			extraStatistics.add(stat);
		}
		final JSONArray jsReferees = in.getJSONArray("referee");
		int count = jsReferees.length();
		for (int i = 0; i < count; i++) {
			final JSONObject jsReferee = jsReferees.getJSONObject(i);
			final String role = jsReferee.getString("role");
			// Each referee becomes a row titled by role with the value "name (country)", for
			// example "Ivanov (RUS)".
			final String name = jsReferee.getString("name").concat(" (")
					.concat(jsReferee.getString("country")).concat(")");
			final MatchExtraStatistics stat = new MatchExtraStatistics();
			stat.setTitle(role);
			stat.setValue(name);
			extraStatistics.add(stat);
		}
		result.setExtraStatistics(extraStatistics);

		final ArrayList<MatchFootballTeam> teamsInfo = new ArrayList<MatchFootballTeam>(
				2);
		// Index 0 reads team1 and index 1 reads team2, so teamsInfo always has exactly two entries
		// in that order.
		for (int teamIndex = 0; teamIndex < 2; teamIndex++) {
			final JSONObject jsTeam = in.getJSONObject(teamIndex == 0 ? "team1"
					: "team2");
			final MatchFootballTeam teamInfo = new MatchFootballTeam();
			teamInfo.setName(jsTeam.getString("name"));
			teamInfo.setImage(jsTeam.getString("image"));
			// Goals are optional: a missing array yields zero scorers rather than an exception,
			// while members and trainer are required.
			final JSONArray jsScorers = jsTeam.optJSONArray("goals");
			count = jsScorers != null ? jsScorers.length() : 0;
			final ArrayList<MatchFootballScorer> scorers = new ArrayList<MatchFootballScorer>(
					count);
			for (int scorerIndex = 0; scorerIndex < count; scorerIndex++) {
				final JSONObject jsScorer = jsScorers.getJSONObject(scorerIndex);
				final MatchFootballScorer scorer = new MatchFootballScorer();
				scorer.setName(jsScorer.getString("text"));
				scorer.setTime(jsScorer.getString("time"));
				// The scorer's number is its position in the goals array, so scorers keep JSON
				// order.
				scorer.setNum(scorerIndex);
				scorers.add(scorer);
			}
			teamInfo.setScorers(scorers);
			final JSONArray jsMembers = jsTeam.getJSONArray("members");
			count = jsMembers.length();
			final ArrayList<MatchFootballPlayerStatistics> players = new ArrayList<MatchFootballPlayerStatistics>(
					count);
			final StringBuilder nameBuilder = new StringBuilder();
			for (int playerIndex = 0; playerIndex < count; playerIndex++) {
				final JSONObject jsMember = jsMembers.getJSONObject(playerIndex);
				final MatchFootballPlayerStatistics player = new MatchFootballPlayerStatistics();
				// The builder is reused across players and reset here, so each name is "lastname
				// short_firstname" with nothing left over from the previous player.
				nameBuilder.setLength(0);
				nameBuilder.append(jsMember.getString("lastname")).append(" ")
						.append(jsMember.getString("short_firstname"));
				player.setName(nameBuilder.toString());
				final JSONArray jsEvents = jsMember.getJSONArray("events");
				final int eventsCount = jsEvents.length();
				final ArrayList<MatchPlayerStatisticsEvent> events = new ArrayList<MatchPlayerStatisticsEvent>(
						eventsCount);
				for (int eventIndex = 0; eventIndex < eventsCount; eventIndex++) {
					final JSONObject jsEvent = jsEvents
							.getJSONObject(eventIndex);
					final MatchPlayerStatisticsEvent event = new MatchPlayerStatisticsEvent();
					event.setImage(jsEvent.getString("image"));
					event.setTime(jsEvent.getString("time"));
					events.add(event);
				}
				player.setEvents(events);
				players.add(player);
			}
			teamInfo.setStatisticsPlayers(players);
			final JSONArray jsCoaches = jsTeam.getJSONArray("trainer");
			count = jsCoaches.length();
			// Coaches are keyed by role; if two coaches share a role, the later one in the array
			// replaces the earlier.
			final HashMap<String, String> coaches = new HashMap<String, String>(
					count);
			for (int coachIndex = 0; coachIndex < count; coachIndex++) {
				final JSONObject jsCoach = jsCoaches.getJSONObject(coachIndex);
				final String role = jsCoach.getString("role");
				final String name = jsCoach.getString("name");
				coaches.put(role, name);
			}
			teamInfo.setCoaches(coaches);
			teamsInfo.add(teamInfo);
		}
		result.setTeamsInfo(teamsInfo);

		final JSONArray jsTranslation = in.getJSONArray("translation");
		count = jsTranslation.length();
		final ArrayList<MatchLiveMsg> liveMsg = new ArrayList<MatchLiveMsg>(
				count);
		for (int i = 0; i < count; i++) {
			final JSONObject jsMsg = jsTranslation.getJSONObject(i);
			final MatchLiveMsg msg = new MatchLiveMsg();
			msg.setNum(jsMsg.getInt("num"));
			msg.setText(jsMsg.getString("text"));
			msg.setTime(jsMsg.getString("time"));
			msg.setImage(jsMsg.getString("image"));
			liveMsg.add(msg);
		}
		// Live messages are sorted with Comparators.liveMsgComparator rather than kept in JSON
		// order.
		Collections.sort(liveMsg, Comparators.liveMsgComparator);
		result.setLiveMsg(liveMsg);
		return result;
	}

	/**
	 * Builds the hockey match view. The header, statistics, venue and referee steps match the
	 * football parser, but goals from both teams are merged into one sorted list, team members are
	 * not read, and an extra list of player events comes from ext_stat.
	 */
	public MatchHockey getMatchHockey(final JSONObject in)
			throws JSONException {
		final MatchHockey result = new MatchHockey();
		result.setStoreDate(System.currentTimeMillis());
		result.setStatus(LiveStatus.getStatus(in.getInt("status"),
				RubricSport.Type.HOCKEY));
		result.setDate(in.getLong("date") * 1000);
		result.setMatchId(in.getLong("id"));
		result.setStatusDescr(in.getString("state"));
		result.setScore(in.getString("score_txt"));
		final StringBuilder titleBuilder = new StringBuilder();
		JSONObject competition = in.getJSONObject("competition");
		titleBuilder.append(competition.getString("name")).append(" ");
		JSONObject stage = in.getJSONObject("stage");
		titleBuilder.append(stage.getString("name")).append(" - ");
		titleBuilder.append(in.getString("tour_name"));
		result.setTitle(titleBuilder.toString());

		final JSONObject jsStats1 = in.getJSONObject("team1").getJSONObject(
				"stats");
		final JSONObject jsStats2 = in.getJSONObject("team2").getJSONObject(
				"stats");
		final JSONObject jsStatsMap = in.getJSONObject("stats_txt");
		final ArrayList<MatchGeneralStatistics> statistics = new ArrayList<MatchGeneralStatistics>(
				jsStatsMap.length());
		for (final Iterator<String> iterator = jsStatsMap.keys(); iterator.hasNext();) {
			final String key = iterator.next();
			final String descr = jsStatsMap.getString(key);
			final int team1value = jsStats1.getInt(key);
			final int team2value = jsStats2.getInt(key);
			final MatchGeneralStatistics statistic = new MatchGeneralStatistics();
			statistic.setTeam1value(team1value);
			statistic.setTeam2value(team2value);
			statistic.setValueName(descr);
			statistics.add(statistic);
		}
		result.setGeneralStatistics(statistics);

		final ArrayList<MatchExtraStatistics> extraStatistics = new ArrayList<MatchExtraStatistics>(
				3);
		final JSONObject jsInfo = in.getJSONObject("info");
		result.setFirstTimeScore(jsInfo.getString("timescore_txt"));
		String value = jsInfo.optString("country");
		if (value.length() > 0) {
			final MatchExtraStatistics stat = new MatchExtraStatistics();
			stat.setTitle("Страна");
			stat.setValue(value);
			extraStatistics.add(stat);
		}
		value = jsInfo.optString("city");
		if (value.length() > 0) {
			final MatchExtraStatistics stat = new MatchExtraStatistics();
			stat.setTitle("Город");
			stat.setValue(value);
			extraStatistics.add(stat);
		}
		value = jsInfo.optString("stadium");
		if (value.length() > 0) {
			final MatchExtraStatistics stat = new MatchExtraStatistics();
			stat.setTitle("Стадион");
			stat.setValue(value);
			extraStatistics.add(stat);
		}
		final JSONArray jsReferees = in.getJSONArray("referee");
		int count = jsReferees.length();
		for (int i = 0; i < count; i++) {
			final JSONObject jsReferee = jsReferees.getJSONObject(i);
			final String role = jsReferee.getString("role");
			final String name = jsReferee.getString("name").concat(" (")
					.concat(jsReferee.getString("country")).concat(")");
			final MatchExtraStatistics stat = new MatchExtraStatistics();
			stat.setTitle(role);
			stat.setValue(name);
			extraStatistics.add(stat);
		}
		result.setExtraStatistics(extraStatistics);

		// Single list shared by both teams' loops; each goal records which team it came from,
		// because the teams are no longer separated once the list is merged.
		final ArrayList<MatchHockeyPlayerEvent> playersGoal = new ArrayList<MatchHockeyPlayerEvent>();
		final ArrayList<MatchHockeyTeam> teamsInfo = new ArrayList<MatchHockeyTeam>(
				2);
		for (int teamIndex = 0; teamIndex < 2; teamIndex++) {
			final JSONObject jsTeam = in.getJSONObject(teamIndex == 0 ? "team1"
					: "team2");
			final MatchHockeyTeam teamInfo = new MatchHockeyTeam();
			teamInfo.setName(jsTeam.getString("name"));
			teamInfo.setImage(jsTeam.getString("image"));
			final JSONArray jsScorers = jsTeam.optJSONArray("goals");
			// Goals are optional per team; a missing array adds nothing for that team.
			count = jsScorers != null ? jsScorers.length() : 0;
			for (int playersGoalIndex = 0; playersGoalIndex < count; playersGoalIndex++) {
				final JSONObject jsScorer = jsScorers.getJSONObject(playersGoalIndex);
				final MatchHockeyPlayerEvent goal = new MatchHockeyPlayerEvent();
				goal.setImage(jsScorer.getString("image"));
				goal.setNum(jsScorer.getInt("num"));
				goal.setText(jsScorer.getString("text"));
				goal.setTime(jsScorer.getString("time"));
				// The team number is 1 for team1 and 2 for team2, derived from the loop index.
				goal.setTeam(teamIndex + 1);
				playersGoal.add(goal);
			}
			final JSONArray jsCoaches = jsTeam.getJSONArray("trainer");
			count = jsCoaches.length();
			final HashMap<String, String> coaches = new HashMap<String, String>(
					count);
			for (int coachIndex = 0; coachIndex < count; coachIndex++) {
				final JSONObject jsCoach = jsCoaches.getJSONObject(coachIndex);
				final String role = jsCoach.getString("role");
				final String name = jsCoach.getString("name");
				coaches.put(role, name);
			}
			teamInfo.setCoaches(coaches);
			teamsInfo.add(teamInfo);
		}
		// The merged goals are sorted with matchHockeyPlayerEventComparator once both teams have
		// been added, so goals from the two teams are interleaved by the comparator's order.
		playersGoal.trimToSize();
		Collections.sort(playersGoal, Comparators.matchHockeyPlayerEventComparator);
		result.setPlayersGoals(playersGoal);
		result.setTeamsInfo(teamsInfo);

		final JSONArray jsExtStat = in.getJSONArray("ext_stat");
		count = jsExtStat.length();
		final ArrayList<MatchHockeyPlayerEvent> playersEvent = new ArrayList<MatchHockeyPlayerEvent>(count);
		for (int playersEventIndex = 0; playersEventIndex < count; playersEventIndex++) {
			final JSONObject jsPlayersEvent = jsExtStat.getJSONObject(playersEventIndex);
			final MatchHockeyPlayerEvent event = new MatchHockeyPlayerEvent();
			event.setImage(jsPlayersEvent.getString("image"));
			event.setNum(jsPlayersEvent.getInt("num"));
			event.setText(jsPlayersEvent.getString("text"));
			event.setTime(jsPlayersEvent.getString("time"));
			// Unlike goals, these events take their team number and period directly from the JSON
			// and keep JSON order.
			event.setTeam(jsPlayersEvent.getInt("team"));
			event.setPeriod(jsPlayersEvent.getInt("period"));
			playersEvent.add(event);
		}
		result.setPlayersEvent(playersEvent);

		final JSONArray jsTranslation = in.getJSONArray("translation");
		count = jsTranslation.length();
		final ArrayList<MatchLiveMsg> liveMsg = new ArrayList<MatchLiveMsg>(
				count);
		for (int i = 0; i < count; i++) {
			final JSONObject jsMsg = jsTranslation.getJSONObject(i);
			final MatchLiveMsg msg = new MatchLiveMsg();
			msg.setNum(jsMsg.getInt("num"));
			msg.setText(jsMsg.getString("text"));
			msg.setTime(jsMsg.getString("time"));
			msg.setImage(jsMsg.getString("image"));
			liveMsg.add(msg);
		}
		Collections.sort(liveMsg, Comparators.liveMsgComparator);
		result.setLiveMsg(liveMsg);
		return result;
	}

	/**
	 * Builds a biathlon race view: header fields, sorted live commentary without images, and the
	 * results table with each row's athlete names joined into one string.
	 */
	public MatchBiathlon getMatchBiathlon(final JSONObject in)
			throws JSONException {
		final MatchBiathlon result = new MatchBiathlon();
		result.setStoreDate(System.currentTimeMillis());
		result.setStatus(LiveStatus.getStatus(in.getInt("status"),
				RubricSport.Type.BIATHLON));
		result.setMatchId(in.getLong("id"));
		result.setDate(in.getLong("date") * 1000);
		result.setGender(in.getString("gender"));
		result.setName(in.getString("name"));
		result.setStateDescr(in.getString("state"));
		final JSONObject stage = in.getJSONObject("stage");
		result.setTitle(stage.getString("name"));
		final String raceType = in.getString("type");
		// Only the exact string "personal" marks an individual race; any other type value,
		// including a different case, is treated as not personal.
		if ("personal".equals(raceType)) {
			result.setPersonal(true);
		} else {
			result.setPersonal(false);
		}

		final JSONArray jsTranslation = in.getJSONArray("translation");
		final int count = jsTranslation.length();
		final ArrayList<MatchLiveMsg> liveMsg = new ArrayList<MatchLiveMsg>(
				count);
		for (int i = 0; i < count; i++) {
			final JSONObject jsMsg = jsTranslation.getJSONObject(i);
			final MatchLiveMsg msg = new MatchLiveMsg();
			msg.setNum(jsMsg.getInt("num"));
			msg.setText(jsMsg.getString("text"));
			msg.setTime(jsMsg.getString("time"));
			// Biathlon messages carry no image field, so an empty string is stored instead of
			// leaving it unset.
			msg.setImage("");
			liveMsg.add(msg);
		}
		Collections.sort(liveMsg, Comparators.liveMsgComparator);
		result.setLiveMsg(liveMsg);

		final JSONArray jsResults = in.getJSONArray("result");
		final int count1 = jsResults.length();
		final ArrayList<MatchBiathlonResult> results = new ArrayList<MatchBiathlonResult>(
				count1);
		for (int resultIndex = 0; resultIndex < count1; resultIndex++) {
			final JSONObject jsResult = jsResults.getJSONObject(resultIndex);
			final MatchBiathlonResult resultItem = new MatchBiathlonResult();
			resultItem.setCountry(jsResult.getString("country"));
			resultItem.setResult(jsResult.getString("result"));
			resultItem.setPlace(jsResult.getInt("place"));
			final JSONArray jsPlayers = jsResult.getJSONArray("player");
			final int playerCount = jsPlayers.length();
			// Each player adds "firstname lastname, "; the trailing two characters are then cut.
			// With two players the builder holds "A B, C D, " and the cut leaves "A B, C D". An
			// empty player array leaves an empty string, which the length check guards.
			final StringBuilder builder = new StringBuilder();
			for (int playerIndex = 0; playerIndex < playerCount; playerIndex++) {
				final JSONObject jsPlayer = jsPlayers.getJSONObject(playerIndex);
				builder.append(jsPlayer.getString("firstname")).append(" ")
						.append(jsPlayer.getString("lastname")).append(", ");
			}
			final int builderLength = builder.length();
			if (builderLength > 0) {
				builder.delete(builderLength - 2, builderLength);
			}
			resultItem.setNames(builder.toString());
			results.add(resultItem);
		}
		result.setResults(results);
		return result;
	}

	/**
	 * Builds a competition table: header ids and flags, groups of ranked teams, and the seasons
	 * with their stages.
	 */
	public CompetTableBean getCompetTable(final JSONObject in)
			throws JSONException {
		final CompetTableBean result = new CompetTableBean();
		result.setStoreDate(System.currentTimeMillis());
		result.setCurrent(in.getBoolean("is_current"));
		result.setAgendaId(in.getLong("agenda_id"));
		result.setStageId(in.getLong("stage_id"));
		result.setName(in.getString("name"));
		result.setCompetitionId(in.getLong("id"));

		JSONArray jsonGroups = in.getJSONArray("tables");
		int groupsCount = jsonGroups.length();
		ArrayList<CompetTableGroup> groups = new ArrayList<CompetTableGroup>(
				groupsCount);
		for (int groupIndex = 0; groupIndex < groupsCount; groupIndex++) {
			final JSONObject jsonGroup = jsonGroups.getJSONObject(groupIndex);
			CompetTableGroup group = new CompetTableGroup();
			group.setName(jsonGroup.getString("name"));
			final JSONArray jsonTeams = jsonGroup.getJSONArray("teams");
			final int teamsCount = jsonTeams.length();
			final ArrayList<CompetTableTeam> teams = new ArrayList<CompetTableTeam>(
					teamsCount);
			for (int teamIndex = 0; teamIndex < teamsCount; teamIndex++) {
				final JSONObject jsonTeam = jsonTeams.getJSONObject(teamIndex);
				final CompetTableTeam team = new CompetTableTeam();
				team.setEqual(jsonTeam.getInt("equal"));
				team.setGames(jsonTeam.getInt("games"));
				team.setGoal(jsonTeam.getInt("goal"));
				team.setLosed(jsonTeam.getInt("losed"));
				team.setMissed(jsonTeam.getInt("missed"));
				team.setScore(jsonTeam.getInt("score"));
				team.setWined(jsonTeam.getInt("wined"));
				team.setTeam(jsonTeam.getString("team"));
				team.setImage(jsonTeam.getString("image"));
				// Position is the team's 1-based index in its group's array, so the JSON order is
				// the ranking; the third team gets position 3 whatever its score.
				team.setPosition(teamIndex + 1);
				teams.add(team);
			}
			group.setTeams(teams);
			groups.add(group);
		}
		result.setGroups(groups);

		// Seasons and their stages are parsed here the same way as in getCompetMatches, with stage
		// ids taken from each stage's id field.
		final JSONArray jsonSeasons = in.getJSONArray("seasons");
		final int seasonsCount = jsonSeasons.length();
		final ArrayList<CompetTableSeason> seasons = new ArrayList<CompetTableSeason>(
				seasonsCount);
		for (int seasonIndex = 0; seasonIndex < seasonsCount; seasonIndex++) {
			final JSONObject jsonSeason = jsonSeasons.getJSONObject(seasonIndex);
			final CompetTableSeason season = new CompetTableSeason();
			season.setCompetitionId(jsonSeason.getLong("competition_id"));
			season.setName(jsonSeason.getString("name"));
			final JSONArray jsonStages = jsonSeason.getJSONArray("stages");
			final int stagesCount = jsonStages.length();
			final ArrayList<CompetTableStage> stages = new ArrayList<CompetTableStage>(stagesCount);
			for (int stageIndex = 0; stageIndex < stagesCount; stageIndex++) {
				final JSONObject jsonStage = jsonStages.getJSONObject(stageIndex);
				final CompetTableStage stage = new CompetTableStage();
				stage.setStageId(jsonStage.getLong("id"));
				stage.setName(jsonStage.getString("name"));
				stages.add(stage);
			}
			season.setStages(stages);
			seasons.add(season);
		}
		result.setSeasons(seasons);

		return result;
	}
	
	/**
	 * Builds biathlon overall standings: the selector entries describing the available standings,
	 * then result rows sorted by biathlonOverallDataComparator.
	 */
	public BiathlonOverall getBiathlonOverall(final JSONObject in)
			throws JSONException {
		final BiathlonOverall result = new BiathlonOverall();
		result.setStoreDate(System.currentTimeMillis());
		result.setId(in.getLong("overall_id"));
		
		final JSONArray jsOveralls = in.getJSONArray("overall");
		final int overallCount = jsOveralls.length();
		final ArrayList<BiathlonOverallSelectors> selectors = new ArrayList<BiathlonOverallSelectors>(overallCount);
		for(int overallIndex = 0; overallIndex < overallCount; overallIndex++) {
			final JSONObject jsOverall = jsOveralls.getJSONObject(overallIndex);
			final BiathlonOverallSelectors selector = new BiathlonOverallSelectors();
			selector.setId(jsOverall.getLong("id"));
			selector.setName(jsOverall.getString("name"));
			// A selector is personal only when its type is exactly "personal".
			selector.setPersonal("personal".equals(jsOverall.getString("type")));
			selectors.add(selector);
		}
		result.setSelectors(selectors);
		
		final JSONArray jsResults = in.getJSONArray("results");
		final int resultCount = jsResults.length();
		final ArrayList<BiathlonOverallData> results = new ArrayList<BiathlonOverallData>(resultCount);
		for (int dataIndex = 0; dataIndex < resultCount; dataIndex++) {
			final JSONObject jsData = jsResults.getJSONObject(dataIndex);
			final BiathlonOverallData data = new BiathlonOverallData();
			data.setPlace(jsData.getInt("place"));
			data.setCountry(jsData.getString("country"));
			data.setRating(jsData.getString("rating"));
			final JSONObject jsPlayer = jsData.getJSONObject("player");
			// The player object must exist but may be empty; an empty one leaves the row without a
			// player name instead of throwing on the missing name fields.
			if (jsPlayer.length() != 0) {
				// trim removes the joining space when a name part is empty, so an empty firstname
				// and lastname "Smith" give "Smith" rather than " Smith".
				data.setPlayer(jsPlayer.getString("firstname").concat(" ").concat(jsPlayer.getString("lastname")).trim());
			}
			results.add(data);
		}
		Collections.sort(results, Comparators.biathlonOverallDataComparator);
		result.setData(results);
		return result;
	}

	/**
	 * Builds one tour's match list for a competition. The type argument picks how each match's
	 * numeric status is read, and the seasons and tours lists are parsed for switching to another
	 * season or tour.
	 */
	public CompetMatchesBean getCompetMatches(final JSONObject in,
			final RubricSport.Type type) throws JSONException {
		final CompetMatchesBean result = new CompetMatchesBean();
		result.setStoreDate(System.currentTimeMillis());
		result.setCurrent(in.getBoolean("is_current"));
		result.setAgendaId(in.getLong("agenda_id"));
		result.setStageId(in.getLong("stage_id"));
		result.setName(in.getString("name"));
		result.setCompetitionId(in.getLong("id"));
		result.setTourId(in.getLong("tour_num"));
		final long currentTour = in.getLong("current_tour");
		// The tour is marked current only when current_tour equals the tour_num just stored; for
		// example current_tour 5 and tour_num 5 give true, while 4 and 5 give false.
		result.setCurrentTour(currentTour == result.getTourId());

		final JSONArray jsonMatches = in.getJSONArray("matches");
		final int matchesCount = jsonMatches.length();
		final ArrayList<CompetMatchesMatch> matches = new ArrayList<CompetMatchesMatch>(
				matchesCount);
		CompetMatchesMatch match;
		// Matches are read from last to first; Collections.sort is stable, so matches the date
		// comparator ranks equal end up in reverse JSON order.
		for (int matchesIndex = matchesCount - 1; matchesIndex >= 0; matchesIndex--) {
			final JSONObject jsonMatch = jsonMatches.getJSONObject(matchesIndex);
			match = new CompetMatchesMatch();
			match.setStatus(LiveStatus.getStatus(jsonMatch.getInt("status"),
					type));
			match.setDate(jsonMatch.getLong("date") * 1000);
			match.setScore(jsonMatch.getString("score"));
			final JSONObject jsonTeam1 = jsonMatch.getJSONObject("team1");
			match.setTeam1name(jsonTeam1.getString("name"));
			match.setTeam1image(jsonTeam1.getString("image"));
			final JSONObject jsonTeam2 = jsonMatch.getJSONObject("team2");
			match.setTeam2name(jsonTeam2.getString("name"));
			match.setTeam2image(jsonTeam2.getString("image"));
			match.setMatchId(jsonMatch.getLong("id"));
			matches.add(match);
		}
		Collections.sort(matches, Comparators.competMatchesComparatorDate);

		result.setMatches(matches);

		final JSONArray jsonSeasons = in.getJSONArray("seasons");
		final int seasonsCount = jsonSeasons.length();
		final ArrayList<CompetTableSeason> seasons = new ArrayList<CompetTableSeason>(
				seasonsCount);
		for (int seasonIndex = 0; seasonIndex < seasonsCount; seasonIndex++) {
			final JSONObject jsonSeason = jsonSeasons.getJSONObject(seasonIndex);
			final CompetTableSeason season = new CompetTableSeason();
			season.setCompetitionId(jsonSeason.getLong("competition_id"));
			season.setName(jsonSeason.getString("name"));
			final JSONArray jsonStages = jsonSeason.getJSONArray("stages");
			final int stagesCount = jsonStages.length();
			final ArrayList<CompetTableStage> stages = new ArrayList<CompetTableStage>(stagesCount);
			for (int stageIndex = 0; stageIndex < stagesCount; stageIndex++) {
				final JSONObject jsonStage = jsonStages.getJSONObject(stageIndex);
				final CompetTableStage stage = new CompetTableStage();
				stage.setStageId(jsonStage.getLong("id"));
				stage.setName(jsonStage.getString("name"));
				stages.add(stage);
			}
			season.setStages(stages);
			seasons.add(season);
		}
		result.setSeasons(seasons);

		final JSONArray jsonTours = in.getJSONArray("tours");
		final int toursCount = jsonTours.length();
		final ArrayList<CompetMatchesTour> tours = new ArrayList<CompetMatchesTour>(
				toursCount);
		for (int tourIndex = 0; tourIndex < toursCount; tourIndex++) {
			final JSONObject jsonTour = jsonTours.getJSONObject(tourIndex);
			final CompetMatchesTour tour = new CompetMatchesTour();
			// A tour's id is its num field, the same value compared with tour_num and current_tour
			// above.
			tour.setId(jsonTour.getLong("num"));
			tour.setName(jsonTour.getString("name"));
			tours.add(tour);
		}
		result.setTours(tours);

		return result;
	}

	/**
	 * Builds informer items for football, then hockey. Each sport's items are shuffled separately,
	 * so all football items come before all hockey items while the order within each sport is
	 * random.
	 */
	public List<InformerFootballHockeyBean> getInformerFootballHockeyBean(
			final JSONObject in) throws JSONException {
		final ArrayList<InformerFootballHockeyBean> result = new ArrayList<InformerFootballHockeyBean>();
		ArrayList<InformerFootballHockeyBean> currentResult = new ArrayList<InformerFootballHockeyBean>();
		final long storeDate = System.currentTimeMillis();
		JSONArray sport;
		JSONArray matches;
		JSONObject sportBloc;
		JSONObject match;
		String competition;
		long agendaId;
		InformerFootballHockeyBean informerBean;
		int countBloc;
		int countMatch;

		// Pass 0 reads the football array and pass 1 the hockey array; both must be present. The
		// pass index also picks the status type and the football flag.
		for (int j = 0; j < 2; j++) {
			// The scratch list is reused between passes; clearing it is safe because addAll has
			// already copied the previous pass's items into result.
			currentResult.clear();
			if (j == 0) {
				sport = in.getJSONArray("football");
			} else {
				sport = in.getJSONArray("hockey");
			}
			countBloc = sport.length();
			for (int i = 0; i < countBloc; i++) {
				sportBloc = sport.getJSONObject(i);
				competition = sportBloc.getString("competition");
				agendaId = sportBloc.getLong("agenda_id");
				matches = sportBloc.getJSONArray("matches");
				countMatch = matches.length();
				for (int k = 0; k < countMatch; k++) {
					match = matches.getJSONObject(k);
					informerBean = new InformerFootballHockeyBean();
					informerBean.setMatchId(match.getLong("match_id"));
					informerBean.setDate(match.getLong("date") * 1000);
					informerBean.setStatus(LiveStatus.getStatus(match.getInt("status"), j == 0 ? RubricSport.Type.FOOTBALL
							: RubricSport.Type.HOCKEY));
					informerBean.setScore(match.getString("score"));
					informerBean.setTeam1name(match.getString("team1"));
					informerBean.setTeam2name(match.getString("team2"));
					informerBean.setCompetition(competition);
					informerBean.setStoreDate(storeDate);
					informerBean.setFootball(j == 0);
					informerBean.setAgendaId(agendaId);
					// priorityInMain is the competition block's index in the sport array, and
					// priorityInCompetition is the match's num, so the original order can still be
					// recovered after the shuffle.
					informerBean.setPriorityInMain(i);
					informerBean.setPriorityInCompetition(match.getInt("num"));
					currentResult.add(informerBean);
				}
			}
			Collections.shuffle(currentResult);
			result.addAll(currentResult);
		}
		return result;
	}

	/**
	 * Builds biathlon informer items from every competition block's races, then shuffles the whole
	 * list, so races from different competitions are mixed.
	 */
	public List<InformerBiathlonBean> getInformerBiathlonBeans(
			final JSONObject in) throws JSONException {
		final ArrayList<InformerBiathlonBean> result = new ArrayList<InformerBiathlonBean>();
		final long storeDate = System.currentTimeMillis();

		final JSONArray sport = in.getJSONArray("biathlon");
		final int countBloc = sport.length();
		for (int i = 0; i < countBloc; i++) {
			final JSONObject sportBloc = sport.getJSONObject(i);
			final String competition = sportBloc.getString("competition");
			final long agendaId = sportBloc.getLong("agenda_id");
			final JSONArray races = sportBloc.getJSONArray("races");
			final int countRace = races.length();
			for (int k = 0; k < countRace; k++) {
				final JSONObject race = races.getJSONObject(k);
				final InformerBiathlonBean informerBean = new InformerBiathlonBean();
				informerBean.setRaceId(race.getLong("race_id"));
				informerBean.setDate(race.getLong("date") * 1000);
				informerBean.setStatus(LiveStatus.getStatus(race.getInt("status"), RubricSport.Type.BIATHLON));
				informerBean.setDescr(race.getString("descr"));
				informerBean.setSubject(race.getString("subject"));
				informerBean.setGender(race.getString("gender"));
				informerBean.setCompetition(competition);
				// The race's num is kept as its priority, preserving the server order despite the
				// shuffle.
				informerBean.setPriority(race.getInt("num"));
				informerBean.setStoreDate(storeDate);
				informerBean.setAgendaId(agendaId);
				result.add(informerBean);
			}
		}
		Collections.shuffle(result);
		return result;
	}

	/**
	 * Combines both informer parsers over one object, football and hockey first and biathlon
	 * after; the football, hockey and biathlon arrays must all be present or the call throws.
	 */
	public List<IInformerItemBean> getInformerBeans(final JSONObject in)
			throws JSONException {
		final List<IInformerItemBean> result = new ArrayList<IInformerItemBean>();
		result.addAll(getInformerFootballHockeyBean(in));
		result.addAll(getInformerBiathlonBeans(in));
		return result;
	}

	/**
	 * Builds a flat competition list; each entry is keyed by its agenda_id and tagged with the
	 * sport type the caller passes in.
	 */
	public ArrayList<Competition> getCompetitions(final JSONArray in, final RubricSport.Type type) throws JSONException {
		final long storeDate = System.currentTimeMillis();
		final int count = in.length();
		final ArrayList<Competition> result = new ArrayList<Competition>(count);
		for (int i = 0; i < count; i++) {
			final JSONObject jsonCompetition = in.getJSONObject(i);
			final Competition competition = new Competition();
			competition.setCompetitionId(jsonCompetition.getLong("agenda_id"));
			competition.setName(jsonCompetition.getString("name"));
			competition.setStoreDate(storeDate);
			competition.setType(type);
			result.add(competition);
		}
		return result;
	}
	
	/**
	 * Builds a stage's race list; the stage id comes from the caller because the race objects do
	 * not carry it.
	 */
	public ArrayList<BiathlonRace> getBiathlonRaces(final JSONArray in, final long stageId) throws JSONException {
		final long storeDate = System.currentTimeMillis();
		final int count = in.length();
		final ArrayList<BiathlonRace> result = new ArrayList<BiathlonRace>(count);
		for (int i = 0; i < count; i++) {
			final JSONObject jsRace = in.getJSONObject(i);
			final BiathlonRace race = new BiathlonRace(); 
			race.setId(jsRace.getLong("id"));
			race.setGender(jsRace.getString("gender"));
			race.setDate(jsRace.getLong("date") * 1000);
			race.setName(jsRace.getString("name"));
			race.setStageId(stageId);
			race.setStoreDate(storeDate);
			result.add(race);
		}
		return result;
	}

	/**
	 * Collects the stages of the current season as competitions, keyed by stage id. If several
	 * seasons are flagged current, each one replaces the previous result, so the last one in the
	 * array wins.
	 */
	public ArrayList<Competition> getBiathlonCompetitions(final JSONArray in,
			final RubricSport.Type type) throws JSONException {
		final long storeDate = System.currentTimeMillis();
		final int seasonCount = in.length();
		ArrayList<Competition> result = null;
		for (int seasonIndex = 0; seasonIndex < seasonCount; seasonIndex++) {
			final JSONObject jsSeason = in.getJSONObject(seasonIndex);
			final boolean current = jsSeason.getBoolean("is_current");
			if (current) {
				final JSONArray jsStages = jsSeason.getJSONArray("stages");
				final int count = jsStages.length();
				result = new ArrayList<Competition>(count);
				for (int i = 0; i < count; i++) {
					final JSONObject jsonCompetition = jsStages.getJSONObject(i);
					final Competition competition = new Competition();
					competition.setCompetitionId(jsonCompetition.getLong("id"));
					competition.setName(jsonCompetition.getString("name"));
					competition.setStoreDate(storeDate);
					competition.setType(type);
					result.add(competition);
				}
			}
		}
		// Пустой список, если текущего сезона нет
		if (result == null) {
			result = new ArrayList<Competition>(0);
		}
		return result;
	}
	
	/**
	 * Получить список стран или городов.
	 * Парсит city или country.
	 */
	public ArrayList<Locality> getLocality(final JSONArray in, final long parentId, boolean city, boolean hasState) throws JSONException {
		// Each locality gets the caller's parentId and the city and state flags. country_id is
		// optional and defaults to 0 when absent.
		final long storeDate = System.currentTimeMillis();
		final int count = in.length();
		final ArrayList<Locality> result = new ArrayList<Locality>(count);
		for (int i = 0; i < count; i++) {
			final JSONObject json = in.getJSONObject(i);
			final Locality locality = new Locality();
			locality.setId(json.getLong("id"));
			locality.setName(json.getString("name"));
			locality.setStoreDate(storeDate);
			locality.setParentId(parentId);
			locality.setCity(city);
			locality.setState(hasState);
			locality.setCountryId(json.optLong("country_id", 0L));
			result.add(locality);
		}
		return result;
	}
	
}
