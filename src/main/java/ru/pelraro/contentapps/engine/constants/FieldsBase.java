/*
 * Groups string keys into final nested holder classes. Response and the Get* classes name fields
 * of server responses, and the DB* classes name columns of local tables. Most nested classes have
 * a private constructor, so they only serve as namespaces for their constants. The same Java name
 * often carries different strings in a Get* class and in its DB* counterpart. Code that copies a
 * response field into a column therefore has to take the key from one class and the column name
 * from the other.
 */
package ru.pelraro.contentapps.engine.constants;

/**
 * The outer class declares no constants of its own. Every value is reached as
 * FieldsBase.Holder.CONSTANT.
 */
public class FieldsBase {
	
    /**
     * These generic response keys are not tied to one item type. ERROR and RESULT hold the same
     * strings as DataFields.ERROR and DataFields.RESULT.
     */
    public static final class Response {
        private Response() {
        }
        public static final String ERROR = "error";
        public static final String RESULT = "result";
        public static final String COUNT = "count";
        public static final String CODE = "code";
        public static final String ITEMS_TOTAL = "items_total";
        /**
         * ERROR_CODE and CODE both hold "code", so they read the same field and the error code has
         * no separate key.
         */
        public static final String ERROR_CODE = "code";
        public static final String ERROR_MESSAGE = "error_message";
        /**
         * STORY_BLOC_ITEM is the singular "item", unlike the plural "items" in DataFields.ITEMS
         * and GetLocality.ITEMS.
         */
        public static final String STORY_BLOC_ITEM = "item";
    }
    
    /**
     * HOT_ID, PROM_ID, GALLERY_ID, CATEGORIES_ID and CATEGORIES_PARENT_ID all hold "id", and
     * several *_TITLE keys all hold "title". A prefix therefore marks which object the key is read
     * from, not a different field name.
     */
    public static final class GetMainPage {
        private GetMainPage() {
        }
        public static final String RESULT = "result";
        /**
         * HOT, PROM and CATEGORIES repeat DataFields.HOT, DataFields.PROM and
         * DataFields.CATEGORIES, so both copies must change together.
         */
        public static final String HOT = "hot_news";
        public static final String PROM = "promouted";
        public static final String CATEGORIES = "categories_main";
        public static final String GALLERY = "galleries";
        public static final String HOT_TITLE = "title";
        public static final String HOT_RUBRIC_ID = "rubric_id";
        public static final String HOT_PRIORITY = "priority";
        public static final String HOT_ID = "id";
        public static final String HOT_IMAGE = "image";
        public static final String HOT_PREVIEW = "textPreview";
        public static final String HOT_DATE = "date";
        public static final String HOT_SOURCE = "source";
        public static final String HOT_SOURCE_URL = "sourceUrl";
        public static final String PROM_IMAGE = "image";
        public static final String PROM_PREVIEW = "textPreview";
        public static final String PROM_TITLE = "title";
        public static final String PROM_ID = "id";
        public static final String GALLERY_IMAGE = "image";
        public static final String GALLERY_PHOTO_COUNT = "photo_count";
        public static final String GALLERY_ID = "id";
        public static final String GALLERY_TITLE = "title";
        public static final String CATEGORIES_TITLE = "title";
        public static final String CATEGORIES_PREVIEW = "textPreview";
        public static final String CATEGORIES_PRIORITY = "priority";
        public static final String CATEGORIES_SOURCE = "source";
        public static final String CATEGORIES_SOURCE_URL = "sourceUrl";
        public static final String CATEGORIES_RUBRIC_NAME = "rubric_title";
        /**
         * CATEGORIES_IMAGE_PREVIEW ("image_preview") and CATEGORIES_IMAGE ("image") are distinct
         * keys, so one entry can carry both.
         */
        public static final String CATEGORIES_IMAGE_PREVIEW = "image_preview";
        public static final String CATEGORIES_DATE = "date";
        public static final String CATEGORIES_IMAGE = "image";
        public static final String CATEGORIES_RUBRIC_ID = "rubric_id";
        /**
         * The parent keys are the plain "name" and "id", identical to other keys in this class, so
         * they only work when read from the parent object itself.
         */
        public static final String CATEGORIES_PARENT_NAME = "name";
        public static final String CATEGORIES_PARENT_ID = "id";
        public static final String CATEGORIES_ID = "id";
    }

