/*
 * Constant Russian-language label strings for screen headings, block delimiters, comment and
 * favorite actions and chooser titles, plus two string arrays: mail domain suffixes and two
 * indicator tab titles. Every member is a public static final value with no logic, so changing one
 * only changes where it is read.
 */
package ru.pelraro.contentapps.engine.constants;

public class Strings {
	public final static String BF_HEADERS = "HttpHeader";

    public final static String STORY_MAIN_DELIM_ALL  = "ВСЕ НОВОСТИ ТЕМЫ";
	public final static String STORY_MAIN_DELIM_LAST = "ПОСЛЕДНИЕ НОВОСТИ ТЕМЫ";

    public static final String DEFAULT_CITY = "";
    public static final String FILTER_RUBRIC_ALL = "Все подрубрики";
    public static final String MY_FEED = "Моя лента";
    /**
     * Holds the MY_FEED label in the genitive case; MAIN_PAGE_ROD does the same for MAIN_PAGE.
     */
    public static final String MY_FEED_ROD = "Моей ленты";
    public static final String MAIN_PAGE = "Главное";
    public static final String MAIN_PAGE_ROD = "Главного";
    public static final String MAIN_PAGE_DELIM_HOT = "КАРТИНА ДНЯ";
    public static final String NEWS_BLOC_DELIM_MAIN = "ГЛАВНЫЕ НОВОСТИ";
    public static final String NEWS_BLOC_DELIM_LATEST = "АКТУАЛЬНЫЕ НОВОСТИ";
    public static final String COMMENT_ANSWER    = "Ответить";
	public static final String COMMENT_COMPLAIN = "Пожаловаться";
    public static final String FAVORITE_DELETE  = "Удалить";
    /**
     * Array order sets the order of the domain suffixes handed to a chooser, so reordering changes
     * which index maps to which suffix.
     */
    public static final String[] DOMEN_CHOOSER_CONTENT = {"@pelraro.ru", "@list.ru", "@inbox.ru", "@bk.ru"};
    public static final String DOMEN_CHOOSER_TITLE     = "Выберите домен";
    public static final String LOADING_CHOOSER_TITLE   = "Дозагрузка";
    public static final String UPDATE_CHOOSER_TITLE    = "Автообновление";
    public static final String RUBRIC_CHOOSER_TITLE    = "Выберите подрубрику";
    public static final String ARTICLE_SHARE_TITLE		= "Поделиться материалом";

    /**
     * The two titles are kept together in one array, so anything reading it by index depends on
     * this order.
     */
    public static final String[] CURRENCY_INDICATOR_TITLES = {"КУРСЫ", "НОВОСТИ"};
}
