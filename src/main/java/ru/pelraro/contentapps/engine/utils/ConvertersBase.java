package ru.pelraro.contentapps.engine.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import ru.pelraro.contentapps.engine.beans.Rubric;

/**
 * Conversions shared by the engine: date texts stored next to the dates (times in
 * milliseconds, local time zone), dp to pixels, cookie expiry dates and the rubric tree.
 * The app's Converters replaces INSTANCE with its own subclass.
 */
public class ConvertersBase {

	protected static ConvertersBase INSTANCE = new ConvertersBase();

	/**
	 * Cookie "expires" forms, tried in this order. The dashed two-digit form comes first: it also
	 * reads a four-digit year as written, while "yyyy" would read "31" as the year 31.
	 */
	private static final String[] EXPIRES_PATTERNS = new String[] {
			"EEE, dd-MMM-yy HH:mm:ss zzz",
			"EEE, dd-MMM-yyyy HH:mm:ss zzz",
			"EEE, dd MMM yyyy HH:mm:ss zzz",
			"EEEE, dd-MMM-yy HH:mm:ss zzz",
			"EEE MMM d HH:mm:ss yyyy" };

	protected ConvertersBase() {
	}

	public static ConvertersBase getInstance() {
		return INSTANCE;
	}

	/**
	 * Time of day, e.g. "09:05"; shown for items of the current day.
	 */
	public static String toShortDate(long date) {
		return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(date));
	}

	/**
	 * Date and time, e.g. "28.02.2013 09:05"; shown for items older than the current day.
	 */
	public static String toFullDate(long date) {
		return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US).format(new Date(date));
	}

	/**
	 * The day an item was added to favourites, e.g. "28.02.2013".
	 */
	public static String toFavDate(long date) {
		return new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(new Date(date));
	}

	public static int dp2px(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Parses a cookie expiry such as "Wed, 01-Jan-2031 00:00:00 GMT" into milliseconds. A value
	 * that matches no known form gives 0, which counts as already expired.
	 */
	public static long expiresToLong(String expires) {
		if (expires == null) {
			return 0;
		}
		String value = expires.trim();
		for (String pattern : EXPIRES_PATTERNS) {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			try {
				return format.parse(value).getTime();
			} catch (ParseException e) {
			}
		}
		return 0;
	}

	/**
	 * Turns the flat rubric list (as stored or received, children pointing at their parent
	 * through idParent) into the top-level rubrics, each holding its sub-rubrics. Both levels
	 * are ordered by number, then id. Every returned rubric has a sub-rubric list, possibly
	 * empty. A rubric whose parent is not in the list is treated as top-level.
	 */
	public <T extends Rubric> ArrayList<T> normalizeRubrics(List<T> rubrics) {
		ArrayList<T> sorted = new ArrayList<T>(rubrics);
		Collections.sort(sorted, Comparators.rubricComparator);

		HashMap<Long, T> byId = new HashMap<Long, T>();
		for (T rubric : sorted) {
			rubric.setSubRubrics(new ArrayList<Rubric>());
			byId.put(rubric.getId(), rubric);
		}

		ArrayList<T> result = new ArrayList<T>();
		for (T rubric : sorted) {
			T parent = rubric.getIdParent() == Rubric.TOP_ID ? null : byId.get(rubric.getIdParent());
			if (parent == null || parent == rubric) {
				result.add(rubric);
			} else {
				parent.addSubRubric(rubric);
			}
		}
		return result;
	}
}