    /**
     * PHOTOLIST holds "photo_list", the same string as GetArticle.PHOTO_ARRAY.
     */
    public static final class GetGalleryPhoto {
        private GetGalleryPhoto() {
        }
        public static final String ID = "id";
        public static final String DATE = "date";
        public static final String TITLE = "title";
        public static final String DESC = "description";
        public static final String PHOTO_URL = "url";
        /**
         * PHOTO_FULL holds "image_full", the same string as GetInfographics.IMAGEFULL, and is
         * separate from PHOTO_URL ("url").
         */
        public static final String PHOTO_FULL = "image_full";
        public static final String PHOTO_SOURCE = "source";
        public static final String PHOTO_SOURCEURL = "sourceUrl";
        public static final String PHOTOLIST = "photo_list";
    }

    /**
     * ID, GALLERY_ID, TAGS_ID and STORY_ID are all "id", and TITLE and STORY_NAME are both
     * "title". RUBRIC_ID and ID_RUBRIC are both "rubric_id" and so are interchangeable.
     */
    public static final class GetArticle {
        private GetArticle() {
        }
        public static final String ID = "id";
        public static final String TYPE = "type";
        public static final String GALLERY = "gallery";
        public static final String GALLERY_ID = "id";
        public static final String GALLERY_COUNT = "photo_count";
        public static final String TITLE = "title";
        public static final String DATE = "date";
        public static final String RUBRIC_ID = "rubric_id";
        public static final String RUBRIC_NAME = "rubric_title";
        public static final String IMAGE = "image";
        public static final String FOTO = "previewBig";
        public static final String SOURCE = "source";
        public static final String SOURCE_URL = "sourceUrl";
        public static final String EXT_URL = "url";
        public static final String TEXT = "text";
        public static final String TEXT_PREVIEW = "textPreview";
        /**
         * FOTO_COUNT reads "countPhotoInGalleryTheme" and GALLERY_COUNT reads "photo_count".
         * DBArticle.COUNT_PHOTO is "countPhotoInGallery", which matches neither string.
         */
        public static final String FOTO_COUNT = "countPhotoInGalleryTheme";
        public static final String COMMENTS_COUNT = "comments_count";
        public static final String NEWS_IN_THEME = "theme_news";
        public static final String PRIORITY = "priority";
        public static final String PHOTO_ARRAY = "photo_list";
        /**
         * IS_COMMENTS is "has_comments" here but "iscomments" in DBArticle.ISCOMMENTS, so the key
         * and the column must be taken from their own classes.
         */
        public static final String IS_COMMENTS = "has_comments";
        public static final String INFOGRAPHICS_ID = "infographics_id";
        public static final String STORIES = "story_news";
        public static final String TAGS = "tags";
        public static final String TAGS_ID = "id";
        public static final String TAGS_NAME = "name";
        public static final String STORY_ID = "id";
        public static final String STORY_NAME = "title";
        public static final String ID_RUBRIC = "rubric_id";
    }

    /**
     * The article table's row key is "_id". Many columns differ from the response keys:
     * GetArticle.RUBRIC_ID "rubric_id" becomes "idrubric", and GetArticle.TEXT_PREVIEW
     * "textPreview" becomes "textpreview".
     */
    public static final class DBArticle {
        private DBArticle() {
        }
        public static final String ID = "_id";
        public static final String PRIORITY = "priority";
        public static final String TITLE = "title";
        public static final String TEXT = "text";
        public static final String PUB_DATE = "pubdate";
        /**
         * DBNews.RUBRIC_ID and DBStoryBloc.RUBRIC_ID are "rubricid", so the same Java name gives a
         * different column string in this table.
         */
        public static final String RUBRIC_ID = "idrubric";
        public static final String SOURCE = "source";
        public static final String SOURCE_URL = "sourceurl";
        public static final String EXT_URL = "exturl";
        public static final String TYPE = "type";
        public static final String TEXT_PREVIEW = "textpreview";
        public static final String COMMENTS_COUNT = "commentsCount";
        public static final String NEWS_IN_THEME = "newsintheme";
        public static final String COUNT_PHOTO = "countPhotoInGallery";
        public static final String ISCOMMENTS = "iscomments";
        public static final String IMAGE = "image";
        public static final String ARRAY_PHOTO = "arrayPhotoNews";
        public static final String ID_GALLERY = "idGallery";
        public static final String ID_INFOGRAPHICS = "idInfographics";
        public static final String STORIES = "stories";
        public static final String RUBRIC_NAME = "rubricname";
        /**
         * Most DB classes have a "storedate" column; DBRubrics, DBVideo and DBComments have none.
         */
        public static final String STORE_DATE = "storedate";
        public static final String TAGS = "tags";
    }

