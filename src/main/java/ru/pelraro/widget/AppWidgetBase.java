/*
 * Base for home-screen widgets that turns taps into broadcasts for a companion news app, batches
 * update requests and caches news entries shared by reference count. onUpdate records the context
 * and schedules updateWidgets through a Handler 100 ms later, so subclasses only implement the
 * drawing. Taps come back to the provider class as PendingIntent broadcasts. runArticle or
 * runWeather then check that the news app is installed before forwarding, and otherwise send a
 * not-installed broadcast. NewsEntry can be built from JSON, ContentValues or a data stream;
 * fromContentValues and recycle share the static cache g_arNewsEntries.
 */
package ru.pelraro.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;
import ru.pelraro.contentapps.engine.constants.DataFields;

import org.json.JSONObject;

public abstract class AppWidgetBase {
	
	public static boolean HOCKEY_BETA = false;
	public static String  HOCKEY_APP_ID = HOCKEY_BETA ? "YOUR_HOCKEY_BETA_APP_ID" : "YOUR_HOCKEY_APP_ID";
	/**
	 * Per-instance flag, so crash registration happens once for each widget object.
	 */
	boolean isHockeyInit = false;
	
	Context m_context;		
  public static final String ACTION_RUN_ARTICLE = "ACTION_RUN_ARTICLE_";  
  public static final String ACTION_RUN_WEATHER = "ACTION_RUN_WEATHER";  
	public static final String ACTION_RUN_NEWS = "ACTION_RUN_NEWS";
	
	/**
	 * Static cache of entries created by fromContentValues, shared by all widget instances; an
	 * entry leaves it only through recycle, once its count reaches zero.
	 */
	static Vector<NewsEntry> g_arNewsEntries = new Vector<NewsEntry>();
		
	Class<?> m_providerClass;
  public static final int MSG_UPDATE_DELAYED = 1;
  
  public AppWidgetBase(Class<?> providerClass) {
    m_providerClass = providerClass;
  }
	  
