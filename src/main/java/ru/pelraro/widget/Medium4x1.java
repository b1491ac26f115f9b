/*
 * Drives a 4x1 home-screen widget that shows one news headline with its image, plus a weather
 * line, and lets each widget instance step through a shared news list with next/previous buttons
 * or a timed auto-switch. updateWidgets rebuilds the news vector from AppWidgetData, registers one
 * WidgetNewsEntry per widget id in the static g_entries list, and renders each one through
 * fullUpdateWidget. fullUpdateWidget draws with updateWidgetNews and, if the headline image is
 * missing, requests it so that onImageLoaded redraws later. Button broadcasts carry the widget id
 * inside the action string, and auto-switch uses handler messages whose what is
 * MSG_SWITCH_NEXT_NEWS plus the widget id.
 */
package ru.pelraro.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

public class Medium4x1 extends AppWidgetBase 
{
    public final static String TAG="news_widget";
    /**
     * The widget id is appended to these prefixes (for example BROADCAST_NEXT_42), and onReceive
     * strips the prefix and parses the rest with Integer.decode.
     */
    public static final String BROADCAST_NEXT = "BROADCAST_NEXT_";
    public static final String BROADCAST_PREVIOUS = "BROADCAST_PREVIOUS_";

    /**
     * Milliseconds to wait before auto-switching after a manual next/previous press, in place of
     * the configured interval.
     */
    public final static int AUTO_SWITCH_STOP_DELAY = 60000;
    /**
     * Must stay below MSG_SWITCH_NEXT_NEWS, because onHandlerMessage treats every what of 1000 or
     * more as a switch request for widget id what minus 1000.
     */
    public final static int MSG_CLEAR_VECTOR = 20;
    
    public final static int MSG_SWITCH_NEXT_NEWS = 1000;
    
    /**
     * News list shared by every widget instance; each WidgetNewsEntry keeps only its index into
     * it. updateWidgets replaces the list as a whole rather than editing it.
     */
    Vector<NewsEntry> m_arNews = new Vector<NewsEntry>();
    String weatherText = "";

    Bitmap weatherBitmap;
    /**
     * URL the weather icon was requested from; onImageLoaded compares against it to tell a weather
     * image from a news image.
     */
    String weatherBitmapUrl;
    
    boolean m_bStopSwitchNextNews = false;
    int m_dbCount = 0;

    /**
     * Per-widget state: the entry shown, its index in m_arNews, and whether the next auto-switch
     * should use the longer pause.
     */
    static public class WidgetNewsEntry
    {
	boolean stopAutoSwitch = false;
	int widgetId;
	int pos = 0;
    	NewsEntry entry;
    	public WidgetNewsEntry(int id, NewsEntry e)
    	{
    	    widgetId = id;
    	    entry = e;
    	}
    };

    /**
     * The flag only lengthens the next scheduled switch; onHandlerMessage clears it when that
     * switch fires.
     */
    void stopSwitchNextNews(int id)
    {
	WidgetNewsEntry we = getEntry(id);
	if (we !=null)
	    we.stopAutoSwitch = true;
    }
    
    /**
     * Removing pending messages first keeps at most one switch queued per widget. For widget 7
     * with widgetAutoswitch 10, message 1007 is posted after 10000 ms, or after 60000 ms when
     * stopAutoSwitch is set. Nothing is queued when auto-switch is 0, when there are fewer than
     * two news, or when the id is unknown.
     */
    void switchNextNews(int id)
    {
	m_handler.removeMessages(id + MSG_SWITCH_NEXT_NEWS);
	
	if (WidgetSettings.INSTANCE.widgetAutoswitch == 0)
	    return;
	
	if (m_arNews == null || m_arNews.size() < 2)
	    return;

	WidgetNewsEntry we = getEntry(id);
	if (we != null)
	{
	    long delay = WidgetSettings.INSTANCE.widgetAutoswitch * 1000;
	    if (we.stopAutoSwitch)
		delay = AUTO_SWITCH_STOP_DELAY;
	    m_handler.sendEmptyMessageDelayed(id + MSG_SWITCH_NEXT_NEWS, delay);
	}
    }
    