    /**
     * GALLERYID ("galleryid") sits beside each photo row's own key and ties the row to a gallery
     * id.
     */
    public static final class DBGalleryPhoto {
        private DBGalleryPhoto() {
        }
        /**
         * This key column is "autoid" rather than the "_id" that most DB classes use.
         */
        public static final String ID = "autoid";
        public static final String GALLERYID = "galleryid";
        public static final String PUB_DATE = "pubdate";
        public static final String TITLE = "title";
        public static final String DESC = "desc";
        public static final String FULL = "full";
        public static final String SOURCE_URL = "sourceurl";
        public static final String SOURCE = "source";
        public static final String STORE_DATE = "storedate";
    }

    /**
     * News rows keep two identifiers: ID is the "_id" row key and NEWS_ID is "newsid". The row key
     * and the item id need not match.
     */
    public static final class DBNews {
        private DBNews() {
        }
        public static final String ID = "_id";
        public static final String NEWS_ID = "newsid";
        public static final String PUB_DATE = "pubdate";
        public static final String TITLE = "title";
        public static final String PREVIEW = "preview";
        public static final String RUBRIC_ID = "rubricid";
        public static final String RUBRIC_NAME = "rubricname";
        /**
         * DBStoryBloc, DBGalleries, DBNewsTag, DBStoryMain and DBInfogr also spell their group
         * column "gr"; DBComments uses "group".
         */
        public static final String GROUP = "gr";
        public static final String GROUP_SUB = "grsub";
        public static final String IMAGE = "image";
        public static final String DATE_SHORT = "dateshort";
        public static final String DATE_FULL = "datefull";
        public static final String SOURCE = "source";
        public static final String SOURCE_URL = "sourceurl";
        public static final String IS_MAIN = "ismain";
        public static final String SECTION = "section";
        public static final String STORE_DATE = "storedate";
        public static final String PRIORITY = "priority";

        /**
         * PARENT_ID and PARENT_NAME correspond by name to GetMainPage.CATEGORIES_PARENT_ID and
         * CATEGORIES_PARENT_NAME, whose response keys are just "id" and "name".
         */
        public static final String PARENT_ID = "parentid";
        public static final String PARENT_NAME = "parentname";
        public static final String SECTION_FIRST = "sectionfirst";
    }

    /**
     * ID_PARENT is "idParent" here but "parent_id" in GetRubrics. NAME_ROD ("nameRod") and
     * FEED_ENABLED ("feed_enabled") keep the response strings unchanged.
     */
    public static final class DBRubrics {
        private DBRubrics() {
        }
        public static final String TYPE = "type";
        public static final String ID = "_id";
        public static final String NAME = "name";
        public static final String ID_PARENT = "idParent";
        public static final String NAME_ROD = "nameRod";
        public static final String NUMBER = "number";
        public static final String FEED_ENABLED = "feed_enabled";
        /**
         * GetRubrics has no key with the same name or string as IS_SHOWN ("isShown").
         */
        public static final String IS_SHOWN = "isShown";
        
    }
    
    /**
     * VIDEO_ID is "id" and SOURCE_URL is "sourceUrl", response-style strings kept as columns. ID
     * stays the separate "_id" row key.
     */
    public static final class DBVideo {
        private DBVideo() {
        }
        public static final String ID = "_id";
        public static final String VIDEO_ID = "id";
        public static final String TITLE = "title";
        public static final String FLASH = "flash";
        public static final String HLS = "hls";
        public static final String URL = "url";
        public static final String DESCRIPTION = "description";
        public static final String DATE = "date";
        public static final String PHOTO = "photo";
        public static final String SOURCE = "source";
        public static final String SOURCE_URL = "sourceUrl";
    }

	public static final class DBImgCache {
		private DBImgCache() {
		}
		public static final String ID = "_id";
		public static final String URL = "url";
		public static final String STORE_DATE = "storedate";
		public static final String SIZE = "size";
	}

    /**
     * GetComments and DBComments share AUTHOR, AVATAR ("ava"), TEXT and DATE strings, but their
     * parent keys drop the underscore: "parent_id" becomes "parentid".
     */
    public static final class GetComments {
        private GetComments() {
        }
        public static final String ID = "id";
        public static final String PARENT_ID = "parent_id";
        public static final String AUTHOR = "author";
        public static final String PARENT_AUTHOR = "parent_author";
        public static final String AVATAR = "ava";
        public static final String TEXT = "text";
        public static final String DATE = "date";
    }

