/*
 * Keeps the widget's news list in one process-wide instance and loads news, rubrics and images in
 * background operations, reporting each outcome through an OnDataLoad listener. create builds the
 * instance, and init restores saved news through WidgetSettings, then either redraws the widgets
 * and schedules a refresh or starts one at once. The main-page load fetches JSON, parses it into
 * m_arNews tagged with section codes 1, 2 and 3, saves it, prunes the image directory and
 * reschedules the next refresh. The getters then choose which entries a widget shows. m_arNews is
 * shared state that every getter iterates, so it must be set by a restore or a load before they
 * run.
 */
package ru.pelraro.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.util.Xml;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.contentapps.engine.constants.DataFields;
import ru.pelraro.mailnews.St;
import ru.pelraro.webimage.ImageDownloader;
import ru.pelraro.webimage.MemorySafeImageCache;
import ru.pelraro.webimage.WebUtils;

public class AppWidgetData implements DataFields {
	/**
	 * Receives the LOAD_* code, whether the result was non-null, and the result itself: a
	 * JSONObject for main news, a list of RubricEntry for rubrics, or a LoadImage for an image.
	 */
	public static interface OnDataLoad {
		void onDataLoad(int what, boolean result, Object result2);
	}
	/**
	 * Filled either from the JSON keys id, name and parent_id or from a binary stream, where read
	 * and write must keep the same order: id, name, parentId. visible is not serialized.
	 */
	public static class RubricEntry{
		public RubricEntry(){};
		public RubricEntry(String name, long id, long parentId) {
			this.name = name;
			this.id = id;
			this.parentId = parentId;
		}
		public String name;
		public long id;
		public long parentId;
		public boolean visible=false;
		public void read(JSONObject obj) throws JSONException{
			id = obj.getLong("id");
			name = obj.getString("name");
			parentId = obj.getLong("parent_id");
		}
		public void read(DataInputStream dis) throws IOException{
			id = dis.readLong();
			name = dis.readUTF();
			parentId = dis.readLong();
		}
		public void write(DataOutputStream dos) throws IOException{
			dos.writeLong(id);
			dos.writeUTF(name);
			dos.writeLong(parentId);
		}
	}			
	
	/**
	 * Result of LOAD_IMAGE. url is always set, and bmp stays null when the file could not be
	 * downloaded or decoded.
	 */
	public static class LoadImage{
	    public Bitmap bmp;
	    public String url;
	}
	
	public static AppWidgetData INSTANCE;
	public static final int LOAD_MAIN_NEWS = 1;
	public static final int LOAD_IMAGE = 2;
	public static final int LOAD_RUBRICS = 3;
	
	Context m_c;
	SharedPreferences m_prefs;
	ArrayList<AppWidgetBase.NewsEntry> m_arNews;
	MemorySafeImageCache m_cache;
	float m_density;
	int m_imageSize;
	
	String weatherText;
	String weatherBitmap;
	
	/**
	 * Time in milliseconds of the last successful main-page load. While it is 0, the first
	 * checkUpdate always triggers a refresh.
	 */
	long m_lastUpdate=0;

	
	public AppWidgetData() {
		
	}
	
	public static void create(Context c) {
		INSTANCE = new AppWidgetData();
		INSTANCE.init(c);
		
	}

	void init(Context c) {
		m_c = c;
		if (WidgetSettings.INSTANCE == null) {
			WidgetSettings.init(c);
		}

		m_cache = new MemorySafeImageCache(c.getCacheDir() + "/imageCache", WidgetSettings.EXTERNAL_DIR);
		m_density = c.getResources().getDisplayMetrics().density;
		// Target decode size is 60 density-independent units in pixels. For example, density 2.0
		// gives 120.
		m_imageSize= (int)(60*m_density);
		
		//default - загрузим предыдущий раз загрузки
		if (WidgetSettings.INSTANCE.loadNews(this) && WidgetSettings.INSTANCE.isSetGeoId()) {
			WidgetSettings.updateWidgets(c);
			UpdateReceiver.registerRefresh(c, 3600000L);
		}
		else {
			WidgetSettings.refreshWidgets(c);
		}
	}
	
	

	/**
	 * Получить продвинутые(promouted) новости
	 */
	Vector<AppWidgetBase.NewsEntry> getPromoutedNews() {
		Vector<AppWidgetBase.NewsEntry> ar = new Vector<AppWidgetBase.NewsEntry>();
		for (AppWidgetBase.NewsEntry e : m_arNews) {
			// Section 1 is given to entries from the "promouted" array, and section 2 to entries
			// from "hot_news".
			if (e.section == 1) {
				ar.add(e);
			}
		}

		return ar;
	}

