/*
 * Keeps the home-screen widget's user settings both in public fields and in a SharedPreferences
 * store, and caches news and rubric data in binary files under external storage. The constructor,
 * usually reached through init, reads every preference key into its field and publishes itself as
 * INSTANCE; each setter changes the field and then commits the matching key. saveNews/loadNews and
 * saveRubrics/getRubrics write and read the same field order with Data streams, so each pair must
 * be changed together. Static helpers turn id lists into comma strings and route refresh and
 * update requests to the widget provider class and UpdateReceiver.
 */
package ru.pelraro.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import ru.pelraro.widget.AppWidgetBase.NewsEntry;
import ru.pelraro.widget.AppWidgetData.OnDataLoad;
import ru.pelraro.widget.AppWidgetData.RubricEntry;

public class WidgetSettings
{
    public static WidgetSettings INSTANCE;

    public static Class<?> widgetClass1x4 = null;

    /**
     * Written after the timestamp in the news file only; loadNews deletes a file whose byte
     * differs, so raise this whenever the news layout or NewsEntry serialisation changes.
     */
    public static final byte VERSION = 3;
    static final String RUBRICS_FILE = "rubrics.bin";
    static final String NEWS_FILE = "news.bin";

    public final static String ALL_ENABLED = "-";
    static final String PREF_WIDGET_WEATHER = "pref_widget_weather";
	static final String PREF_WIDGET_GEO_ID = "pref_widget_geo_id";
	static final String PREF_WIDGET_GEO_NAME = "pref_widget_geo_name";
    static final String PREF_WIDGET_RUBRICS = "pref_widget_rubrics";
    static final String PREF_WIDGET_RUBRICS_LIST = "pref_widget_rubrics_list";
    static final String PREF_WIDGET_AUTOSWITCH = "pref_widget_autoswitch";
    /**
     * Filled by the constructor in the same order as WIDGET_AUTOSWITCH_VALUE, so label i describes
     * value i; getStringAutoSwitch depends on both arrays keeping equal length and order.
     */
    public static String[] WIDGET_AUTOSWITCH_CONTENT;
	public static final int[] WIDGET_AUTOSWITCH_VALUE = new int[] { 0, 3, 5, 10, 30 };
    /**
     * The constructor appends the package name and a slash, so the cache file paths are complete
     * only after a WidgetSettings has been built.
     */
    public static String EXTERNAL_DIR = Environment.getExternalStorageDirectory() + "/Mail.ru/News/AppWidget/";

	public long geoId = 0;
	public String geoName;
    public boolean widgetWeather = true;
    public boolean widgetRubrics = false;
    public int widgetAutoswitch = 5;
    public String widgetRubricsList = ALL_ENABLED;

	SharedPreferences settings;

	public WidgetSettings(SharedPreferences settings_, Context c)
	{
		this.settings = settings_;
        INSTANCE = this;
        EXTERNAL_DIR += c.getPackageName() + "/";

        this.widgetWeather = this.settings.getBoolean(PREF_WIDGET_WEATHER, this.widgetWeather);
        this.widgetRubrics = this.settings.getBoolean(PREF_WIDGET_RUBRICS, this.widgetRubrics);
        // The default of 5 matches the field initializer and is one of WIDGET_AUTOSWITCH_VALUE, so
        // getStringAutoSwitch finds a label for it.
        this.widgetAutoswitch = this.settings.getInt(PREF_WIDGET_AUTOSWITCH, 5);
        this.widgetRubricsList = this.settings.getString(PREF_WIDGET_RUBRICS_LIST, ALL_ENABLED);
		geoId = this.settings.getLong(PREF_WIDGET_GEO_ID, 0);

        WIDGET_AUTOSWITCH_CONTENT = new String[] { c.getString(R.string.widget_autoswitch_0),
                                          c.getString(R.string.widget_autoswitch_3),
                                          c.getString(R.string.widget_autoswitch_5),
                                          c.getString(R.string.widget_autoswitch_10),
                                          c.getString(R.string.widget_autoswitch_30) };
		geoName = this.settings.getString(PREF_WIDGET_GEO_NAME, "Москва");
	}

	static void init(Context c)
	{
		// Uses a private preferences file named "news_widget"; the constructor also sets INSTANCE,
		// so the assignment here stores the same object.
		INSTANCE = new WidgetSettings(c.getSharedPreferences("news_widget", Context.MODE_PRIVATE), c);
	}

    public final boolean isWidgetWeatherEnabled()
    {
        return widgetWeather;
    }

    public void setWidgetWeatherEnabled(boolean set)
    {
        widgetWeather = set;
        // commit writes synchronously, so the value is on disk when this returns.
        settings.edit().putBoolean(PREF_WIDGET_WEATHER, set).commit();
    }

    public void setWidgetRubricsEnabled(boolean set)
    {
        widgetRubrics = set;
        settings.edit().putBoolean(PREF_WIDGET_RUBRICS, set).commit();
    }