    public static final class DBComments {
        private DBComments() {
        }
        /**
         * ID here is "id", not "_id".
         */
        public static final String ID = "id";
        public static final String PARENT_ID = "parentid";
        public static final String AUTHOR = "author";
        public static final String PARENT_AUTHOR = "parentauthor";
        public static final String AVATAR = "ava";
        public static final String TEXT = "text";
        public static final String DATE = "date";
        public static final String DATE_SHORT = "dateshort";
        public static final String DATE_FULL = "datefull";
        /**
         * GROUP is "group", an SQL keyword, so SQL text that names this column has to quote it;
         * other tables use "gr".
         */
        public static final String GROUP = "group";
    }

    /**
     * CURRENCY_CODE stores what GetCurrency.CODE reads as "currency". RATE_TOMORROW is "rateTom"
     * for the response key "rate".
     */
    public static final class DBCurrency {
        private DBCurrency() {
        }
        public static final String ID = "_id";
        /**
         * This is a single INCR column, while GetCurrency names three incr keys: "incr_today",
         * "incr" and "incr_num".
         */
        public static final String INCR = "incr";
        public static final String CURRENCY_CODE = "code";
        public static final String TITLE = "title";
        public static final String RATE_TODAY = "rateToday";
        public static final String RATE_TOMORROW = "rateTom";
        public static final String IMAGE = "image";
        public static final String STORE_DATE = "storedate";
        public static final String TOMORROW_TITLE = "tomTitle";
    }

    /**
     * DESCRIPTION is shortened to "descr". GetWeather has no key with the string of DETAIL
     * ("detail").
     */
    public static final class DBWeather {
        private DBWeather() {
        }
        public static final String ID = "_id";
        public static final String LABEL = "label";
        public static final String IMAGE = "image";
        public static final String DESCRIPTION = "descr";
        public static final String DEGREE = "degree";
        public static final String DATE = "date";
        public static final String DETAIL = "detail";
        public static final String STORE_DATE = "storedate";
    }

    /**
     * IS_CITY and HAS_STATE have no counterpart in GetLocality, which holds only "items", "id",
     * "name" and "country_id".
     */
    public static final class DBLocality {
        private DBLocality() {
        }
        public static final String ID = "_id";
        public static final String NAME = "name";
        public static final String COUNTRY_ID = "countryid";
        public static final String PARENT_ID = "parentid";
        public static final String IS_CITY = "iscity";
        public static final String HAS_STATE = "hasstate";
        public static final String STORE_DATE = "storedate";
    }

    public static final class DBJamUp {
        private DBJamUp() {
        }
        public static final String ID = "_id";
        public static final String GRADE = "grade";
        public static final String COLOR = "color";
        public static final String PUB_DATE = "pubdate";
        public static final String COMMENT = "comment";
        public static final String TREND = "trend";
        public static final String CITY = "city";
        public static final String IMAGE = "image";
        public static final String STORE_DATE = "storedate";
    }

    /**
     * TOMORROW_TITLE reads "currency_hint" and TOMORROW_RATE reads plain "rate", so the strings do
     * not follow the Java names.
     */
    public static final class GetCurrency {
        private GetCurrency() {
        }
        public static final String TITLE = "currency_title";
        public static final String IMAGE = "image";
        public static final String 	TOMORROW_TITLE = "currency_hint";
        public static final String INCR_TODAY_SIGN = "incr_today";
        public static final String INCR_SIGN = "incr";
        public static final String INCR = "incr_num";
        public static final String TODAY_RATE = "rate_today";
        public static final String TOMORROW_RATE = "rate";
        public static final String CODE = "currency";
        public static final String INCR_PLUS = "plus";
        public static final String INCR_MINUS = "minus";
    }

    public static final class GetJamUp {
        private GetJamUp() {
        }
        public static final String COLOR = "color";
        /**
         * PUB_DATE reads "timestamp" here, while the column DBJamUp.PUB_DATE is "pubdate".
         */
        public static final String PUB_DATE = "timestamp";
        public static final String COMMENT = "comment";
        public static final String GRADE = "grade";
        public static final String TREND = "trend";
        public static final String CITY = "city";
        public static final String IMAGE = "image";
    }

