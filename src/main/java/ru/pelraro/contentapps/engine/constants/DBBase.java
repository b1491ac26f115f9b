/*
 * Holds fixed names for local storage: two database file names, one string per table, one per
 * trigger, and one age limit in milliseconds. The strings are compile-time constants and get
 * inlined into code that uses them, so changing one means recompiling that code.
 * DELETE_CACHE_TIME_MS is a boxed Long built by a method call, so it is read at run time instead.
 */
package ru.pelraro.contentapps.engine.constants;

public class DBBase {

	/**
	 * The two file names differ only by the "_outer" suffix, and they must stay distinct to name
	 * separate files.
	 */
	public static final String INNER_DATABASE_NAME = "mailnews.db";
	public static final String OUTER_DATABASE_NAME = "mailnews_outer.db";


	public static final String CURRENCY_TABLE = "currency";
	public static final String WEATHER_TABLE = "weather";
	public static final String LOCALITY_TABLE = "locality";
	public static final String JAM_UP_TABLE = "jamup";
	
	public static final String RUBRIC_TABLE = "rubric";
	public static final String MY_REGION_TABLE = "myregion";
	public static final String INFORMER_ITEM_TABLE = "informeritem";
	public static final String FAV_BLOC_TABLE = "favbloc";


	
	public static final String GALLERIES_BLOC_TABLE = "galleriesbloc";
	public static final String NEWS_BLOC_TABLE = "newsbloc";
	public static final String STORY_BLOC_TABLE = "storybloc";
	public static final String COMMENTS_TABLE = "comments";
	public static final String INFOGRAPHIC_TABLE = "infographic";
	public static final String IMG_CACHE_TABLE = "imgcache";
	public static final String STORY_MAIN_TABLE = "storymain";
	public static final String NEWS_MAIN_TABLE = "newsmain";
	public static final String NEWS_TAG_TABLE = "newstag";
	public static final String PHOTO_GALLERY_TABLE = "photogallery"; 
	public static final String ARTICLE_TABLE = "article";
	public static final String VIDEO_TABLE = "video";
	public static final String CURRENCY_NEWS_TABLE = "currencynews";
	public static final String SEARCH_NEWS_TABLE = "searchnews";
	public static final String NOTIFICATION_NEWS_TABLE = "notifnews";
	public static final String MAIN_PAGE_NEWS_TABLE = "mainpagenews";
	
	 

	/**
	 * Seven days in milliseconds: 1000 × 60 × 60 × 24 × 7 = 604,800,000. The l suffix makes the
	 * product long from the first factor, so a longer span would not wrap past the int limit of
	 * 2,147,483,647.
	 */
	public static final Long DELETE_CACHE_TIME_MS = Long.valueOf(1000l * 60 * 60 * 24 * 7);
	
	/**
	 * Triggers pair with tables by constant name, not by string: NEWS_BLOC_TRIGGER holds
	 * "news_trigger" while NEWS_BLOC_TABLE holds "newsbloc".
	 */
	public static final String INFOGR_TRIGGER = "infogr_trigger";
	public static final String NEWS_BLOC_TRIGGER = "news_trigger";
	public static final String GALLERIES_BLOC_TRIGGER = "galleries_trigger";
	public static final String STORY_MAIN_TRIGGER = "story_main_trigger";
	public static final String NEWS_TAG_TRIGGER = "news_tag_trigger";
	public static final String COMMENTS_TRIGGER = "comments_trigger";
	public static final String VIDEO_TRIGGER = "video_trigger";
	public static final String STORY_BLOC_TRIGGER = "story_bloc_trigger";
}