    /**
     * Static list shared across instances; updateWidgets removes any existing entry for an id
     * before adding a new one.
     */
    public final static Vector<WidgetNewsEntry> g_entries = new Vector<WidgetNewsEntry>();
    
    public Medium4x1(Class<?> provider)
    {
        super(provider);
    }

    /**
     * Draws at once, then either requests the missing image or schedules the next switch. After a
     * successful load, onImageLoaded calls back here; the bitmap is then set, so the else branch
     * schedules the switch. A failed load schedules the switch directly.
     */
    void fullUpdateWidget(final Context c, final WidgetNewsEntry we)
    {
	updateWidgetNews(we, c);
	if (we.entry != null && 
		!TextUtils.isEmpty(we.entry.bitmapUrl) && 
		(we.entry.bitmap == null || we.entry.bitmap.isRecycled()))
	{
	    final Context cont = c;
	    AppWidgetData.OnDataLoad il = new AppWidgetData.OnDataLoad() {
		@Override
		public void onDataLoad(int loadId, boolean result, Object data)
		{
		    if (result)
		    {
			AppWidgetData.LoadImage li = (AppWidgetData.LoadImage) data;
			onImageLoaded(cont, li.url, li.bmp);
		    }
		    else
			switchNextNews(we.widgetId);
		}
	    }; 
	    AppWidgetData.INSTANCE.loadImage(we.entry.bitmapUrl, il);
	} else
	    switchNextNews(we.widgetId);
    }
    
    /**
     * Stores the bitmap in the first news entry whose URL matches, then redraws the widgets
     * showing that entry, or advances them if the bitmap is null. A weather URL match is checked
     * separately, so a single URL can serve both.
     */
    public void onImageLoaded(Context c, String url, Bitmap bitmap)
    {
	if (g_entries == null || url == null)
	    return;
	
	final Vector<WidgetNewsEntry> entries = g_entries;
	
        // If it's a post, find the corresponding post and set the bitmap.
	NewsEntry ne = null;
	for (NewsEntry n : m_arNews)
	{
	    String imgUrl = n.bitmapUrl;
	    if (url.equals(imgUrl))
	    {
		ne = n;
		ne.bitmap = bitmap;
		break;
	    }
	}
	
	if (ne != null)
	{
	    // Loop through the widgets currently showing this post and update them.
	    for (WidgetNewsEntry we : entries)
	    {
		if (we != null && (we.entry == ne))
		{
		    if (bitmap == null)
		    {
			// если все же не удалось загрузить картинку
			switchNextNews(we.widgetId);
		    } else
		    {
			fullUpdateWidget(c, we);
		    }
		}
	    }
	}
	
	// Проверяем погоду
	if (url.equals(weatherBitmapUrl))
	{
	    // The new weather bitmap is pushed to every widget before the old one is recycled.
	    Bitmap old = weatherBitmap;
	    weatherBitmap = bitmap;
	    for (WidgetNewsEntry we : entries)
	    {
		if (we != null)
		    updateWidgetNews(we, c);
	    }
	    if (old != null && !old.isRecycled())
	    {
	        Log.d("RECYCLED", "weather bitmap");
	        old.recycle();
	    }
	}
    }
    
