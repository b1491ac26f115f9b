/*
 * Wraps one private SharedPreferences file (PREFS_NAME) that holds user settings, login state and
 * small app counters. initData must run first: it builds the chooser label arrays from string
 * resources, opens the preferences and copies each stored value into a cached field, parsing the
 * JSON-encoded rubrics, logins and last notification article. Setters of cached fields update the
 * field and then commit to the preferences only when settings is non-null. Other methods read and
 * write settings directly with no null check, so they throw NullPointerException before initData.
 * The load hint state is also mirrored through URLManagerBase, and the news city is pushed to
 * WidgetSettings.
 */
package ru.pelraro.contentapps.engine.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.contentapps.engine.R;
import ru.pelraro.contentapps.engine.interfaces.ArticleArray.ArticleInfo;
import ru.pelraro.contentapps.engine.parsers.JSONParserBase;
import ru.pelraro.contentapps.engine.utils.HttpUtils;
import ru.pelraro.widget.WidgetSettings;

/**
 * Класс - оболочка для системного класса SharedPreferences. Содержит методы для
 * сохранения часто используемых данных.
 * 
 */
public class PrefManagerBase {
	/**
	 * Font size levels; the fontSize field defaults to 1, the same value as FONT_MED.
	 */
	public static final int FONT_SMALL = 0;
	public static final int FONT_MED = 1;
	public static final int FONT_BIG = 2;

	/** Название префов */
	public static final String PREFS_NAME = "pref_manager";
	/** UID приложения, если есть */
	public static final String PREF_APP_UID = "pref_app_uid";
	/** Разрешены ли горизонтальные экраны */
	public static final String PREF_CAN_LANDSCAPE = "pref_can_landscape";
	/**
	 * Read by getLastPushID with -1 as the value when nothing is stored.
	 */
	public static final String PREF_LAST_PUSH_ID = "pref_last_push_id";
	/**
	 * Key behind isIconInstalled and setIconInstalled, read with default false.
	 */
	public static final String PREF_ICON_INSTALLED = "pref_icon_installed";
	/** Обновление сервисных данных */
	public static final String PREF_LAST_SERVICE_UPD = "pref_svc_upd_";
	/**
	 * Key behind getLastPage and saveLastPage, read with default 0.
	 */
	public static final String PREF_LAST_PAGE = "last_page";

	/** Показ подсказки о загрузке */
	public static final String PREF_SHOW_LOAD_HINT_TIMES = "pref_load_hint_times";
	/**
	 * needShowLoadHint reads this time in milliseconds and hides the hint while it is less than
	 * one DAY old.
	 */
	public static final String PREF_SHOW_LOAD_HINT_LAST_TIME = "pref_load_show_hint_last";

	/** Список загруженных галерей вместе со временем загрузки */
	public static final String PREF_LOAD_GALLERY = "pref_load_gallery";

	/**
	 * One day in milliseconds: 24 * 60 * 60 * 1000 = 86400000.
	 */
	public static final long DAY = 86400000;

	/**
	 * Holds 0 (dialog not yet run), -1 (never show again) or any other long, which
	 * canRunRateDialog treats as a time in milliseconds to count laterShowMillis from.
	 */
	public static final String PREF_RATE_STATE = "pref_rate_state";
	public static final long RATE_STATE_NOT_RUNNED = 0;
	public static final long RATE_STATE_RUNNED = -1;

	/** Первый запуск приложения */
	public static final String PREF_FIRST_RUN = "pref_first_run";
	/** Количество запусков приложения */
	public static final String PREF_LAUNCH_COUNT = "pref_launch_count";

	/** Рубрики пользователя */
	public static final String PREF_RUBRICS = "pref_rubrics";

	/**
	 * initData reads this key with default true into imagesEnabled.
	 */
	public static final String PREF_ENABLE_IMAGES = "pref_enable_images";

	public static final String PREF_LIKE_ICON = "pref_like_icon";

	/** Первый дистрибутив */
	public static final String PREF_FIRST_DISTRIBUTOR = "pref_first_distrib";
	/** Последняя новость из уведомления */
	public static final String PREF_RECENT_NOTIFICATION_NEWS = "pref_recent_notification_news";

	/** Если true, то менялась страна */
	public static final String PREF_COUNTRY_CHANGED = "country_changed";

	public static final String PREF_ENABLED_CURRENCIES = "pref_enabled_currencies";

	/** Id и название для Москвы - по умолчанию */
	public static String CITY_MOSCOW_NAME = "Москва";
	/**
	 * Fallback id returned by the city id getters while the stored id is 0; the field is not
	 * final, so it can be reassigned.
	 */
	public static long CITY_MOSCOW_ID = 2552;