    public void setWidgetRubricsList(String list)
    {
        widgetRubricsList = list;
        settings.edit().putString(PREF_WIDGET_RUBRICS_LIST, list).commit();
    }

    public void setWidgetAutoSwitch(int val)
    {
        widgetAutoswitch = val;
        settings.edit().putInt(PREF_WIDGET_AUTOSWITCH, val).commit();
    }

	/**
	 * Tests whether the key exists rather than the value, so a stored geoId of 0 still counts as
	 * set once saveGeoId has run.
	 */
	public final boolean isSetGeoId()
	{
		return settings.contains(PREF_WIDGET_GEO_ID);
	}

	public void saveGeoId(long id, String name)
	{
		geoId = id;
		geoName = name;
		// Both keys go through one editor and one commit, so the id and name are stored together.
		settings.edit().putLong(PREF_WIDGET_GEO_ID, id).putString(PREF_WIDGET_GEO_NAME, name).commit();
	}

    File getNewsFile()
    {
        File fDir = new File(EXTERNAL_DIR);
        // The second exists check accepts a directory that mkdirs failed to create because it
        // appeared meanwhile; null means no usable directory.
        if(!fDir.exists() && !fDir.mkdirs() && !fDir.exists())
            return null;

        return new File(fDir, NEWS_FILE);
    }

    File getRubricsFile()
    {
        File fDir = new File(EXTERNAL_DIR);
        if(!fDir.exists() && !fDir.mkdirs() && !fDir.exists())
            return null;
        
        return new File(fDir, RUBRICS_FILE);
    }

    /**
     * Reads timestamp, version byte, entry count, entries, weather text and weather image string;
     * returns true only when all are read. A missing or truncated file is caught and gives false,
     * but a failure after the entries replaces m_arNews before returning false.
     */
    public boolean loadNews(AppWidgetData data)
    {
        final String TAG = "LoadWidgetData";
        boolean result = false;
        ArrayList<NewsEntry> ar = new ArrayList<NewsEntry>();

        File f = this.getNewsFile();
        DataInputStream dis = null;

        try
        {
            dis = new DataInputStream(new BufferedInputStream(new FileInputStream(f)));
            // Assigned before the version check, so even a rejected file updates m_lastUpdate.
            data.m_lastUpdate = dis.readLong();

            byte ver = dis.readByte();
            if(ver != VERSION)
            {
                // Closed before deleting; the finally block closes again and ignores the result.
                dis.close();
                f.delete();
                Log.d(TAG, "new version");
            }
            else
            {
                int sz = dis.readInt();
                for(int i=0; i<sz; ++i)
                    ar.add(NewsEntry.fromDataInput(dis));
		        data.m_arNews = ar;
        		data.weatherText = dis.readUTF();
		        data.weatherBitmap = dis.readUTF();
                result = true;
                Log.d(TAG, "load success");
            }
        }
        catch(Throwable e)
        {
            Log.d(TAG, "error loading");
            e.printStackTrace();
        }
        finally
        {
            if(dis != null)
                try { dis.close(); } catch (Throwable e2) { }
        }

        return result;
    }

	/**
	 * Replaces the old file and returns false on any exception; a null directory or a null weather
	 * string makes the write throw, leaving a partial file that loadNews will then reject.
	 */
	public boolean saveNews(AppWidgetData data)
	{
        boolean result = true;
        DataOutputStream dos = null;

		try
		{
			File f = this.getNewsFile();
            if(f.exists())
				f.delete();

            ArrayList<NewsEntry> ar = data.m_arNews;
			dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(f), 8192));

            // Field order here must match the reads in loadNews.
            dos.writeLong(data.m_lastUpdate);
            dos.writeByte(VERSION);
			dos.writeInt(ar.size());
			for(NewsEntry i : ar)
				i.saveToDataStream(dos);