    /**
     * Builds a complete RemoteViews every time (click targets, title, image or placeholder,
     * weather), because updateAppWidget replaces the widget's whole view.
     */
    public void updateWidgetNews(WidgetNewsEntry we, Context c)
    {
	if (c == null)
	    return;

        final AppWidgetManager am = AppWidgetManager.getInstance(c);
        RemoteViews rv = new RemoteViews(c.getPackageName(), R.layout.widget_layout_1x4);

        // Set pendingintent for news
        PendingIntent artIntent = we.entry != null ? getArticleIntent(c, we.entry.id) : null;
        rv.setOnClickPendingIntent(R.id.news_block, artIntent);
        // When weather is disabled, the weather area opens the article instead.
        if (WidgetSettings.INSTANCE.isWidgetWeatherEnabled())
            rv.setOnClickPendingIntent(R.id.weather_block, getWeatherIntent(c));
        else
            rv.setOnClickPendingIntent(R.id.weather_block, artIntent);
        
        if (we.entry != null)
        {
            rv.setTextViewText(R.id.news_text, we.entry.title);
            if (we.entry.bitmap != null && !we.entry.bitmap.isRecycled())
            {
        	rv.setViewVisibility(R.id.image_load_progress, View.GONE);
        	rv.setViewVisibility(R.id.news_icon, View.VISIBLE);
        	rv.setImageViewBitmap(R.id.news_icon, we.entry.bitmap);
            } else 
            {
        	// An empty URL hides both the icon and the spinner. A non-empty URL without a bitmap
        	// shows the spinner over a placeholder drawable until onImageLoaded redraws.
        	if (TextUtils.isEmpty(we.entry.bitmapUrl))
        	{
        	    rv.setViewVisibility(R.id.image_load_progress, View.GONE);
        	    rv.setViewVisibility(R.id.news_icon, View.GONE);
        	}
        	else if (we.entry.bitmapUrl.length() > 0)
                {
                    rv.setViewVisibility(R.id.image_load_progress, View.VISIBLE);
                    rv.setViewVisibility(R.id.news_icon, View.VISIBLE);
                    rv.setImageViewResource(R.id.news_icon, R.drawable.widget_white_drawable);
                }
            }
        }
        rv.setTextViewText(R.id.weather_text, weatherText);
        // Request code 0 is shared, but each widget's action string differs, so each widget gets
        // its own PendingIntent.
        rv.setOnClickPendingIntent(
        	R.id.news_next, 
        	PendingIntent.getBroadcast(c, 0, 
        		new Intent(c, m_providerClass).setAction(BROADCAST_NEXT + we.widgetId), 0));
        rv.setOnClickPendingIntent(
        	R.id.news_prev, 
        	PendingIntent.getBroadcast(c, 0, 
        		new Intent(c, m_providerClass).setAction(BROADCAST_PREVIOUS + we.widgetId), 0));
                
        if (!WidgetSettings.INSTANCE.isWidgetWeatherEnabled())
        {
            rv.setViewVisibility(R.id.weather_icon, View.GONE);
            rv.setViewVisibility(R.id.weather_text, View.GONE);
        } else
        {
            rv.setViewVisibility(R.id.weather_icon, View.VISIBLE);
            rv.setViewVisibility(R.id.weather_text, View.VISIBLE);
        }

        if (weatherBitmap != null && !weatherBitmap.isRecycled())
            rv.setImageViewBitmap(R.id.weather_icon, weatherBitmap);

        try
        {
            am.updateAppWidget(we.widgetId, rv);
        } catch(Throwable e)
        {
            // update failures are ignored
        }
    }

