/*
 * Sets up the shared URL manager for the sport app and exposes its server endpoints as strings.
 * initInstance passes the host, external directory and base path suffix through an anonymous
 * constants object, then calls init; getInstance casts the shared base field back to this class.
 * Each endpoint is BASE_URL plus a method name.
 */
package ru.vellavio.mailsport.utils;

import android.content.Context;

import ru.pelraro.contentapps.engine.managers.URLManagerBase;

public class URLManager extends URLManagerBase {
	public static void initInstance(Context context) {
		INSTANCE = new URLManager(new URLManagerConstants() {
			
			@Override
			public String getHOST_URL() {
				// The host can be replaced through the sport.host system property; without it the
				// built-in default is used.
				return System.getProperty("sport.host", "http://mobs.pelraro.ru");
			}
			
			@Override
			public String getEXTERNAL_DIR() {
				return "/Mail.ru/Sport/";
			}
			
			@Override
			public String getBASE_URL_SUFFIX() {
				return "/sport/v1/";
			}
		});
		INSTANCE.init(context);
	}
	
	public static URLManager getInstance() {
		return (URLManager) INSTANCE;
	}
	
	public URLManager(URLManagerConstants constants) {
		super(constants);
	}

    /**
     * Field initializers run right after the base constructor returns and before init(context) is
     * called, so these strings use BASE_URL as it stands at that moment.
     */
    public final String GET_INFORMER = BASE_URL + "getInformer";

    public final String GET_MATCH = BASE_URL + "getMatchSummary";
    public final String GET_RACE = BASE_URL + "getRaceSummary";

    public final String GET_COMPETITION_TABLE = BASE_URL + "getCompetitionTable";
    public final String GET_BIATHLON_OVERALL = BASE_URL + "getBiathlonOverall";

    public final String GET_COMPETITION_MATCHES = BASE_URL + "getCompetitionMatches";

    public final String GET_COMPETITION = BASE_URL + "getSportCompetition";
    public final String GET_BIATHLON_COMPETITION = BASE_URL + "getBiathlonCompetition";
    public final String GET_BIATHLON_RACES = BASE_URL + "getCompetitionRaces";

    public final String GET_INFORMER_COMPETITIONS = BASE_URL + "getCompetitionForInformer";

    //Push
    public final String PUSH_GET_SETTINGS = BASE_URL + "push/getSettings";
    public final String PUSH_SET_SUBSCRIBE = BASE_URL + "push/subscribe";
    public final String PUSH_SET_UNSUBSCRIBE = BASE_URL + "push/unsubscribe";
    public final String PUSH_SET_UNSUBSCRIBE_ALL = BASE_URL + "push/unsubscribe_all";
    public final String PUSH_GET_SUBSCRIBED_EVENTS = BASE_URL + "push/getEvents";

    /**
     * Starts with an ampersand, so it only forms a valid parameter when added after an existing
     * query string.
     */
    public final String ANDROID_DEVICE_PARAM = "&device=android";
}