            dos.writeUTF(data.weatherText);
            dos.writeUTF(data.weatherBitmap);
            dos.close();
        }
        catch(Throwable e)
        {
            e.printStackTrace();
            result = false;
        }
        finally
        {
            if(dos != null)
                try { dos.close(); } catch (Throwable e2) { }
        }

		return result;
	}

	/**
	 * Falls back to index 0 when the stored value is not listed: 10 gives index 3 and its label, 7
	 * gives the first label.
	 */
	public String getStringAutoSwitch()
	{
		int idx = 0;
		for(int i=0; i<WIDGET_AUTOSWITCH_VALUE.length; ++i)
		{
			if(WIDGET_AUTOSWITCH_VALUE[i] == this.widgetAutoswitch)
			{
				idx = i;
				break;
			}
		}

		return WIDGET_AUTOSWITCH_CONTENT[idx];
	}

    /**
     * Joins ids with commas and no spaces, e.g. [3, 15] gives "3,15"; an empty list gives "".
     */
    public static String getStringFromIds(ArrayList<Long> ar)
    {
        String s = "";

        for(Long id : ar)
        {
            if(s.length() > 0)
                s += ",";
            s += id.longValue();
        }

        return s;
    }

    /**
     * Long.decode accepts hex and octal, so "0x1F" gives 31 and "010" gives 8; pieces that fail to
     * parse, such as ALL_ENABLED or an empty string, are dropped, yielding an empty list.
     */
    public static ArrayList<Long> getIdsFromString(String s)
    {
        ArrayList<Long> ar = new ArrayList<Long>();

        String [] sar = s.split(",");
        for(int i=0; i<sar.length; ++i)
        {
            try {
                ar.add(Long.decode(sar[i]));
            } catch (Throwable t) { }
        }

        return ar;
    }

    /**
     * Linear scan comparing primitive values, so boxed instances need not be identical.
     */
    public static boolean hasLongValue(long id, ArrayList<Long> ar)
    {
        for(Long i : ar)
            if(i.longValue() == id)
                return true;
        return false;
    }

    /**
     * Prefers the provider class of the live g_widget and otherwise checks AppWidget4x1Provider.
     */
    public static boolean hasWidgets(Context c)
    {
        Class <?> widgetClass = AppWidget4x1Provider.class;
        if(AppWidget4x1Provider.g_widget != null)
            widgetClass = AppWidget4x1Provider.g_widget.m_providerClass;
        return AppWidgetBase.hasWidgets(c, widgetClass);
    }

    /**
     * Creates the shared AppWidgetData if needed; widgets are asked to update only from the
     * callback, and only when the load reports success.
     */
    public static void refreshWidgets(final Context c)
    {
        if(AppWidgetData.INSTANCE == null)
            AppWidgetData.create(c);

        AppWidgetData.INSTANCE.loadMainNews(new OnDataLoad() {
            @Override
            public void onDataLoad(int dataSource, boolean result, Object info)
            {
                if(result)
                    updateWidgets(c);
            }
        });
    }

    /**
     * Chooses the target provider in order: live g_widget, then widgetClass1x4, then
     * AppWidget4x1Provider.
     */
    public static boolean updateWidgets(Context c)
    {
        boolean res = false;
        if(AppWidget4x1Provider.g_widget != null)
            res = AppWidgetBase.sendUpdateIntent(c, AppWidget4x1Provider.g_widget.m_providerClass);
        else if (widgetClass1x4 != null)
            res = AppWidgetBase.sendUpdateIntent(c, widgetClass1x4);
        else
            res = AppWidgetBase.sendUpdateIntent(c, AppWidget4x1Provider.class);
        return res;
    }

    /**
     * Layout is save time, count, entries, with no version byte; returns false when the directory
     * cannot be made or any write fails.
     */
    boolean saveRubrics(ArrayList<RubricEntry> ar)
    {
        DataOutputStream dos = null;
		boolean res = false;
        try
        {
		    File f = this.getRubricsFile();
            if(f == null)
                return false;

            if(f.exists())
				f.delete();

			dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(f), 8192));

            dos.writeLong(System.currentTimeMillis());
			dos.writeInt(ar.size());
			for(RubricEntry i : ar)
				i.write(dos);
            res = true;
        }
        catch(Throwable e)
        {
		    e.printStackTrace();
        }
        finally
        {
            if(dos != null)
                try { dos.close(); } catch (Throwable e2) { e2.printStackTrace(); }
        }

		return res;
	}

    /**
     * Returns null when the file is missing or unreadable and also when it is stale, since ar
     * stays null; only a fresh file yields a list, which may be empty.
     */
    ArrayList<RubricEntry> getRubrics()
    {
		boolean res = false;
        ArrayList<RubricEntry> ar = null;
		DataInputStream dis = null;
        long t = System.currentTimeMillis();

        try
        {
            File f = this.getRubricsFile();
            if(f == null)
                return null;

            dis = new DataInputStream(new BufferedInputStream(new FileInputStream(f), 8192));

            // cached rubrics are only used if saved less than a day ago
            long time = dis.readLong();
            // 1000*60*60*24 is 86,400,000 ms and fits in an int; a file saved 25 hours ago
            // (90,000,000 ms) is ignored.
            if(t - time < (1000 * 60 * 60 * 24))
            {
                int sz = dis.readInt();
                ar = new ArrayList<RubricEntry>();
			    for(int i=0; i<sz; ++i)
            	{
                    RubricEntry e = new RubricEntry();
                    e.read(dis);
                    ar.add(e);
                }
            }
			res = true;
		}
        catch(Throwable e)
        {
        }
        finally
        {
            if(dis != null)
                try { dis.close(); }
                catch(Throwable e) { }
        }

        return res == false ? null : ar;
    }

    public static void registerRefresh(Context c)
    {
        // The default interval of 60*60*1000 ms is one hour.
        registerRefresh(c, 60 * 60 * 1000);
    }

    public static void registerRefresh(Context c, long interval)
    {
        UpdateReceiver.registerRefresh(c, interval);
    }

    /**
     * Delegates to UpdateReceiver with the caller's interval and no default.
     */
    public static void registerUpdate(Context c, long interval)
    {
        UpdateReceiver.registerUpdate(c, interval);
    }

};