    /**
     * Wraps around the list: with 5 news, next from pos 4 gives 0 and previous from pos 0 gives 4.
     * Does nothing for an unknown id or fewer than two news.
     */
    public void setNextPrevious(int id, Context c, boolean bNext)
    {
	if (g_entries == null)
	    return;

	
	WidgetNewsEntry we = getEntry(id);
        int sz = m_arNews.size();
	if (we != null && sz >= 2)
	{
	    if (bNext)
	    {
		we.pos++;
		if (we.pos >= sz)
		    we.pos = 0;
	    }
	    else
	    {
		we.pos--;
		if (we.pos < 0)
		    we.pos = sz - 1;
	    }

	    NewsEntry ne = getMainNewsEntry(we.pos);
	    if (ne != null)
	    {
		we.entry = ne;
		fullUpdateWidget(c, we);
	    }
	}
    }

    
    /**
     * Calendar.HOUR is 12-hour and the parts are not zero-padded, so 3:05:09 PM gives "3:5:9".
     */
    final String getCurrentTime()
    {
        final GregorianCalendar cal = new GregorianCalendar();
        return cal.get(Calendar.HOUR) + ":" + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND);
    }
    

    public NewsEntry getMainNewsEntry(int pos)
    {
        return pos >= 0 && pos < m_arNews.size() ? m_arNews.get(pos) : null;
    }
    
    /**
     * Resets every registered widget to the first news and redraws it, which also restarts its
     * auto-switch timer.
     */
    public void updateMainNews()
    {
	Log.d(TAG, "Main news update");
	try
	{
	    NewsEntry e = getMainNewsEntry(0);
	    if (e != null)
	    {
		for(WidgetNewsEntry we : g_entries)
		{
		    we.entry = e;
		    we.pos = 0;
		    fullUpdateWidget(m_context, we);
		}
	    }
	} catch (Throwable e)
	{
	    e.printStackTrace();
	}
    }
    
    
    /**
     * Widgets are redrawn with the new text at once. A changed icon URL, including a change to or
     * from null, drops the cached bitmap so that it is reloaded, but widgets keep showing the
     * previous weatherBitmap until the load callback replaces it.
     */
    public void setWeatherToWidgets(Context c)
    {
	weatherText = AppWidgetData.INSTANCE.weatherText;
        String bitmapUrl = AppWidgetData.INSTANCE.weatherBitmap;
        Bitmap wb = weatherBitmap;
        if (bitmapUrl != weatherBitmapUrl && (bitmapUrl == null || !bitmapUrl.equals(weatherBitmapUrl)))
        {
            weatherBitmapUrl = bitmapUrl;
            wb = null;
        }

        for (WidgetNewsEntry we : g_entries)
        {
            updateWidgetNews(we, c);
        }
        
        if (bitmapUrl != null && wb == null)
        {
            final Context cont = c;
            AppWidgetData.OnDataLoad il = new AppWidgetData.OnDataLoad() {
                @Override
                public void onDataLoad(int loadId, boolean result, Object data)
                {
                    AppWidgetData.LoadImage li = (AppWidgetData.LoadImage) data;
                    onImageLoaded(cont, li.url, li.bmp);
                }
            }; 
            AppWidgetData.INSTANCE.loadImage(bitmapUrl, il);
        }
    }
    
    /**
     * Linear search that returns the first entry with a matching widget id, or null.
     */
    static WidgetNewsEntry getEntry(int id)
    {
	if (g_entries == null)
	    return null;
	
	for (WidgetNewsEntry we : g_entries)
	{
	    if (we.widgetId == id)
		return we;
	}
	return null;
    }
    
    /**
     * Enable and disable broadcasts are ignored. A next/previous press pauses auto-switch and then
     * steps. A malformed id makes Integer.decode throw, and the catch below swallows it.
     */
    public void onReceive(Context context, Intent intent) 
    {
	try
	{
	    final String act = intent.getAction();
	    if (act != null)
	    {
		Log.d(TAG, "message " + act);
		if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(act) ||
			AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(act))
		{
		    // nothing to do on enable/disable
		}
		else if (act.startsWith(BROADCAST_NEXT))
		{
		    String id = act.substring(BROADCAST_NEXT.length());
		    int i = Integer.decode(id);
		    stopSwitchNextNews(i);
		    setNextPrevious(i, context, true);
		}
		else if (act.startsWith(BROADCAST_PREVIOUS))
		{
		    String id = act.substring(BROADCAST_PREVIOUS.length());
		    int i = Integer.decode(id);
		    stopSwitchNextNews(i);
		    setNextPrevious(i, context, false);
		}
	    }
	} catch (Throwable e)
	{
	    e.printStackTrace();
	}
    }
    
    int getNewsCount()
    {
	return m_arNews == null ? 0 : m_arNews.size();
    }

    /**
     * Appends rows to m_arNews without clearing it and closes the cursor on every path. Returns
     * true only when at least one row was read and the list is non-empty.
     */
    boolean makeVectorFromCursor(Cursor c)
    {
	try
	{
	    if (c.moveToFirst())
	    {
	        do
	        {
	            ContentValues row = new ContentValues(c.getColumnCount());
	            DatabaseUtils.cursorRowToContentValues(c, row);
	            NewsEntry ne = NewsEntry.fromContentValues(row);
	            m_arNews.add(ne);
	        } while (c.moveToNext());
	        c.close();
	        return m_arNews.size() > 0;
	    }
	    c.close();
	} catch (Throwable e) {
	    if (c != null)
		c.close();
	}
	return false;
    }
    
    void makeNewsVector()
    {
        m_arNews = AppWidgetData.INSTANCE.getWidgetNews();
    }
	
    
    /**
     * The old vector is copied before it is replaced and recycled 3000 ms later, so widgets are
     * redrawn with the new entries before the old images are freed. Each listed widget is reset to
     * the first news.
     */
    @Override
    public void updateWidgets(int[] widgetIds) 
    {
    	try
    	{
            AppWidgetData.INSTANCE.checkUpdate(m_context);

            // Копируем из массива NewsEntry в старый массив для того, чтобы потом поудалять все
    	    // картинки.
            Vector<NewsEntry> oldVector = new Vector<NewsEntry>(m_arNews);

            makeNewsVector();

            // Отправляем самих себя через три секунды - чтобы обрабатывалось после того, как будет 
            // показана новость.
            m_handler.sendMessageDelayed(m_handler.obtainMessage(MSG_CLEAR_VECTOR, oldVector), 3000);
            
            m_dbCount = getNewsCount();
            NewsEntry e = getMainNewsEntry(0);
            
            for (int id : widgetIds)
            {
                // Iterating backwards keeps the remaining indices valid while entries are removed.
                for (int i = g_entries.size() - 1; i >= 0; i--)
                {
                    WidgetNewsEntry we = g_entries.get(i);
                    if (we.widgetId == id)
                    {
                        g_entries.remove(we);
                    }
                }
                // The entry is registered even when there is no news; it is then drawn only by the
                // weather refresh below, showing no headline.
                WidgetNewsEntry we = new WidgetNewsEntry(id, e);
                g_entries.add(we);
                if (e != null)
                    fullUpdateWidget(m_context, we);
            }
            setWeatherToWidgets(m_context);
        } catch(Throwable e)
	{
	    e.printStackTrace();
	}
    }
    
    /**
     * MSG_CLEAR_VECTOR recycles every entry in the snapshot. A switch message clears the pause
     * flag and advances the widget; fullUpdateWidget then queues the next switch.
     */
    @Override
    public void onHandlerMessage(Message msg) 
    {
        super.onHandlerMessage(msg);
        if (msg.what == MSG_CLEAR_VECTOR)
        {
            @SuppressWarnings("unchecked")
            Vector<NewsEntry> oldVector = (Vector<NewsEntry>)msg.obj;
            for (int i = oldVector.size() - 1; i >= 0; i--)
            {
                NewsEntry ne = oldVector.get(i);
                if (ne != null)
                    ne.recycle();
            }
        }

        if (msg.what >= MSG_SWITCH_NEXT_NEWS)
        {
            int id = msg.what - MSG_SWITCH_NEXT_NEWS;
            if (g_entries != null)
            {
                WidgetNewsEntry we = getEntry(id);
                if (we != null)
                {
                    we.stopAutoSwitch = false;
                    
                    setNextPrevious(id, m_context, true);
                }
            }
        }
    }
    
    
}