    /**
     * ITEMS repeats DataFields.ITEMS. COUNTRY_ID "country_id" becomes DBLocality.COUNTRY_ID
     * "countryid".
     */
    public static final class GetLocality {
        private GetLocality() {
        }
        public static final String ITEMS = "items";
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String COUNTRY_ID = "country_id";
    }

    public static final class GetRubrics {
        private GetRubrics() {
        }
        public static final String ID = "id";
        /**
         * ID_PARENT "parent_id" is the same string as DataFields.PARENT_ID.
         */
        public static final String ID_PARENT = "parent_id";
        public static final String NAME = "name";
        public static final String NAME_ROD = "nameRod";
        public static final String NUMBER = "number";
        public static final String FEED_ENABLED = "feed_enabled";
    }

    public static final class GetNews {
        private GetNews() {
        }
        /**
         * SNIPPET ("snippet") and PREVIEW ("textPreview") are separate keys, while DBNews has a
         * single "preview" column.
         */
        public static final String SNIPPET = "snippet";
        public static final String TITLE = "title";
        public static final String RUBRIC_ID = "rubric_id";
        public static final String RUBRIC_NAME = "rubric_title";
        public static final String IMAGE = "image";
        public static final String PREVIEW = "textPreview";
        public static final String SOURCE = "source";
        public static final String DATE = "date";
        public static final String SOURCE_URL = "sourceUrl";
        public static final String PRIORITY = "priority";
        public static final String ID = "id";
        public static final String IS_MAIN = "is_main";
    }
    
    public static final class GetWeather {
        private GetWeather() {
        }
        public static final String DATE = "date";
        public static final String DESCR = "description";
        public static final String IMAGE = "image";
        public static final String LABEL = "label";
        public static final String CITY = "city";
        public static final String DEGREE = "degree";
        /**
         * SUNRISE through HUMIDITY have no column of the same name in DBWeather.
         */
        public static final String SUNRISE = "sunrise";
        public static final String SUNSET = "sunset";
        public static final String WIND_SPEED = "wind_speed";
        public static final String WIND_DIR = "wind_dir";
        public static final String PRESSURE = "pressure";
        public static final String HUMIDITY = "humidity";
    }

    public static final class GetStories {
        private GetStories() {
        }
        public static final String DESCRIPTION = "description";
        public static final String TITLE = "title";
        public static final String RUBRIC_ID = "rubric_id";
        public static final String IMAGE = "image";
        public static final String DATE = "date";
        public static final String ID = "id";
    }
    
    /**
     * These are the same keys as GetStories plus PHOTO_COUNT ("photo_count"), which DBGalleries
     * stores as "photocount".
     */
    public static final class GetGalleries {
        private GetGalleries() {
        }
        public static final String DESCRIPTION = "description";
        public static final String TITLE = "title";
        public static final String RUBRIC_ID = "rubric_id";
        public static final String IMAGE = "image";
        public static final String DATE = "date";
        public static final String ID = "id";
        public static final String PHOTO_COUNT= "photo_count";
    }
    
    public static final class DBStoryBloc {
        private DBStoryBloc() {
        }
        public static final String ID = "_id";
        public static final String PUB_DATE = "pubdate";
        public static final String DATE_SHORT = "dateshort";
        public static final String TITLE = "title";
        public static final String DESCRIPTION = "description";
        public static final String RUBRIC_ID = "rubricid";
        public static final String GROUP = "gr";
        public static final String IMAGE = "image";
        public static final String STORE_DATE = "storedate";
        /**
         * SOURCE_URL here is the column "url", unlike the "sourceurl" column of DBArticle, DBNews
         * and DBInfogr.
         */
        public static final String SOURCE_URL = "url";
        public static final String DATE_FULL = "datefull";
    }
    
    
    public static final class DBGalleries {
        private DBGalleries() {
        }
        public static final String ID = "_id";
        public static final String PUB_DATE = "pubdate";
        public static final String STORE_DATE = "storedate";
        public static final String TITLE = "title";
        public static final String DESCRIPTION = "description";
        public static final String RUBRIC_ID = "rubricid";
        public static final String GROUP = "gr";
        public static final String IMAGE = "image";
        public static final String PHOTO_COUNT = "photocount";
        public static final String URL = "url";
    }
    