	Vector<AppWidgetBase.NewsEntry> getHotNews() {
		Vector<AppWidgetBase.NewsEntry> ar = new Vector<AppWidgetBase.NewsEntry>();
		for (AppWidgetBase.NewsEntry e : m_arNews) {
			if (e.section == 2) {
				ar.add(e);
			}
		}

		return ar;
	}

	/**
	 * With byUser, the method keeps entries whose rubricId is among the ids in widgetRubricsList,
	 * or every entry when that list is "-". Without it, cat tracks the previous rubricId, so only
	 * the first entry of each run with the same rubric is kept. For example, rubrics a, a, b yield
	 * the first a and then b.
	 */
	Vector<AppWidgetBase.NewsEntry> getCategoriesNews(boolean byUser) {

		//widgetRubricsList специально для того чтобы если "-", то новости из всех рубрик были
		boolean allEnabled = "-".equals(WidgetSettings.INSTANCE.widgetRubricsList);
		ArrayList<Long> rub=null;

		if (byUser) {
			rub = WidgetSettings.getIdsFromString(WidgetSettings.INSTANCE.widgetRubricsList);
		}

		Vector<AppWidgetBase.NewsEntry> ar = new Vector<AppWidgetBase.NewsEntry>();
		long cat = -1;
		for (AppWidgetBase.NewsEntry e : m_arNews) {
			// && binds tighter than ||, so this reads as (byUser && ...) || (!byUser && cat !=
			// e.rubricId).
			if (byUser && (allEnabled || WidgetSettings.hasLongValue(e.rubricId, rub)) || !byUser && cat != e.rubricId) {
				ar.add(e);
				cat = e.rubricId;
			}
		}

		return ar;
	}

	public Vector<AppWidgetBase.NewsEntry> getWidgetNews() {
		Vector<AppWidgetBase.NewsEntry> ar;

		if (WidgetSettings.INSTANCE.widgetRubrics) {
			ar = getCategoriesNews(true);
		} else {
			// Without user rubrics, the method falls back in order from promoted to hot to one
			// entry per category, moving on whenever the previous list is empty.
			ar = getPromoutedNews();

			if ((ar == null) || (ar.size() < 1)) {
				ar = getHotNews();
			}

			if ((ar == null) || (ar.size() < 1)) {
				ar = getCategoriesNews(false);
			}
		}

		return ar;
	}

	public void loadImage(String url, OnDataLoad listener) {
		loadData(LOAD_IMAGE, url, listener);
	}