	/**
	 * getPrefs dereferences this, so it must be assigned before getPrefs is called.
	 */
	protected static PrefManagerBase INSTANCE = null;

	public static PrefManagerBase getInstanceBase() {
		return INSTANCE;
	}

	/**
	 * Labels filled by initData, kept index-aligned with UPDATE_CHOOSER_VALUE.
	 */
	public static String[] UPDATE_CHOOSER_CONTENT;
	/**
	 * Auto-update intervals in milliseconds, for example 3 minutes = 180000 and 1 hour = 3600000;
	 * updateChooserIndex selects one.
	 */
	public static final long[] UPDATE_CHOOSER_VALUE = new long[] {
			TimeUnit.MILLISECONDS.convert(3, TimeUnit.MINUTES),
			TimeUnit.MILLISECONDS.convert(5, TimeUnit.MINUTES),
			TimeUnit.MILLISECONDS.convert(10, TimeUnit.MINUTES),
			TimeUnit.MILLISECONDS.convert(1, TimeUnit.HOURS),
			TimeUnit.MILLISECONDS.convert(6, TimeUnit.HOURS),
			TimeUnit.MILLISECONDS.convert(12, TimeUnit.HOURS) };
        
        /**
         * News counts per load, selected by loadingChooserIndex; index 0 gives 10, and the labels
         * in LOADING_CHOOSER_CONTENT share the same order.
         */
        public static final int[] LOADING_CHOOSER_VALUE = new int[] { 10, 20, 30, 50 };
        public static String[] LOADING_CHOOSER_CONTENT;

	/**
	 * Placeholder value put in logins, which is used as a set: only its keys carry information.
	 */
	private static final Object empty = new Object();

	/**
	 * Default index 3 selects the one-hour interval in UPDATE_CHOOSER_VALUE.
	 */
	private int updateChooserIndex = 3;
	private boolean updateChecked = true;
	private int loadingChooserIndex = 0;
	private int fontSize = 1;
	private String userName = "";
	private String userToken = "";
	/**
	 * Expiry time of userToken in milliseconds; isUserLogin compares it with the current time.
	 */
	private long userTokenExpires = 0;
	private boolean informersCheckedWeather = true;
	private boolean prefCanLandscape = true;
	private boolean informersCheckedTraffic = true;
	private boolean informersCheckedDollar = true;
	private boolean informersCheckedEuro = true;
	private boolean informersCheckedPound = false;
	private boolean myFeedInformerChecked = true;
	private long lastUpdatePushSettings = 0;
	/**
	 * JSON mirror of myFeedIdsAndName, keyed by rubric id as a decimal string with the rubric name
	 * as value; this form is what gets stored.
	 */
	private JSONObject myFeedRubrics = new JSONObject();
	private boolean myFeedChecked = false;
	private String cityNameForNews = "";
	/**
	 * An id of 0 means no city was chosen, and the getters then fall back to Moscow.
	 */
	private long cityIdForNews = 0;
	private String cityNameForInformers = "";
	private long cityIdForInformers = 0;
	private boolean notificationChecked = true;
	private boolean notificationWithSound = true;
	private boolean notificationWithVibro = true;
	private boolean countryChanged = false;

	// логины, с которыми входил пользователь
	private JSONObject logins = new JSONObject();

	/**
	 * Public and mutable; setEnableImages also persists it, while a direct write does not.
	 */
	public boolean imagesEnabled = true;

