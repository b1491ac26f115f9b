/*
 * Static helpers that send analytics events through FlurryAgent, each with a small
 * string-to-string parameter map. Numbers are converted to decimal strings, share type codes to
 * readable labels, and the name of the push-click event is chosen from the current hour.
 */
package ru.pelraro.contentapps.engine;

import com.flurry.android.FlurryAgent;

import java.util.GregorianCalendar;
import java.util.HashMap;

public class Flurry {

	static final String TYPE = "Type";
	static final String RUBRIC_NAME = "Rubric";
	static final String NUMBER = "Number";
	static final String ELEMENTS = "Elements";

	/**
	 * Ints passed here widen to long, so counts are logged as plain decimal text; 12 becomes "12".
	 */
	static String sl(long p) {
		return Long.toString(p);
	}

	public static final String RUBRIC_PHOTO = "Photos";
	public static final String RUBRIC_STORY = "Story";
	public static final String RUBRIC_INFOGRAPHIC = "Infographic";
	public static final String RUBRIC_STORIES = "Story_list";
	
	public static final String FAVOURITE_CLICK = "click";
	public static final String FAVOURITE_ADD = "add";
	public static final String FAVOURITE_REMOVE = "remove";
	public static final String FAVOURITE_OPEN = "open_favourite";
	
	public static final String COMMENT_LOADING = "Loading";
	public static final String COMMENT_WRITE_COMMENT = "Write_Comment";
    public static final String COMMENT_OPEN_LIST = "Open_List";
    
    public static final String INFORMER_Open_Wheather_Site = "Open_Wheather_Site";
    public static final String INFORMER_Open_Currency_Site = "Open_Currency_Site";
    public static final String INFORMER_Open_Currency_News = "Open_Currency_News";
    public static final String INFORMER_Open_Traffic_Site = "Open_Traffic_Site";
    
    public static final String INFORMER_Currency_click_from_Menu = "Currency_click_from_Menu";
    public static final String INFORMER_Currency_click_from_main = "Currency_click_from_main";
    public static final String INFORMER_Wheather_and_Traffic_click_from_Menu = "Wheather_and_Traffic_click_from_Menu";
    public static final String INFORMER_Traffic_click_from_main = "Traffic_click_from_main";
    public static final String INFORMER_Wheather_click_from_main = "Wheather_click_from_main";
	 
	static String getShareType(int share_type)
	{
		String sat = "";
		// The default label sits directly above the SHARE_TYPE_MM case, so any unknown code,
		// SHARE_TYPE_UNDEF included, is logged with the same label as SHARE_TYPE_MM.
		switch (share_type)
		{
		case SharingMMBase.SHARE_TYPE_MAIL:
			sat = "e-mail";
			break;
		case SharingMMBase.SHARE_TYPE_BROWSER:
			sat = "открыть в браузере";
			break;
		case SharingMMBase.SHARE_TYPE_SHARING:
			sat = "ссылка";
			break;
		default:
		case SharingMMBase.SHARE_TYPE_MM:
			sat = "мой мир";
			break;
		}
		return sat;
	}

	public static void eventArticleRead(String rubric_name) {
		FlurryAgent.logEvent("Article_Read", new FlurryMap(RUBRIC_NAME,
				rubric_name));
	}

	public static void eventRubric(String rubric_name, int count) {
		FlurryAgent.logEvent("Rubric", new FlurryMap(RUBRIC_NAME, rubric_name,
				ELEMENTS, sl(count)));
	}

	public static void eventMainGallery(int count) {
		FlurryAgent.logEvent("Main_Gallery", new FlurryMap(NUMBER, sl(count)));
	}

	public static void eventShare(String rubric_name, int share_type) {
		FlurryAgent.logEvent("Share", new FlurryMap(RUBRIC_NAME, rubric_name,
				TYPE, getShareType(share_type)));
	}

	public static void eventComments(String SHOW_LOADING, int number) {
		FlurryAgent.logEvent("Comments", new FlurryMap(TYPE, SHOW_LOADING,
				NUMBER, sl(number)));
	}

	/**
	 * The first parameter shadows the constant of the same name; whatever string is passed becomes
	 * the Type value, and the Rubric key is added only when a rubric name is given.
	 */
	public static void eventFavourite(String FAVOURITE_CLICK,
			String rubric_name) {
		FlurryMap fm=new FlurryMap(TYPE, FAVOURITE_CLICK);
		if (rubric_name!=null) fm.put(RUBRIC_NAME, rubric_name);
		FlurryAgent.logEvent("Favourite", fm);
	}

	public static void eventGetDump() {
		FlurryAgent.logEvent("GetDump");
	}
	
	/**
	 * The parameter shadows the constant of the same name, so any informer string passed is logged
	 * as the Type value.
	 */
	public static void eventInformers(String INFORMER_Open_Wheather_Site)
	{
		FlurryAgent.logEvent("Informer", new FlurryMap(TYPE, INFORMER_Open_Wheather_Site));
	}
	public static void bigBanner()
	{
		FlurryAgent.logEvent("BigBanner");
	}
	public static void push()
	{
		// Uses the device's local hour, 0 to 23. The buckets are 8 to 11, 12 to 17 and 18 to 20,
		// and everything else (21 to 23 and 0 to 7) falls into the night bucket; hour 7 gives
		// click_push_21_8 and hour 12 gives click_push_12_18.
		int hour = (new GregorianCalendar()).get(GregorianCalendar.HOUR_OF_DAY);
		String evt = "click_push_";
		if (hour>=8&&hour<12)
			evt +="8_12";
		else
		if (hour>=12&&hour<18)
			evt +="12_18";
		else
		if (hour>=18&&hour<21)
			evt +="18_21";
		else
			evt +="21_8";
			
		FlurryAgent.logEvent(evt);
	}

	/**
	 * Arguments are read as key, value pairs: ("Type", "add", "Rubric", "x") gives two entries. An
	 * odd count throws ArrayIndexOutOfBoundsException on the last key, and a repeated key keeps
	 * its last value.
	 */
	private static class FlurryMap extends HashMap<String, String> {
		private static final long serialVersionUID = 1L;

		public FlurryMap(String... val) {
			for (int i = 0; i < val.length; i += 2)
				put(val[i], val[i + 1]);
		}
	}
	
	public static void pageView()
	{
		FlurryAgent.onPageView();
	}
}
