/*
 * Holds the Russian-language text used by the UI as static constants: section headings, match-page
 * labels, menu titles, dialog titles and the item lists for share menus, selectors and choosers.
 * Single strings serve as titles or labels, and the arrays supply the entries of menus and tab
 * selectors in display order.
 */
package ru.vellavio.mailsport.constants;

public class Strings {

	/**
	 * Label for the current moment ("now").
	 */
	public static final String TIME_NOW = "СЕЙЧАС";
	/**
	 * Section headings for story, news-block and main-page lists.
	 */
	public static final String STORY_MAIN_DELIM_LAST = "ПОСЛЕДНИЕ НОВОСТИ СЮЖЕТА";
	public static final String STORY_MAIN_DELIM_ALL = "ВСЕ НОВОСТИ СЮЖЕТА";
	public static final String NEWS_BLOC_DELIM_MAIN = "ГЛАВНЫЕ НОВОСТИ";
	public static final String NEWS_BLOC_DELIM_LATEST  = "АКТУАЛЬНЫЕ НОВОСТИ";
	public static final String MAIN_PAGE_DELIM_HOT = "КАРТИНЫ ДНЯ";

	/**
	 * Row labels for stadium, city and country in match statistics.
	 */
	public static final String MATCH_PAGE_STATISTICS_STADIUM = "Стадион";
	public static final String MATCH_PAGE_STATISTICS_CITY = "Город";
	public static final String MATCH_PAGE_STATISTICS_COUNTRY = "Страна";
	
	public static final String MATCH_PAGE_DELIM_COACH = "Тренерский состав";
	/**
	 * A fragment only: an ordinal suffix plus "period", meant to follow a number, e.g. "1-й
	 * период".
	 */
	public static final String MATCH_PAGE_DELIM_EVENT = "-й период";
	public static final String MATCH_PAGE_DELIM_EXTRA = "Дополнительная информация";
	public static final String MATCH_PAGE_DELIM_GENERAL = "Общая информация";
	public static final String MATCH_PAGE_DELIM_GOAL = "Голы";
	
	//top menu
	public static final String MAIN_PAGE = "Главное";
	/**
	 * "My feed", the second top-menu entry after the main page.
	 */
	public static final String MY_FEED = "Моя лента";
	
	//top menu spinners
	public static final String MAIN_PAGE_ROD = "Главного";
	/**
	 * Genitive-case forms of the two top-menu labels above, for use inside longer phrases.
	 */
	public static final String MY_FEED_ROD = "Моей ленты";
	
	//news filter
	public static final String FILTER_RUBRIC_ALL = "Все подрубрики";
	
	//sharing
	public static final String ARTICLE_SHARE_TITLE = "Поделиться материалом";
	/**
	 * Share-menu entries for an article not yet in favorites; it has the same length as the next
	 * array.
	 */
	public static final String[] ARTICLE_SHARE_IN_FAVORITES = {"Открыть в браузере", "В Избранное", "В Мой Мир", "Отправить по e-mail"};
	/**
	 * Differs from the previous array only at index 1, where "add to favorites" becomes "remove
	 * from favorites".
	 */
	public static final String[] ARTICLE_SHARE_FROM_FAVORITES = {"Открыть в браузере", "Удалить из Избранного", "В Мой Мир", "Отправить по e-mail"};
	/**
	 * Single-entry menus for matches: add to favorites, or remove from favorites.
	 */
	public static final String[] MATCH_SHARE_IN_FAVORITES = {"В Избранное"};
	public static final String[] MATCH_SHARE_FROM_FAVORITES = {"Удалить из Избранного"};
	/**
	 * Moscow, the fallback city name.
	 */
	public static final String DEFAULT_CITY = "Москва";
	
	//comments
	public static final String COMMENT_ANSWER = "Ответить";
	/**
	 * Reply and complain actions for a comment.
	 */
	public static final String COMMENT_COMPLAIN = "Пожаловаться";
	
	//favorites
	public static final String FAVORITE_DELETE = "Удалить";
	
	//domenChooser
	public static final String DOMEN_CHOOSER_TITLE = "Выберите домен";
	/**
	 * Mail domain suffixes, each starting with "@", offered in the domain chooser.
	 */
	public static final String[] DOMEN_CHOOSER_CONTENT = {"@pelraro.ru", "@list.ru", "@inbox.ru", "@bk.ru"};
	
	//rubricChooser
	public static final String RUBRIC_CHOOSER_TITLE = "Выберите подрубрику";
	
	//loadingVolume
	public static final String LOADING_CHOOSER_TITLE = "Дозагрузка";
	
	//updateFrequency
	public static final String UPDATE_CHOOSER_TITLE = "Автообновление";
	
	//static headers
	public static final String BF_HEADERS = "HttpHeader";
	
	/**
	 * Three sport titles, in the order football, hockey, biathlon.
	 */
	public static final String[] LIVE_INDICATOR_TITLES = {"ФУТБОЛ", "ХОККЕЙ", "БИАТЛОН"};
	
	/**
	 * Bottom-tab labels for a sport feed: news, competitions and online.
	 */
	public static final String[] FEED_BOTTOM_SELECTOR_FOOTBALL = {"НОВОСТИ", "СОРЕВНОВАНИЯ", "ОНЛАЙН"};
	/**
	 * The same array object as the football one, so changing an element through either name
	 * changes both.
	 */
	public static final String[] FEED_BOTTOM_SELECTOR_HOCKEY = FEED_BOTTOM_SELECTOR_FOOTBALL;
	/**
	 * Biathlon has four tabs, adding an overall-standings tab before competitions.
	 */
	public static final String[] FEED_BOTTOM_SELECTOR_BIATHLON = {"НОВОСТИ", "ОБЩ.ЗАЧЕТ", "СОРЕВН.", "ОНЛАЙН"};
	/**
	 * Match-page tabs: three for football, and two each for hockey and biathlon.
	 */
	public static final String[] MATCH_PAGE_SELECTOR_FOOTBALL = {"ТРАНСЛЯЦИЯ", "СОСТАВ", "ОСНОВНОЕ"};
	public static final String[] MATCH_PAGE_SELECTOR_HOCKEY = {"ТРАНСЛЯЦИЯ", "ОСНОВНОЕ"};
	public static final String[] MATCH_PAGE_SELECTOR_BIATHLON = {"ТРАНСЛЯЦИЯ", "РЕЗУЛЬТАТЫ"};
	
	//competTop selectors
	public static final String COMPET_TABLE_SEASON_TITLE = "Выбор сезона";
	/**
	 * Dialog titles for choosing a season, stage, tour and standings type.
	 */
	public static final String COMPET_TABLE_STAGE_TITLE = "Выбор этапа";
	public static final String COMPET_TABLE_TOUR_TITLE = "Выбор тура";
	public static final String OVERALL_TITLE = "Выбор зачета";
	
}