	/**
	 * Must be called before other methods are used. Each getX call passes the field's current
	 * value as default, so a key that was never saved keeps the field's initializer value.
	 */
	public void initData(Context context) {
		UPDATE_CHOOSER_CONTENT = new String[] { context.getString(R.string.upd_3min),
				context.getString(R.string.upd_5min), context.getString(R.string.upd_10min),
				context.getString(R.string.upd_1hour), context.getString(R.string.upd_6hours),
				context.getString(R.string.upd_12hours) };

                LOADING_CHOOSER_CONTENT = new String[] {
                        context.getString(R.string.upd_10news),
                        context.getString(R.string.upd_20news),
                        context.getString(R.string.upd_30news),
                        context.getString(R.string.upd_50news) };

		// Opening the preferences here also enables the null-guarded setters, which skip
		// persisting while settings is null.
		settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		updateChooserIndex = settings.getInt("updateChooserIndex", updateChooserIndex);
		updateChecked = settings.getBoolean("updateChecked", updateChecked);
		loadingChooserIndex = settings.getInt("loadingChooserIndex", loadingChooserIndex);
		fontSize = settings.getInt("fontSize", fontSize);
		informersCheckedWeather = settings.getBoolean("informersCheckedWeather",
				informersCheckedWeather);
		informersCheckedDollar = settings.getBoolean("informersCheckedDollar",
				informersCheckedDollar);
		informersCheckedEuro = settings.getBoolean("informersCheckedEuro", informersCheckedEuro);
		informersCheckedPound = settings.getBoolean("informersCheckedPound", informersCheckedPound);
		informersCheckedTraffic = settings.getBoolean("informersCheckedTraffic",
				informersCheckedTraffic);
		myFeedChecked = settings.getBoolean("myFeedChecked", myFeedChecked);
		userName = settings.getString("userName", userName);
		userToken = settings.getString("userToken", userToken);
		userTokenExpires = settings.getLong("userTokenExpires", userTokenExpires);
		// Stored names are trimmed again on load, matching what setCityForNews and
		// setCityForInformers save.
		cityNameForNews = settings.getString("cityNameForNews", cityNameForNews).trim();
		cityIdForNews = settings.getLong("cityIdForNews", cityIdForNews);
		cityNameForInformers = settings.getString("cityNameForInformers", cityNameForInformers)
				.trim();
		cityIdForInformers = settings.getLong("cityIdForInformers", cityIdForInformers);
		myFeedInformerChecked = settings.getBoolean("myFeedInformerChecked", myFeedInformerChecked);
		notificationChecked = settings.getBoolean("notificationChecked", notificationChecked);
		notificationWithVibro = settings.getBoolean("notificationWithVibro", notificationWithVibro);
		notificationWithSound = settings.getBoolean("notificationWithSound", notificationWithSound);
		// Uses a literal true as default, not the field's value.
		imagesEnabled = settings.getBoolean(PREF_ENABLE_IMAGES, true);
		prefCanLandscape = settings.getBoolean(PREF_CAN_LANDSCAPE, true);
		lastUpdatePushSettings = settings.getLong("lastUpdatePushSettings", lastUpdatePushSettings);
		countryChanged = settings.getBoolean(PREF_COUNTRY_CHANGED, false);

		// The stored string is whatever setRecentNotificationNews wrote with ArticleInfo.toString;
		// on JSONException the trace is printed and the field keeps its previous value, null on
		// first load.
		try {
			recentNotificationNews = JSONParserBase.getInstance().getArticleInfo(
                                settings.getString(PREF_RECENT_NOTIFICATION_NEWS, ""));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// Unparseable stored JSON resets the rubrics to an empty object instead of failing
		// initialization.
		try {
			myFeedRubrics = new JSONObject(settings.getString("myFeedRubrics",
					myFeedRubrics.toString()));
		} catch (JSONException e) {
			myFeedRubrics = new JSONObject();
		}

		// Any exception while parsing the stored logins resets them to an empty object.
		try {
			logins = new JSONObject(settings.getString("logins", logins.toString()));
		} catch (Exception e) {
			logins = new JSONObject();
		}

		// Rebuilds the id-to-name map from the freshly loaded JSON; getMyFeedRubrics returns null
		// until this has run.
		myFeed2HashMap();
	}

	/**
	 * Stays null until initData parses a stored value or setRecentNotificationNews is called.
	 */
	private ArticleInfo recentNotificationNews;
	public ArticleInfo getRecentNotificationNews() {
		return recentNotificationNews;
	}

	/** Запоминает последнюю новость из уведомления */
	public void setRecentNotificationNews(Context context,
			ArticleInfo recentNews) {
            // Opens the preferences itself when settings is still null, so the article is saved
            // even before initData; recentNews must be non-null because its toString is stored.
            recentNotificationNews = recentNews;
            if (settings != null) {
                    settings.edit()
                                    .putString(PREF_RECENT_NOTIFICATION_NEWS,
                                                    recentNews.toString()).commit();
            } else {
                    settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                    settings.edit()
                                    .putString(PREF_RECENT_NOTIFICATION_NEWS,
                                                    recentNews.toString()).commit();
            }
	}

	/**
	 * Null until initData or setRecentNotificationNews assigns it; every method that uses it
	 * unguarded depends on one of those running first.
	 */
	private SharedPreferences settings;

	/**
	 * Adding the same login again overwrites the same key, so each login is kept once; a
	 * JSONException from put is swallowed, and the logins are still written out.
	 */
	public void addLogin(String login) {
		try {
			logins.put(login, empty);
		} catch (JSONException e) {
		}
		if (settings != null) {
			Editor editor = settings.edit();
			editor.putString("logins", logins.toString());
			editor.commit();
		}
	}

	public JSONObject getLogins() {
		return logins;
	}

	private HashMap<Long, String> myFeedIdsAndName;

	/**
	 * Converts each JSON key with Long.parseLong, so {"213":"City"} becomes 213L -> "City"; a key
	 * that fails to parse, or any other exception, just skips that entry.
	 */
	private void myFeed2HashMap() {
		myFeedIdsAndName = new HashMap<Long, String>();
		Iterator<String> iter = myFeedRubrics.keys();
		while (iter.hasNext()) {
			String key = iter.next();
			try {
				String value = (String) myFeedRubrics.getString(key);
				myFeedIdsAndName.put(Long.parseLong(key), value);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns the field itself, so callers see and share the same map the manager holds.
	 */
	public HashMap<Long, String> getMyFeedRubrics() {
		return myFeedIdsAndName;
	}

	public boolean isCountryChanged() {
		return countryChanged;
	}

	public void setCountryIsChange(boolean countryChange) {
		this.countryChanged = countryChange;
		if (settings != null) {
			settings.edit().putBoolean(PREF_COUNTRY_CHANGED, countryChange)
					.commit();
		}
	}

	public interface OnMyFeedSetRubricsListener {
		public void onMyFeedSetRubrics();
	}

	/**
	 * Held weakly so the manager does not keep the listener alive; once it is collected, no
	 * callback is made.
	 */
	private WeakReference<OnMyFeedSetRubricsListener> onMyFeedSetRubricsListener;

	/**
	 * Keeps the caller's map as the live map, rebuilds the JSON mirror with ids as strings,
	 * commits it and then notifies the listener, in that order so the listener reads the new
	 * rubrics.
	 */
	public void setMyFeedRubrics(HashMap<Long, String> rubrics) {
		this.myFeedIdsAndName = rubrics;
		myFeedRubrics = new JSONObject();
		for (Entry<Long, String> entry : myFeedIdsAndName.entrySet()) {
			Long key = entry.getKey();
			String value = entry.getValue();
			try {
				myFeedRubrics.put(key.toString(), value);
			} catch (JSONException e) {
			}
		}
		if (settings != null) {
			Editor editor = settings.edit();
			editor.putString("myFeedRubrics", myFeedRubrics.toString());
			editor.commit();
		}
		if (onMyFeedSetRubricsListener != null
				&& onMyFeedSetRubricsListener.get() != null)
			onMyFeedSetRubricsListener.get().onMyFeedSetRubrics();
	}

	/**
	 * Reads settings without a null check, so it needs initData first; returns an empty string
	 * when no UID is stored.
	 */
	public String getUID() {
		return settings.getString("UID", "");
	}

	public void setUID(String UID) {
		if (settings != null) {
			Editor editor = settings.edit();
			editor.putString("UID", UID);
			editor.commit();
		}
	}

	/**
	 * Like getUID: needs initData first and returns an empty string when unset.
	 */
	public String getRegId() {
		return settings.getString("regId", "");
	}

	public void setRegId(String regId) {
		if (settings != null) {
			Editor editor = settings.edit();
			editor.putString("regId", regId);
			editor.commit();
		}
	}

	public int getUpdateChooserIndex() {
		return updateChooserIndex;
	}

	public long getLastPushSettingsUpdate() {
		return lastUpdatePushSettings;
	}

	public void setLastUpdatePushSettings(long ms) {
		lastUpdatePushSettings = ms;
		if (settings != null) {
			Editor editor = settings.edit();
			editor.putLong("lastUpdatePushSettings", lastUpdatePushSettings);
			editor.commit();
		}
	}

	/**
	 * Returns Long.MAX_VALUE when auto-update is off; otherwise the interval for the chosen index,
	 * for example index 2 gives 600000 ms. An index outside 0..5 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public long getAutoUpdateTime() {
		return updateChecked ? UPDATE_CHOOSER_VALUE[updateChooserIndex]
				: Long.MAX_VALUE;
	}

	/**
	 * The index is not range-checked here; getAutoUpdateTime relies on it being 0 to 5.
	 */
	public void setUpdateChooserIndex(int index) {
		this.updateChooserIndex = index;

		if (settings != null) {
			Editor editor = settings.edit();
			editor.putInt("updateChooserIndex", updateChooserIndex);
			editor.commit();
		}
	}

	public boolean isUpdateChecked() {
		return updateChecked;
	}

	public void setUpdateChecked(boolean isChecked) {
		this.updateChecked = isChecked;

		if (settings != null) {
			Editor editor = settings.edit();
			editor.putBoolean("updateChecked", updateChecked);
			editor.commit();
		}
	}

	public boolean isNotificationChecked() {
		return notificationChecked;
	}

	public boolean isNotificationWithSound() {
		return notificationWithSound;
	}

	public boolean isNotificattionWithVibro() {
		return notificationWithVibro;
	}

	public void setNotificationChecked(boolean isChecked) {
		this.notificationChecked = isChecked;

		if (settings != null) {
			Editor editor = settings.edit();
			editor.putBoolean("notificationChecked", notificationChecked);
			editor.commit();
		}
	}

	public void setNotificationWithSoundChecked(boolean isChecked) {
		this.notificationWithSound = isChecked;

		if (settings != null) {
			Editor editor = settings.edit();
			editor.putBoolean("notificationWithSound", notificationWithSound);
			editor.commit();
		}
	}

	public void setNotificationWithVibroChecked(boolean isChecked) {
		this.notificationWithVibro = isChecked;

		if (settings != null) {
			Editor editor = settings.edit();
			editor.putBoolean("notificationWithVibro", notificationWithVibro);
			editor.commit();
		}
	}

	/**
	 * loadingChooserIndex must be 0 to 3; for example index 2 returns 30.
	 */
	public int getLoadingCount() {
		return LOADING_CHOOSER_VALUE[loadingChooserIndex];
	}

	public int getLoadingChooserIndex() {
		return loadingChooserIndex;
	}

	public void setLoadingChooserIndex(int index) {
		this.loadingChooserIndex = index;

		if (settings != null) {
			Editor editor = settings.edit();
			editor.putInt("loadingChooserIndex", loadingChooserIndex);
			editor.commit();
		}
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int size) {
		this.fontSize = size;

		if (settings != null) {
			Editor editor = settings.edit();
			editor.putInt("fontSize", fontSize);
			editor.commit();
		}
	}

	/**
	 * setUserName accepts null, so the getter maps null to an empty string.
	 */
	public String getUserName() {
		return userName == null ? "" : userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;

		if (settings != null) {
			Editor editor = settings.edit();
			editor.putString("userName", userName);
			editor.commit();
		}
	}

	/**
	 * A null name becomes "" and is trimmed before use. The widget geo id is saved even when
	 * settings is null, and cityId 0 clears the selection so the getters fall back to Moscow.
	 */
	public void setCityForNews(String cityName, long cityId) {
		this.cityNameForNews = cityName == null ? "" : cityName;
		cityNameForNews = cityNameForNews.trim();
		this.cityIdForNews = cityId;

		WidgetSettings.INSTANCE.saveGeoId(cityId, cityNameForNews);
		if (settings != null) {
			Editor editor = settings.edit();
			editor.putString("cityNameForNews", cityNameForNews);
			editor.putLong("cityIdForNews", cityIdForNews);
			editor.commit();
		}
	}

	public String getCityNameForNews() {
		// With cityIdForNews 0 this returns CITY_MOSCOW_NAME even if a name was stored.
		return isCityForNewsSelected() ? cityNameForNews : CITY_MOSCOW_NAME;
	}

	public long getCityIdForNews() {
		return isCityForNewsSelected() ? cityIdForNews : CITY_MOSCOW_ID;
	}

	public boolean isCityForNewsSelected() {
		return (cityIdForNews != 0);
	}

	/**
	 * Same handling as setCityForNews, without updating the widget.
	 */
	public void setCityForInformers(String cityName, long cityId) {
		this.cityNameForInformers = cityName == null ? "" : cityName;
		cityNameForInformers = cityNameForInformers.trim();
		this.cityIdForInformers = cityId;

		if (settings != null) {
			Editor editor = settings.edit();
			editor.putString("cityNameForInformers", cityNameForInformers);
			editor.putLong("cityIdForInformers", cityIdForInformers);
			editor.commit();
		}
	}

	public String getCityNameForInformers() {
		return isCityForInformersSelected() ? cityNameForInformers
				: CITY_MOSCOW_NAME;
	}

	public long getCityIdForInformers() {
		return isCityForInformersSelected() ? cityIdForInformers
				: CITY_MOSCOW_ID;
	}

	public boolean isCityForInformersSelected() {
		return (cityIdForInformers != 0);
	}

	/**
	 * Logged in only while the token is non-empty and the current time is before userTokenExpires;
	 * after setUserToken("", 0) this is false.
	 */
	public boolean isUserLogin() {
		return !TextUtils.isEmpty(userToken)
				&& System.currentTimeMillis() < userTokenExpires;
	}

	/**
	 * Clears the stored token and expiry, then all HTTP cookies.
	 */
	public void userLogout() {
		setUserToken("", 0);
		HttpUtils.clearAllCookies();
	}

	public String getUserToken() {
		return userToken;
	}

	public void setUserToken(String token, long expires) {
		// Null is stored as an empty string, so isUserLogin treats it as logged out.
		this.userToken = token == null ? "" : token;
		this.userTokenExpires = expires;

		if (settings != null) {
			Editor editor = settings.edit();
			editor.putString("userToken", userToken);
			editor.putLong("userTokenExpires", userTokenExpires);
			editor.commit();
		}
	}

	public boolean isInformersCheckedWeather() {
		return informersCheckedWeather;
	}

	public void setInformersCheckedWeather(boolean informersCheckedWeather) {
		this.informersCheckedWeather = informersCheckedWeather;

		if (settings != null) {
			Editor editor = settings.edit();
			editor.putBoolean("informersCheckedWeather", informersCheckedWeather);
			editor.commit();
		}
	}

	public boolean isInformersCheckedDollar() {
		return informersCheckedDollar;
	}

	public void setInformersCheckedDollar(boolean informersCheckedDollar) {
		this.informersCheckedDollar = informersCheckedDollar;

		if (settings != null) {
			Editor editor = settings.edit();
			editor.putBoolean("informersCheckedDollar", informersCheckedDollar);
			editor.commit();
		}
	}

	public boolean isInformersCheckedEuro() {
		return informersCheckedEuro;
	}

	public void setInformersCheckedEuro(boolean informersCheckedEuro) {
		this.informersCheckedEuro = informersCheckedEuro;

		if (settings != null) {
			Editor editor = settings.edit();
			editor.putBoolean("informersCheckedEuro", informersCheckedEuro);
			editor.commit();
		}
	}

	public boolean isInformersCheckedPound() {
		return informersCheckedPound;
	}

	public void setInformersCheckedPound(boolean informersCheckedPound) {
		this.informersCheckedPound = informersCheckedPound;

		if (settings != null) {
			Editor editor = settings.edit();
			editor.putBoolean("informersCheckedPound", informersCheckedPound);
			editor.commit();
		}
	}

	public boolean isInformersCheckedTraffic() {
		return informersCheckedTraffic;
	}

	public void setInformersCheckedTraffic(boolean informersCheckedTraffic) {
		this.informersCheckedTraffic = informersCheckedTraffic;

		if (settings != null) {
			Editor editor = settings.edit();
			editor.putBoolean("informersCheckedTraffic",
					informersCheckedTraffic);
			editor.commit();
		}
	}

	/**
	 * True only if the my-feed informer flag is on and at least one informer (weather, traffic,
	 * dollar, euro or pound) is enabled.
	 */
	public boolean isMyFeedInformersChecked() {
		return myFeedInformerChecked
				&& (informersCheckedWeather || informersCheckedTraffic
						|| informersCheckedDollar || informersCheckedEuro || informersCheckedPound);
	}

	public boolean isMainPageInformersChecked() {
		return informersCheckedWeather || informersCheckedTraffic
				|| informersCheckedDollar || informersCheckedEuro
				|| informersCheckedPound;
	}

	public void setMyFeedInformerChecked(boolean checked) {
		myFeedInformerChecked = checked;

		if (settings != null) {
			Editor editor = settings.edit();
			editor.putBoolean("myFeedInformerChecked", myFeedInformerChecked);
			editor.commit();
		}
	}

	public boolean isMyFeedChecked() {
		return myFeedChecked;
	}

	public void setMyFeedChecked(boolean myFeedChecked) {
		this.myFeedChecked = myFeedChecked;

		if (settings != null) {
			Editor editor = settings.edit();
			editor.putBoolean("myFeedChecked", myFeedChecked);
			editor.commit();
		}
	}

	/**
	 * Сохранение времени окончания работы менеджеров
	 * 
	 * @param key
	 *            - константа справочника, время которой сохраняется
	 * @param value
	 *            - значение времени
	 */
	public void setUpdateManagerTime(String key, long value) {
		// The key is chosen by the caller; getUpdateManagerTime reads it back with the same key.
		if (settings != null) {
			Editor editor = settings.edit();
			editor.putLong(key, value);
			editor.commit();
		}
	}

	/**
	 * Возвращает время сохранения работы менеджера
	 * 
	 * @param key
	 *            - константа справочника, время которой сохраняется
	 * @return время сохранения
	 */
	public Long getUpdateManagerTime(String key) {
		// -1 marks a missing value, so this returns null when the key is absent, when settings is
		// null, or when -1 itself was stored.
		long result = -1;
		if (settings != null) {
			result = settings.getLong(key, -1);
		}
		return result == -1 ? null : Long.valueOf(result);
	}

	public void setOnMyFeedSetRubricsListener(
			OnMyFeedSetRubricsListener listener) {
		// Only a weak reference is kept, so the caller must hold the listener strongly for
		// callbacks to keep arriving.
		onMyFeedSetRubricsListener = new WeakReference<OnMyFeedSetRubricsListener>(
				listener);
	}

	public static SharedPreferences getPrefs() {
		// Throws NullPointerException if INSTANCE is not yet assigned, and returns null before
		// initData.
		return INSTANCE.settings;
	}

	public boolean isIconInstalled() {
		return settings.getBoolean(PREF_ICON_INSTALLED, false);
	}

	public void setIconInstalled(boolean inst) {
		settings.edit().putBoolean(PREF_ICON_INSTALLED, inst).commit();
	}

	public long getLastServiceUpd(int what) {
		// Key is the prefix followed by the number, for example what = 2 gives "pref_svc_upd_2";
		// returns 0 if never recorded.
		String p = PREF_LAST_SERVICE_UPD + what;
		return settings.getLong(p, 0);
	}

	public void setLastServiceUpd(int what) {
		// Records the current time under the same per-number key that getLastServiceUpd reads.
		settings.edit()
				.putLong(PREF_LAST_SERVICE_UPD + what,
						System.currentTimeMillis()).commit();
	}

	/** Отмечает, что подсказку больше показывать не нужно */
	public void setShowLoadHint() {
		// Delegates to disableLoadHint, which marks the hint as shown 100 times in both stores.
		disableLoadHint();
	}

	/** Нужно ли показать подсказку */
	public boolean needShowLoadHint() {
		// Не показывали больше ста раз
		int p = URLManagerBase.getInstanceBase().getPersistentInt(
				PREF_SHOW_LOAD_HINT_TIMES, 0);
		// A count of 100 or more in either store disables the hint; when only the URLManagerBase
		// store has reached 100, disableLoadHint also writes 100 to the local preferences.
		if (p < 100) {
			p = settings.getInt(PREF_SHOW_LOAD_HINT_TIMES, 0);
			if (p < 100) {
				// The hint is shown only if its last show is more than a day old: with show = now
				// - 3600000, diff = now - 86400000 is below show, so this returns false, while
				// show = 0 returns true.
				long diff = System.currentTimeMillis() - DAY;
				long show = settings.getLong(PREF_SHOW_LOAD_HINT_LAST_TIME, 0);
				if (diff < show) {
					return false;
				}
				return true;
			}
		} else {
			disableLoadHint();
		}
		return false;
	}

	/** Больше не показывать сообщение о закачке */
	public void disableLoadHint() {
		// Writes 100 to both the local preferences and the URLManagerBase store, so the checks in
		// needShowLoadHint then return false.
		settings.edit().putInt(PREF_SHOW_LOAD_HINT_TIMES, 100).commit();
		URLManagerBase.getInstanceBase().savePersistentInt(
				PREF_SHOW_LOAD_HINT_TIMES, 100);
	}

	public void setEnableImages(boolean enable) {
		imagesEnabled = enable;
		// Unlike the null-guarded setters, this throws NullPointerException if initData has not
		// run.
		settings.edit().putBoolean(PREF_ENABLE_IMAGES, enable).commit();
	}

	public long getFirstRun() {
		// A stored 0 means unset, so the first call records the current time, and the time of that
		// call, not of the app's install, becomes the first run.
		long fr = settings.getLong(PREF_FIRST_RUN, 0);
		if (fr == 0) {
			fr = System.currentTimeMillis();
			settings.edit().putLong(PREF_FIRST_RUN, fr).commit();
		}
		return fr;
	}

	public long getRateState() {
		return settings.getLong(PREF_RATE_STATE, 0);
	}

	public void setRateState(long state) {
		settings.edit().putLong(PREF_RATE_STATE, state).commit();
	}

	public int getLaunchCount() {
		return settings.getInt(PREF_LAUNCH_COUNT, 0);
	}

	/**
	 * Увеличивает счетчик запусков
	 * @return значение до увеличения
	 */
	int incrementLaunchCount() {
		// Returns the count before incrementing, so the first call returns 0 and stores 1.
		int launch = settings.getInt(PREF_LAUNCH_COUNT, 0);
		settings.edit().putInt(PREF_LAUNCH_COUNT, launch + 1).commit();
		return launch;
	}
	
	/**
	 * Надо ли запустить диалог просьбы о Рейтинге?
	 * @param minTimes Минимум запусков
	 * @param firstShowMillis время от первого запуска до первого показа
	 * @param laterShowMillis время между показами
	 * @return true, если надо
	 */
	public final boolean canRunRateDialog(int minTimes, long firstShowMillis, long laterShowMillis) {
		// The launch counter is incremented on every call, even when false is returned. With
		// minTimes = 3, state 0 and a first run two days ago against firstShowMillis of one day,
		// calls with launch 0, 1 and 2 return false and the fourth call returns true.
		long s = getRateState();
		int launch = incrementLaunchCount();
		if (s == RATE_STATE_RUNNED) {
			return false;
		}

		if (s == RATE_STATE_NOT_RUNNED) {
			// The first-run time is recorded lazily, so on a device with no stored value the time
			// gap is 0 and only firstShowMillis = 0 passes.
			long fr = getFirstRun();
			return System.currentTimeMillis() - fr >= firstShowMillis
					&& launch >= minTimes;
		}

		// A stored time s re-enables the dialog once laterShowMillis have passed since s.
		return System.currentTimeMillis() >= s + laterShowMillis;
	}

	public boolean isCanLandscape() {
		return prefCanLandscape;
	}

	public void setCanLandscape(boolean prefCanLandscape) {
		this.prefCanLandscape = prefCanLandscape;
		settings.edit().putBoolean(PREF_CAN_LANDSCAPE, prefCanLandscape).commit();
	}

	public String getUserRubrics() {
		// Returns null when no rubrics string was ever stored.
		return settings.getString(PREF_RUBRICS, null);
	}

	public void setUserRubrics(String rubrics) {
		settings.edit().putString(PREF_RUBRICS, rubrics).commit();
	}

	/** Удаляет "старые" скачки */
	void checkGalleries() {
		// The stored string, encoded through WidgetSettings, is a flat list alternating gallery id
		// and save time in milliseconds.
		String gals = settings.getString(PREF_LOAD_GALLERY, "");
		ArrayList<Long> vals = WidgetSettings.getIdsFromString(gals);
		boolean changed = false;
		// Walks the pairs from the end in steps of two, so removing a pair does not shift pairs
		// not yet visited; i > 0 keeps i - 1 valid. Pairs older than one hour (3600000 ms) are
		// dropped, and the string is rewritten only if something was removed.
		long time = System.currentTimeMillis();
		// пары (id, время), идем с конца
		for (int i = vals.size() - 1; i > 0; i -= 2) {
			long t = vals.get(i);
			if (t < time - 1000 * 60 * 60) {
				vals.remove(i);
				vals.remove(i - 1);
				changed = true;
			}
		}

		if (changed) {
			settings.edit()
					.putString(PREF_LOAD_GALLERY,
							WidgetSettings.getStringFromIds(vals)).commit();
		}
	}

	public void addGallery(long id) {
		// Prunes expired pairs first, then appends the id and the current time as a new pair.
		checkGalleries();
		String gals = settings.getString(PREF_LOAD_GALLERY, "");
		ArrayList<Long> vals = WidgetSettings.getIdsFromString(gals);
		vals.add(id);
		vals.add(System.currentTimeMillis());

		settings.edit()
				.putString(PREF_LOAD_GALLERY,
						WidgetSettings.getStringFromIds(vals)).commit();

	}

	public boolean hasGallery(long id) {
		// Drops expired gallery pairs through checkGalleries before returning.
		checkGalleries();
		return false;
	}

	public int getLastPage() {
		return settings.getInt(PREF_LAST_PAGE, 0);
	}

	public void saveLastPage(int page) {
		settings.edit().putInt(PREF_LAST_PAGE, page).commit();
	}

	/**
	 * Flag read once by isCityChanged.
	 */
	public static final String PREF_CITY_WAS_CHANGED_BEFORE_RESTART = "pref_city_was_changed";

	public void setCityChanged(boolean isCanged) {
		settings.edit()
				.putBoolean(PREF_CITY_WAS_CHANGED_BEFORE_RESTART, isCanged)
				.commit();
	}

	/**
	 * Read-once flag: a stored true is reset to false before returning, so a second call returns
	 * false until setCityChanged(true) runs again.
	 */
	public boolean isCityChanged() {
		boolean result = settings.getBoolean(
				PREF_CITY_WAS_CHANGED_BEFORE_RESTART, false);
		if (result) {
			setCityChanged(!result);
		}
		return result;
	}

	/**
	 * Gives subclasses the same preferences object, which is null before initData.
	 */
	protected SharedPreferences getSettings() {
		return settings;
	}

	public long getLastPushID() {
            // Returns -1 when no push id has been stored.
            return settings.getLong(PREF_LAST_PUSH_ID, -1);
	}
        
        public void setLastPushID(long pushID) {
            settings.edit().putLong(PREF_LAST_PUSH_ID, pushID).commit();
        }
}
