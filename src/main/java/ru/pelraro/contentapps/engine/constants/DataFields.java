/*
 * Shares constants through an interface, so each field is implicitly public, static and final, and
 * an implementing class can use them unqualified. They cover four endpoint addresses, intent extra
 * keys and actions, two package names, response field keys and three byte section codes. Several
 * keys repeat values held in FieldsBase, such as "result", "hot_news" and "promouted".
 */
package ru.pelraro.contentapps.engine.constants;

// Includes base block formations and
// main request responses
public interface DataFields {

    // Base API methods
    public static final String URL_RUBRICS = "http://api.newsapp.example/news/v1/getRubrics";
    public static final String URL_MY_PAGE = "http://api.newsapp.example/news/v1/getMainPage";
    public static final String URL_CITY = "http://api.newsapp.example/news/v1/getMyCity";
    public static final String URL_CITY_TREE = "http://api.newsapp.example/news/v1/getCityTree";

    // Intent constants
    public static final String EXTRA_DATE = "date";
    /**
     * EXTRA_TITLE and TITLE both hold "title", and EXTRA_DATE and DATE both hold "date", so those
     * extras and response keys cannot be told apart by value.
     */
    public static final String EXTRA_TITLE  = "title";
    public static final String EXTRA_PREVIEW = "preview";
    public static final String EXTRA_GEO_ID = "geoId";
    public static final String EXTRA_GEO_CITY = "geoCity";
    public static final String EXTRA_ARTICLES = "articles";
    public static final String EXTRA_ID = "extra_id";
    public static final String EXTRA_NAME = "extra_name";

    /**
     * Each action starts with the PKG_WIDGET string plus ".ACTION_". Changing PKG_WIDGET leaves
     * these strings as they are unless they are edited too.
     */
    public static final String ACTION_RUN_ARTICLE = "ru.pelraro.widget.ACTION_RUN_ARTICLE";
    public static final String ACTION_RUN_WEATHER = "ru.pelraro.widget.ACTION_RUN_WEATHER";
	public static final String ACTION_NEWS_NOT_INSTALLED = "ru.pelraro.widget.ACTION_NEWS_NOT_INSTALLED";

    // Package constants
   	 public static final String PKG_NEWS = "ru.pelraro.mailnews";
   	 public static final String PKG_WIDGET = "ru.pelraro.widget";

    // Objects constants
    public static final String ERROR = "error";
    /**
     * RESULT, ERROR, HOT, PROM and CATEGORIES repeat strings in FieldsBase, so editing one copy
     * leaves the other stale.
     */
    public static final String RESULT = "result";
    public static final String ITEMS = "items";
    public static final String NAME = "name";
    public static final String TITLE = "title";
    public static final String URL = "url";
    public static final String DATE = "date";
    public static final String ID = "id";
    public static final String IMAGE = "image";
    public static final String DEGREE = "degree";
    public static final String CATEGORIES = "categories_main";
    public static final String WEATHER = "weather";
    public static final String PREVIEW = "textPreview";
    public static final String RUBRIC = "rubric_id";
    public static final String PARENT_ID = "parent_id";
    public static final String HOT = "hot_news";
    public static final String PROM = "promouted";
    public static final String INFORMER = "informer";

    // Block types
    public static final byte SECTION_PROMOUTED = 1;
    /**
     * Section codes 1 to 3 are distinct byte values. By name they match the PROM, HOT and
     * CATEGORIES keys above.
     */
    public static final byte SECTION_HOT = 2;
    public static final byte SECTION_CATEGORY = 3;
}
