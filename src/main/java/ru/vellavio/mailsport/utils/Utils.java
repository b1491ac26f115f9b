/*
 * Runs the base utility setup, then builds two shared date formats whose full month names come
 * from the app's months string array, by overriding getMonths on DateFormatSymbols. Both formats
 * stay null until init has run.
 */
package ru.vellavio.mailsport.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;

import ru.pelraro.contentapps.engine.utils.UtilsBase;
import ru.pelraro.sport.R;

public class Utils extends UtilsBase {
	static SimpleDateFormat g_formatYear;
	static SimpleDateFormat g_formatMonth;
	
	@SuppressLint("SimpleDateFormat")
	public static void init(Context context) {
		UtilsBase.init(context);
		final String[] months = context.getResources().getStringArray(R.array.months);
		
		DateFormatSymbols dfs = new DateFormatSymbols() {
			private static final long serialVersionUID = 1L;
			@Override
			public String[] getMonths() {
				return months;
			}
		};
		
		g_formatYear = new SimpleDateFormat("dd MMMM yyyy", dfs);
		// The k pattern is the hour of day from 1 to 24, so midnight prints as 24.
		g_formatMonth = new SimpleDateFormat("dd MMMM k:mm", dfs);
	}
}