    /**
     * Each row pairs a news id ("idnews") with a tag id ("idtag") under its own "_id" key.
     */
    public static final class DBNewsTag {
        private DBNewsTag() {
        }
        public static final String ID = "_id";
        public static final String ID_NEWS = "idnews";
        public static final String ID_TAG = "idtag";
        public static final String PUB_DATE = "pubdate";
        public static final String STORE_DATE = "storedate";
        public static final String GROUP = "gr";
    }
    
    /**
     * Each row pairs a story id ("idstory") with a news id ("idnews") under its own "_id" key.
     */
    public static final class DBStoryMain {
        private DBStoryMain() {
        }
        public static final String ID = "_id";
        public static final String ID_STORY = "idstory";
        public static final String ID_NEWS = "idnews";
        public static final String PUB_DATE = "pubdate";
        public static final String STORE_DATE = "storedate";
        public static final String GROUP = "gr";
    }
    
    
    /**
     * Every column name here also exists in DBNews with the same string, from "_id" and "pubdate"
     * to "rubricname" and "storedate".
     */
    public static final class DBNotificationNews {
        private DBNotificationNews() {
        }
        public static final String ID = "_id";
        public static final String PUB_DATE = "pubdate";
        public static final String DATE_SHORT = "dateshort";
        public static final String DATE_FULL = "datefull";
        public static final String TITLE = "title";
        public static final String RUBRIC_NAME = "rubricname";
        public static final String IMAGE = "image";
        public static final String STORE_DATE = "storedate";
    }
    
    
    /**
     * IMAGEFULL "image_full" matches DBInfogr.IMAGEFULL "imagefull" by name. DESC "description"
     * matches DBInfogr.DESCRIPTION.
     */
    public static final class GetInfographics {
        private GetInfographics() {
        }

        public static final String ID = "id";
        public static final String TITLE = "title";
        public static final String DESC = "description";
        public static final String IMAGE = "image";
        public static final String IMAGEFULL = "image_full";
        public static final String SOURCE = "source";
        public static final String SOURCE_URL = "sourceUrl";
        public static final String URL = "url";
        public static final String DATE = "date";

    }
    
    /**
     * URL, DESC and SOURCE repeat the "url", "description" and "source" strings used in
     * GetGalleryPhoto and GetInfographics.
     */
    public static final class GetPhoto {
        public static final String TEXT = "text";
        public static final String URL = "url";
        public static final String DESC = "description";
        public static final String SOURCE = "source";
    }

    public static final class DBInformerItem {
    	private DBInformerItem() {
		}
    	public static final String ID = "_id";
    	public static final String VALUE = "value";
    	public static final String STORE_DATE = "storedate";
    	public static final String IMAGE = "image";
    	/**
    	 * CODE is "code", the same column string as DBCurrency.CURRENCY_CODE.
    	 */
    	public static final String CODE = "code";
    }
    
    
    /**
     * The "dateshort"/"datefull" pair here also appears in DBNews, DBStoryBloc, DBComments,
     * DBNotificationNews and DBFav.
     */
    public static final class DBInfogr {
    	private DBInfogr() {
    	}
    	public static final String ID = "_id";
    	public static final String DESCRIPTION = "description";
    	public static final String TITLE = "title";
    	public static final String PUB_DATE = "pubdate";
    	public static final String SOURCE_URL = "sourceurl";
    	public static final String SOURCE = "source";
    	public static final String GROUP = "gr";
    	public static final String IMAGE = "image";
    	public static final String IMAGEFULL = "imagefull";
    	public static final String DATE_SHORT = "dateshort";
    	public static final String DATE_FULL = "datefull";
    	public static final String STORE_DATE = "storedate";
    }
    
    /**
     * ITEM_ID and ITEM_TYPE identify the stored item separately from the "_id" row key.
     */
    public static final class DBFav {
    	private DBFav() {
    	}
    	public static final String ID = "_id";
    	public static final String ITEM_ID = "itemid";
    	public static final String ITEM_TYPE = "itemtype";
    	public static final String TITLE = "title";
    	public static final String PUB_DATE = "pubdate";
    	public static final String STORE_DATE = "storedate";
    	/**
    	 * STORE_DATE_TEXT ("storetext") is a separate column next to STORE_DATE ("storedate"), so
    	 * both values can be kept in a row.
    	 */
    	public static final String STORE_DATE_TEXT= "storetext";
    	public static final String SOURCE = "source";
    	public static final String RUBRIC_NAME = "rubricname";
    	public static final String IMAGE = "image";
    	public static final String DATE_SHORT = "dateshort";
    	public static final String DATE_FULL = "datefull";
    }

}