  /**
   * A Handler created without a Looper binds to the thread that constructs this object, so
   * updateWidgets runs on that thread.
   */
  Handler m_handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      onHandlerMessage(msg);
    }
  };  
	  
  public void onHandlerMessage(Message msg) {
    switch (msg.what) {
      case MSG_UPDATE_DELAYED:
        updateWidgets((int[])msg.obj);
        break;
    }    
  }
	  
  public abstract void updateWidgets(int appWidgetIds[]);	
	
  PendingIntent getWeatherIntent(Context c) {
    Intent intent = new Intent(c, m_providerClass).setAction(ACTION_RUN_WEATHER);
    return PendingIntent.getBroadcast(c, 0, intent, 0);    
  }	
	
  PendingIntent getArticleIntent(Context c, long articleId) {
    // The article id is appended to the action because request code 0 and the same component would
    // otherwise make every article tap resolve to one PendingIntent; different actions make them
    // distinct.
    Intent intent = new Intent(c, m_providerClass).setAction(ACTION_RUN_ARTICLE + articleId);
    return PendingIntent.getBroadcast(c, 0, intent, 0);
  }
 
  PendingIntent getMainPageIntent(Context c) {
    Intent intent = new Intent(c, m_providerClass).setAction(ACTION_RUN_NEWS);
    return PendingIntent.getBroadcast(c, 0, intent, 0);    
  }
  
  public final boolean checkNewsApp(Context c, long id) {
    boolean res = false;
    // Without the companion package, a not-installed broadcast carries either a fallback url (id
    // 0, the weather path) or the cached article. False is then returned so callers stop.
    if (!hasPackage(c, "ru.pelraro.mailnews")) {
      Intent in = new Intent("ru.pelraro.widget.ACTION_NEWS_NOT_INSTALLED");
      if (id == 0) {
        in.putExtra("url", "http://m.pogoda.pelraro.ru/");
      } else {
        in.putExtra("articles", AppWidgetData.INSTANCE.getNewsEntryById(id));
      }
      c.sendBroadcast(in);
    } else {
      res = true;
    }
    return res;
  }	
	
	public boolean runArticle(Context c, String action) {
	  boolean res = false;
		if (action != null && action.startsWith(ACTION_RUN_ARTICLE)) {
  	    // For the action "ACTION_RUN_ARTICLE_42" the suffix "42" decodes to id 42; a non-numeric
  	    // suffix throws NumberFormatException out of this method.
  	    long id = Long.decode(action.substring(ACTION_RUN_ARTICLE.length()));
        if (checkNewsApp(c, id)) {
	      Intent in = new Intent("ru.pelraro.widget.ACTION_RUN_ARTICLE").putExtra("extra_id", id);
	      NewsEntry e = AppWidgetData.INSTANCE.getNewsEntryById(id);
	      // The entry is attached only when getNewsEntryById returns one, so the receiver may get
	      // just extra_id.
	      if (e != null) {
	        in.putExtra("articles", e);
	      }
  	      c.sendBroadcast(in); 
  	      res = true;
        }
		}
		return res;
	}	

  public void runWeather(Context c) {
    if (checkNewsApp(c, 0)) {
      Intent in = new Intent("ru.pelraro.widget.ACTION_RUN_WEATHER");
      in.putExtra("geoId", WidgetSettings.INSTANCE.geoId);
      in.putExtra("geoCity", WidgetSettings.INSTANCE.geoName);     
      c.sendBroadcast(in);
    }
  }
	
	public static final boolean hasWidgets(Context c, Class<?> clazz) {
	  return getWidgetIds(c, clazz).length > 0;
	}
			
  public static int[] getWidgetIds(Context c, Class<?> clazz) {
    AppWidgetManager am = AppWidgetManager.getInstance(c);
    String pkg = c.getPackageName();
    int appWidgetIds[] = am.getAppWidgetIds(new ComponentName(pkg, clazz.getName()));
    return appWidgetIds;
  }
	
	public static boolean hasPackage(Context c, String packageName) {
	  boolean res = false;
	  try { 
        PackageInfo pi = c.getPackageManager().getPackageInfo(packageName, 0);
        // getPackageInfo throws when the package is missing, and the catch turns that into false.
        res = pi != null;
	  } catch (Throwable e) {};
    return res;
	}	
	
	public static boolean sendUpdateIntent(Context c, Class<?> clazz) {
	  boolean res = false;	  
	  try {
	    int appWidgetIds[] = AppWidgetBase.getWidgetIds(c, clazz);
      // The update broadcast is sent only when at least one widget exists, and the return value
      // says whether it was sent.
      if (appWidgetIds.length >= 1) {
        Intent intent = new Intent(c, clazz)
        .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);     
        c.sendBroadcast(intent);
        res = true;
      }
	  } catch (Throwable t) {
	    t.printStackTrace();
	  }
	  return res;
	}
	
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    
    // Crash reporting is registered at most once per instance.
    if (isHockeyInit == false && HOCKEY_APP_ID != null) {
      CrashManager.register(context, HOCKEY_APP_ID, new CrashManagerListener() {
        @Override
        public Boolean onCrashesFound() {
          return true;
        } 
      });
      isHockeyInit = true;
    }
          
    m_context = context;    
    // Removing any pending message before posting a new one 100 ms later collapses a burst of
    // onUpdate calls into a single updateWidgets call with the last ids received.
    m_handler.removeMessages(MSG_UPDATE_DELAYED);
    m_handler.sendMessageDelayed(m_handler.obtainMessage(MSG_UPDATE_DELAYED, 0, 0, appWidgetIds), 100);    
  }	

  /**
   * News item held by widgets. Its two serialized forms have different field sets and orders, so
   * each writer must stay paired with its own reader.
   */
  public static class NewsEntry implements  Serializable, DataFields {
	
    private static final long serialVersionUID = -2784564112408296147L;
    
    public long id;
    public byte section = 0;
    public long rubricId;
    public long date;
    public String title;
    public String preview;
    public String bitmapUrl;
    public Bitmap bitmap;
    public String newsUrl = "";
    
    /**
     * Starts at 1 for the creator; fromContentValues adds one on each reuse and recycle subtracts
     * one.
     */
    int refCount = 1;
    
    /**
     * Java serialization writes neither bitmapUrl nor bitmap, so a deserialized entry has neither,
     * and the field order here must match readObject exactly.
     */
    private void writeObject(java.io.ObjectOutputStream out) throws IOException {
      out.writeLong(id);
      out.writeByte(section);
      out.writeObject(title);
      out.writeObject(preview);
      out.writeLong(rubricId);
      out.writeLong(date);
      out.writeObject(newsUrl);
    }
    
    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
      id = in.readLong(); 
      section = in.readByte();
      title = (String)in.readObject();
      preview = (String)in.readObject();
      rubricId = in.readLong();
      date = in.readLong();
      newsUrl = (String)in.readObject();
    }
    
    
    public static AppWidgetBase.NewsEntry fromJSON(JSONObject in, byte section) throws Exception {
      return AppWidgetBase.NewsEntry.fromValues(
          in.getLong("id"), 
          Html.fromHtml(in.getString("title")).toString(),
          Html.fromHtml(in.getString("textPreview")).toString(),
          in.optString("image"),
          in.optLong("date", 0) * 1000,
          in.getLong("rubric_id"),
          section,
          in.optString("url"));
    }
    
    
    /**
     * Returns null instead of throwing when the stream is short or malformed.
     */
    public static NewsEntry fromDataInput(DataInputStream dis) {
      NewsEntry entry = null;
      try {
        entry = new NewsEntry();
        entry.readFromDataStream(dis);        
      } catch (Throwable t) {
        t.printStackTrace();
        entry = null;
      }
      return entry;
    }
	  
    public static NewsEntry fromValues(long id, 
        String title, String preview, String bitmap, long date, long rubricId, byte section, String newsUrl) {
      NewsEntry e = new NewsEntry();
      e.id = id;
      e.title = title;
      e.preview = preview;
      e.bitmapUrl = bitmap;
      e.date = date;
      e.rubricId = rubricId;
      e.section = section;
      e.newsUrl = newsUrl;
      return e;
    }	  
	  
	  
    /**
     * Unlike writeObject, this form keeps bitmapUrl; readFromDataStream must read the fields in
     * this same order.
     */
    public void saveToDataStream(DataOutputStream dos) throws IOException {
      dos.writeLong(id);
	    dos.writeUTF(title);
      dos.writeUTF(preview);
      dos.writeUTF(bitmapUrl);
      dos.writeLong(date);
      dos.writeLong(rubricId);
      dos.write(section);
      dos.writeUTF(newsUrl);
    }
	  
    public void readFromDataStream(DataInputStream dis) throws IOException {
      id = dis.readLong();
      title = dis.readUTF();
      preview = dis.readUTF();
      bitmapUrl = dis.readUTF();
      date = dis.readLong();
      rubricId = dis.readLong();
      section = dis.readByte();
      newsUrl = dis.readUTF();
    }
	  
	  
    // reuses a cached entry with the same id, taking another reference to it
    public static NewsEntry fromContentValues(ContentValues vals) {
      NewsEntry res = null;
      long id = vals.getAsLong("newsid");
      // Ids below 1 give null and are never cached.
      if (id >= 1) {
        NewsEntry e;
        
        // Scanning from the end finds the most recently added matching entry first.
        for (int i = g_arNewsEntries.size() - 1; i >= 0; i--) {
          e = g_arNewsEntries.get(i);
          if (e.id == id) {
            e.refCount++;
            return e;
          }
        }
  
        e = new NewsEntry();
        e.id = id;
        e.title = vals.getAsString("title");
        e.bitmapUrl = vals.getAsString("image");
        e.preview = vals.getAsString("textPreview");
        e.date = vals.getAsLong("pubdate");
        // Entries built here keep newsUrl at its empty default and section at 0.
        e.rubricId = vals.getAsLong("rubricid");
	      
        g_arNewsEntries.add(e);
	      
        res = e;
      }    
      return res;
    }
	  
  
    // drops a reference; the bitmap is recycled only if no cached entry still uses its url
    public void recycle() {
      refCount--;
      if (refCount == 0) {
        // The entry is removed before the scan so it cannot match its own url; urls match either
        // by reference or by equals.
        g_arNewsEntries.remove(this);
        if (bitmapUrl != null && bitmap != null && !bitmap.isRecycled()) {
          NewsEntry e;
          for (int i = g_arNewsEntries.size() - 1; i >= 0; i--) {
            e = g_arNewsEntries.get(i);
            if (bitmapUrl == e.bitmapUrl || bitmapUrl.equals(e.bitmapUrl)) return;
          }
          Log.d("RECYCLE", title);
          bitmap.recycle();
        }
      }
    }
  }

}
