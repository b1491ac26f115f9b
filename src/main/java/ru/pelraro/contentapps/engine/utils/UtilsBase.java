package ru.pelraro.contentapps.engine.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

import ru.pelraro.contentapps.engine.R;

/**
 * Small static helpers of the engine. init(Context) is called once at application start.
 */
public class UtilsBase {

	private static String g_today = "";
	private static String g_yesterday = "";

	/**
	 * Reads the words used by getDateString for today and yesterday.
	 */
	public static void init(Context context) {
		g_today = context.getString(R.string.today);
		g_yesterday = context.getString(R.string.yesterday);
	}

	/**
	 * Start of the current day in local time, in milliseconds.
	 */
	public static long getDayBeginInMillis() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	/**
	 * "<today> 09:05", "<yesterday> 23:40", or "26.02.2013 09:05" for older or later days.
	 */
	public static String getDateString(long date) {
		long dayBegin = getDayBeginInMillis();
		String time = new SimpleDateFormat("HH:mm", Locale.US).format(new Date(date));
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(dayBegin);
		cal.add(Calendar.DAY_OF_YEAR, 1);
		long tomorrowBegin = cal.getTimeInMillis();
		cal.setTimeInMillis(dayBegin);
		cal.add(Calendar.DAY_OF_YEAR, -1);
		long yesterdayBegin = cal.getTimeInMillis();
		if (date >= dayBegin && date < tomorrowBegin && g_today.length() > 0) {
			return g_today + " " + time;
		}
		if (date >= yesterdayBegin && date < dayBegin && g_yesterday.length() > 0) {
			return g_yesterday + " " + time;
		}
		return new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(new Date(date)) + " " + time;
	}

	public static boolean isEmptyOrNull(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isEmptyOrNull(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	/**
	 * Equal strings, or both null.
	 */
	public static boolean strEquals(String one, String two) {
		return one == null ? two == null : one.equals(two);
	}

	/**
	 * Drops the image of a view that is being reused or thrown away, so its bitmap can be freed.
	 * The bitmap itself is not recycled, because an image cache may still hold it.
	 */
	public static void recycleImageView(ImageView view) {
		if (view == null) {
			return;
		}
		Drawable d = view.getDrawable();
		if (d != null) {
			d.setCallback(null);
		}
		view.setImageDrawable(null);
	}
}
