/*
 * Checks whether a newer version of an app is listed on its Google Play page, by downloading that
 * page and pulling a version string out of it with a regular expression. The constructors fix the
 * package name and the installed version, start() builds the store URL and runs the download in an
 * UpdateTask, and once the task finishes the listener receives the checker so it can read
 * marketVersion and compare it with checkIntegerVersions. Every failure is swallowed, so a failed
 * check still reaches the listener with marketVersion left empty.
 */
package ru.pelraro.contentapps.engine;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.contentapps.engine.utils.SafeAsyncTask;

public class UpdatesChecker
{
	public interface OnCheckUpdate
	{
		void onCheckUpdate(UpdatesChecker checker);
	}
	
	OnCheckUpdate listener;

	/**
	 * Reads the package name from the context and looks up that package's installed versionName,
	 * which is empty if the lookup fails.
	 */
	public UpdatesChecker(Context cnt, OnCheckUpdate listener)
	{
		this.listener = listener;

		packageName = cnt.getPackageName();
		currentVersion = getPackageVersion(cnt, packageName);
	}
	public UpdatesChecker(String packageName, String version, OnCheckUpdate listener)
	{
		this.listener = listener;

		this.packageName = packageName;
		currentVersion = version;
	}

	public static final String URL_MARKET = "https://play.google.com/store/apps/details?id=";

	// version field on the store page of the app
	public static String searchRegexp = "\\<dd itemprop=\\\"softwareVersion\\\">(.*?)\\<\\/dd\\>";

	public String packageName;
	public String currentVersion;

	public String marketVersion = "";
	public String marketUrl = "";

	/**
	 * Default pattern for checkIntegerVersions, matching exactly two dotted number groups such as
	 * 2.15.
	 */
	public String versionRegexp = "(\\d+)\\.(\\d+)";
	
	private class UpdateTask extends SafeAsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				// An empty page, including one from a failed download, skips parsing and leaves
				// marketVersion as it was.
				String c = getUrlContent(marketUrl);
				if (!TextUtils.isEmpty(c))
				{
					Pattern p = Pattern.compile(searchRegexp);
					Matcher m = p.matcher(c);
					if (m != null)
					{
						// Only the first match counts, and group 1 is the text between the tags.
						if (m.find()) marketVersion = m.group(1);
					}
				}
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void safeOnPostExecute(Void result)
		{
			onEndCheck();
		}
	}

	public void start()
	{
		// The URL is rebuilt on each call from the current packageName.
		marketUrl = URL_MARKET + packageName;
		try
		{
			new UpdateTask().execute();
		}
		catch (Throwable e)
		{
		}
	}
	
	void onEndCheck()
	{
		if (listener != null) listener.onCheckUpdate(this);
	}


	/**
	 * Reads the whole response line by line and joins the lines without separators; on any error
	 * it returns what r held, so the caller gets an empty string, never null.
	 */
	public static String getUrlContent(String sUrl)
	{
		String r = "";
		BufferedReader in = null;

		try
		{
			URL url = new URL(sUrl);
			in = new BufferedReader(new InputStreamReader(url.openStream()));

			String inputLine;

			StringBuffer sb = new StringBuffer();

			while((inputLine = in.readLine()) != null)
				sb.append(inputLine);

			in.close();

			r = sb.toString();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (in != null) try { in.close(); } catch (Throwable e) { }
		}

		return r;
	}	

	/**
	 * Compares two versions group by group: -1 if v1 is older, 1 if newer, 0 if equal or not comparable.
	 */
	public static int checkIntegerVersions(String v1, String v2, String regexp)
	{
		int r = 0;

		if (!TextUtils.isEmpty(v1) && !TextUtils.isEmpty(v2))
		{
			r = -1;

			Pattern p = Pattern.compile(regexp);

			try
			{
				Matcher m1 = p.matcher(v1);
				Matcher m2 = p.matcher(v2);

				if (m1.matches() && m2.matches())
				{
					if (m1.groupCount() < m2.groupCount()) return r;
					if (m1.groupCount() > m2.groupCount()) return 1;

					for (int i = 1; i <= m1.groupCount(); i++)
					{
						int d1 = Integer.decode(m1.group(i));
						int d2 = Integer.decode(m2.group(i));
						if (d1 < d2) return r;
						if (d1 > d2) return 1;
					}

					r = 0;
				}
				else r = 0;
			}
			catch (Throwable e)
			{
				r = 0;
			}
		}

		return r;
	}


	public static String getPackageVersion(Context context, String packageName)
	{
		PackageManager m = context.getPackageManager();
		String s = "";
		try
		{
			PackageInfo p = m.getPackageInfo(packageName, 0);
			s = p.versionName;
		}
		catch (Throwable e)
		{
		}
		return s;
	}
}
