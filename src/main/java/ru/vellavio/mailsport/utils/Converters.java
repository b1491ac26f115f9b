package ru.vellavio.mailsport.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.contentapps.engine.MailAppBase;
import ru.pelraro.contentapps.engine.beans.MainPageNews;
import ru.pelraro.contentapps.engine.beans.NewsBloc;
import ru.pelraro.contentapps.engine.beans.NewsMain;
import ru.pelraro.contentapps.engine.beans.Rubric;
import ru.pelraro.contentapps.engine.utils.ConvertersBase;
import ru.pelraro.sport.R;
import ru.vellavio.mailsport.beans.FavBlocSport;
import ru.vellavio.mailsport.beans.RubricSport;
import ru.vellavio.mailsport.constants.Fields;

/**
 * The app's conversions on top of ConvertersBase: the server's answer envelope, the app's date
 * texts (month names from R.array.months through Utils), the sport rubric tree and ids.
 */
public class Converters extends ConvertersBase {

	static {
		// Replaces the base INSTANCE, so ConvertersBase.getInstance() returns this subclass too.
		INSTANCE = new Converters();
	}

	protected Converters() {
	}

	public static Converters getInstanceConverters() {
		return (Converters) INSTANCE;
	}

	/**
	 * Unwraps {"result":[...]}. An answer with "error" throws, with the server's code and message
	 * in the exception text.
	 */
	public JSONArray toJSONArrayResult(String content) throws JSONException {
		return checkEnvelope(content).getJSONArray(Fields.Response.RESULT);
	}

	/**
	 * Unwraps {"result":{...}}. An answer with "error" throws. An empty object is returned as it
	 * is; callers read it as "nothing found".
	 */
	public JSONObject toJSONObjectResult(String content) throws JSONException {
		return checkEnvelope(content).getJSONObject(Fields.Response.RESULT);
	}

	private JSONObject checkEnvelope(String content) throws JSONException {
		JSONObject answer = new JSONObject(content);
		if (answer.has(Fields.Response.ERROR)) {
			JSONObject error = answer.optJSONObject(Fields.Response.ERROR);
			String text = error == null ? answer.optString(Fields.Response.ERROR)
					: error.optInt(Fields.Response.ERROR_CODE, -1) + " " + error.optString(Fields.Response.ERROR_MESSAGE);
			throw new JSONException("server error: " + text);
		}
		return answer;
	}

	/**
	 * Date for an informer row, e.g. "28.02 19:30".
	 */
	public String toInformerDate(long date) {
		return new SimpleDateFormat("dd.MM HH:mm", Locale.US).format(new Date(date));
	}

	/**
	 * "28 февраля 19:30" for dates of the current year, "28 февраля 2012" for older or later
	 * years.
	 */
	public String toRequiredDate(long date) {
		Calendar now = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(date);
		SimpleDateFormat format = cal.get(Calendar.YEAR) == now.get(Calendar.YEAR) ? Utils.g_formatMonth
				: Utils.g_formatYear;
		synchronized (format) {
			return format.format(new Date(date));
		}
	}

	/**
	 * Heading of a day in match lists: the words for today and yesterday, otherwise the date,
	 * e.g. "28 февраля 2013".
	 */
	public String toLiveDate(GregorianCalendar cal) {
		Calendar day = Calendar.getInstance();
		if (isSameDay(cal, day)) {
			return MailAppBase.getInstance().getString(R.string.today);
		}
		day.add(Calendar.DAY_OF_YEAR, -1);
		if (isSameDay(cal, day)) {
			return MailAppBase.getInstance().getString(R.string.yesterday);
		}
		synchronized (Utils.g_formatYear) {
			return Utils.g_formatYear.format(cal.getTime());
		}
	}

	private static boolean isSameDay(Calendar one, Calendar two) {
		return one.get(Calendar.YEAR) == two.get(Calendar.YEAR)
				&& one.get(Calendar.DAY_OF_YEAR) == two.get(Calendar.DAY_OF_YEAR);
	}

	public ArrayList<RubricSport> normalizeRubricsSport(ArrayList<RubricSport> rubrics) {
		return normalizeRubrics(rubrics);
	}

	/**
	 * Entries of the sub-rubric chooser: first the parent ("all sub-rubrics"), then each
	 * sub-rubric by name, so entry i + 1 is sub-rubric i.
	 */
	public String[] toFilterRubricsTitles(Rubric parent) {
		ArrayList<String> titles = new ArrayList<String>();
		titles.add("Все подрубрики");
		if (parent != null && parent.getSubRubrics() != null) {
			for (Rubric sub : parent.getSubRubrics()) {
				titles.add(sub.getName());
			}
		}
		return titles.toArray(new String[titles.size()]);
	}

	public FavBlocSport.Type toFavBlocType(RubricSport.Type type) {
		switch (type) {
			case FOOTBALL:
				return FavBlocSport.Type.MATCH_FOOTBALL;
			case HOCKEY:
				return FavBlocSport.Type.MATCH_HOKKEY;
			case BIATHLON:
				return FavBlocSport.Type.MATCH_BIATHLON;
			default:
				return FavBlocSport.Type.NEWS;
		}
	}

	/**
	 * Adds the article ids of the main page's news rows to ids, once each. Headers, galleries
	 * and informers carry no article.
	 */
	public void getIdsFromMainPageNews(List<MainPageNews> news, List<Long> ids) {
		if (news == null) {
			return;
		}
		for (MainPageNews item : news) {
			int section = item.getSection();
			if (section == MainPageNews.HOT || section == MainPageNews.PROMOUTED
					|| section == MainPageNews.CATEGORIES_MAIN) {
				addId(item.getNewsId(), ids);
			}
		}
	}

	public void getIdsFromNewsMain(List<NewsMain> news, List<Long> ids) {
		if (news == null) {
			return;
		}
		for (NewsMain item : news) {
			addId(item.getNewsId(), ids);
		}
	}

	public void getIdsFromNewsBloc(List<NewsBloc> news, List<Long> ids) {
		if (news == null) {
			return;
		}
		for (NewsBloc item : news) {
			addId(item.getId(), ids);
		}
	}

	private static void addId(long id, List<Long> ids) {
		if (id > 0 && !ids.contains(id)) {
			ids.add(id);
		}
	}
}