	/**
	 * удаляет из кэша картинки, не нужные текущим новостям
	 */
	public void clearCache() {
		try {

			File dir = new File(WidgetSettings.EXTERNAL_DIR);
			// If the directory is missing, listFiles gives null and the loop throws. The catch
			// below then ends the method without deleting anything.
			File []imgs = dir.listFiles();

			for(File f : imgs) {

				// Files ending in .bin are never deleted here. Every other file is kept only if
				// its decoded name equals some current entry's bitmapUrl.
				if (f!=null && !f.isDirectory() && !f.getName().endsWith(".bin")) {
					String url = getUrlFromFileName(f.getName());

					if (url!=null) {
						boolean exist=false;
						for (AppWidgetBase.NewsEntry e : m_arNews) {
							if (url.equals(e.bitmapUrl)) {
								exist = true;
								break;
							}
						}
						
						if (!exist) {
							f.delete();
						}
					}


				}				
			}
			
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * загружаем новости
	 */
	public void loadMainNews(OnDataLoad listener) {
		loadData(LOAD_MAIN_NEWS, null, listener);
	}
	
	public void loadRubrics(OnDataLoad listener) {
		loadData(LOAD_RUBRICS, null, listener);
	}
	
	/**
	 * which selects the branch, and param is used only by LOAD_IMAGE as the URL. Each branch
	 * stores its outcome in obs.m_param1, and the observer reports success as result != null.
	 */
	private void loadData(final int which, final Object param, final OnDataLoad listener) {
		// прогресс не показываем
		St.UniObserver obs = new St.UniObserver() {
			@Override
			public int OnObserver(Object result, Object extra) {

				if (listener != null) {
					listener.onDataLoad(which, result != null, result);
				}
				return 0;
			}
		};

		St.SyncAsycOper op = new St.SyncAsycOper(obs) {
			@Override
			public void makeOper(St.UniObserver obs) {
				
				
				try {
					switch (which) {

					case LOAD_MAIN_NEWS:
					{
						try {
							// Without a geo id, the code first tries to resolve one from the
							// device location, so the check below may now pass and add geo_id to
							// the URL.
							if (!WidgetSettings.INSTANCE.isSetGeoId()) {
								loadLocation(m_c);
							}
							
							String url = System.getProperty("news.host", "http://news.example") + "/news/v1/getMainPage";
							
							if (WidgetSettings.INSTANCE.isSetGeoId()) {
								url += "?geo_id=" + WidgetSettings.INSTANCE.geoId;
							}
							String content = WebUtils.getUrlContent(url);
							JSONObject obj = new JSONObject(content);
							processMainPageJSON(obj);
							
							// These steps run only after a successful parse. clearCache comes
							// after m_arNews is replaced, so images for the new entries are kept.
							m_lastUpdate = System.currentTimeMillis();
							WidgetSettings.INSTANCE.saveNews(INSTANCE);
							clearCache();
							obs.m_param1 = obj;
							UpdateReceiver.registerRefresh(m_c, 3600000L);
							WidgetSettings.updateWidgets(m_c);
						}
						catch (Throwable e) {
							// при ошибке повторим попытку раньше
							UpdateReceiver.registerRefresh(m_c, 300000L);
						}
					}
					break;
					
					
					case LOAD_RUBRICS:
					{
						// A rubric list already held by WidgetSettings is reused. The network is
						// queried only when it returns null.
						ArrayList<RubricEntry> ar = WidgetSettings.INSTANCE.getRubrics();
						
						if (ar == null) {
							String url = System.getProperty("news.host", "http://news.example") + "/news/v1/getRubrics";
							String content = WebUtils.getUrlContent(url);
	
							ar = new ArrayList<RubricEntry>();
							
							JSONArray ja = new JSONObject(content).getJSONArray("result");
							
							for (int i=0,sz=ja.length();i<sz;i++) {
								RubricEntry e = new RubricEntry();
								e.read(ja.getJSONObject(i));
								ar.add(e);
							}
						}
						
						obs.m_param1 = ar;
							
					}
					break;	
					case LOAD_IMAGE:
					{

						String url = (String)param;
						
						LoadImage li = new LoadImage();
						li.url= url;
						// The result is set before downloading, so a failed download still yields
						// a LoadImage, with bmp left null.
						obs.m_param1 = li;
						
						File f = new File(getImagePath(url));
						
						
						// An image is downloaded only when it is not already on disk, and the file
						// is registered with the cache only after a successful save.
						if (!f.exists()) {
							if (WebUtils.saveUrlToFile(url, f.getAbsolutePath())) {
								m_cache.selectCache().putCacheFile(f.getAbsolutePath());
							}
						}
						
						if (f.exists()) {
							Bitmap b = ImageDownloader.decodeSampledBitmapFromFile(f.getAbsolutePath(), m_imageSize, m_imageSize);
							li.bmp = b;
						}
							
					}
					break;
						

					}

				}
				catch (Throwable e) {
					e.printStackTrace();
				}

			}
		};

		op.execute();
		
	}
	
	public static String getUrlFromFileName(String fn) {
		String s=null;
		
		try{
			// Cache file names are URL-encoded URLs, and decoding as UTF-8 turns them back into
			// URLs. Any failure returns null, and clearCache then keeps that file.
			s = URLDecoder.decode(fn, Xml.Encoding.UTF_8.name());
		}
		catch (Throwable e) {
		}
		
		return s;
	}

	public String getImagePath(String url) {
		return m_cache.selectCache().getCachePath(url);
	}
	
	/**
	 * The arrays promouted, hot_news and categories_main are all required, and a missing one
	 * throws. m_arNews is assigned only at the end, so a failed parse leaves the previous list in
	 * place. Category entries get section 3 and take their rubricId from the category's id.
	 */
	void processMainPageJSON(JSONObject in) throws Exception {
		JSONArray content = in.getJSONArray("promouted");
		int count = content.length();
		ArrayList<AppWidgetBase.NewsEntry> ar = new ArrayList<AppWidgetBase.NewsEntry>();
		int i;

		for (i = 0; i < count; i++) {
			AppWidgetBase.NewsEntry e = AppWidgetBase.NewsEntry.fromJSON(content.getJSONObject(i),(byte)1);
			ar.add(e);
		}

		content = in.getJSONArray("hot_news");
		count = content.length();

		for (i = 0; i < count; i++) {
			AppWidgetBase.NewsEntry e = AppWidgetBase.NewsEntry.fromJSON(content.getJSONObject(i),(byte)2);
			ar.add(e);
		}

		JSONArray contentCategories = in.getJSONArray("categories_main");
		int countCategories = contentCategories.length();
		JSONObject category;

		for (int j = 0; j < countCategories; j++) {
			category = contentCategories.getJSONObject(j);

			long rid = category.getLong("id");

			content = category.getJSONArray("result");
			count = content.length();

			for (i = 0; i < count; i++) {
				AppWidgetBase.NewsEntry e = AppWidgetBase.NewsEntry.fromJSON(content.getJSONObject(i),(byte)3);
				e.rubricId = rid;
				ar.add(e);
			}
		}

		// парсим информер
		JSONObject obj = in.optJSONObject("informer");
		// The informer is optional. A degree of "5" becomes the text "5°C".
		if (obj!=null) {
			obj = obj.optJSONObject("weather");
			if (obj != null) {
				weatherBitmap = obj.getString("image");
				weatherText = obj.getString("degree")+"°C";
			}
		}
		
		m_arNews = ar;
	}

	
	 /**
	  * The first pass reads only the dimensions. The sample size comes from the height ratio and
	  * is recomputed from the width ratio if the width is still too large. For example, a 600x400
	  * image with a 120x120 target gives round(400/120)=3, then 600/3=200 exceeds 120, so the size
	  * becomes round(600/120)=5.
	  */
	 public static Bitmap decodeSampledBitmapFromFile(String path,
            int reqWidth, int reqHeight) {

    // First decode with inJustDecodeBounds=true to check dimensions
    final BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, options);

    final int height = options.outHeight;
    final int width = options.outWidth;
    
    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    
    int inSampleSize = 1;

    if (height > reqHeight) {
            inSampleSize = Math.round((float)height / (float)reqHeight);
    }
    int expectedWidth = width / inSampleSize;

    if (expectedWidth > reqWidth) {
            inSampleSize = Math.round((float)width / (float)reqWidth);
    }


    options.inSampleSize = inSampleSize;

    // Decode bitmap with inSampleSize set
    options.inJustDecodeBounds = false;
    return BitmapFactory.decodeFile(path, options);
	}

	 

	 public static Location getLastKnownLocation(Context c) {
			LocationManager locationManager = (LocationManager) c
					.getSystemService(Context.LOCATION_SERVICE);
			
			 List<String> matchingProviders = locationManager.getAllProviders();

			 // The first non-null last-known fix from any provider wins. Exceptions from a
			 // provider are printed and that provider is skipped. The method returns null when no
			 // provider has a fix.
			 for (String provider: matchingProviders) {

				 Location lastKnownLocation;
				
				 try {
					 lastKnownLocation = locationManager .getLastKnownLocation(provider);
					 if (lastKnownLocation != null) {
						 return lastKnownLocation;
					 }								
				 } catch (Throwable e) {
						e.printStackTrace();
				 }
			 }
			 
			 return null;
		}

	 /**
	  * с помощью этого определяем необходимость обновления новостей, если период прошел то обновляем
	  */
	public void checkUpdate(Context c) {
		 // A refresh is requested only when at least 180000 ms (3 minutes) have passed since the
		 // last successful load.
		 if (System.currentTimeMillis()-m_lastUpdate>=180000L) {
			 WidgetSettings.refreshWidgets(c);
		 }
		
	}


	/**
	 * Sends the longitude and latitude to the server, and saves the geo id and name only when
	 * there is no "error" key and the result is non-empty. Returns whether they were saved.
	 * Network and JSON errors propagate, and the main-news load turns them into a 5-minute retry.
	 */
	public static boolean loadLocation(Context c) throws Exception{
		boolean loaded = false;
		
		Location l = getLastKnownLocation(c);
		
		if (l!=null) {
			String url = System.getProperty("news.host", "http://news.example") + "/news/v1/getMyCity?lon="+l.getLongitude()+"&lat="+l.getLatitude();
			
			String content = WebUtils.getUrlContent(url);
			JSONObject input = new JSONObject(content);
			
			if (!input.has("error")) {
				JSONObject json = input.getJSONObject("result");
				if (json.length()!=0) {
			        	long id = json.getLong("id");
			        	String name = json.getString("name");
						WidgetSettings.INSTANCE.saveGeoId(id, name);
						loaded =true;
				}
			}
		}
		
		return loaded;
		
	}


	/**
	 * Linear search over the current list, returning null when no entry has that id.
	 */
	public AppWidgetBase.NewsEntry getNewsEntryById(long id) {
		for (AppWidgetBase.NewsEntry e: m_arNews) {
			if (e.id==id)
				return e;
		}
		return null;
	}
	
	
		
	
}
