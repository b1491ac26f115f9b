/*
 * Holds the string keys the program works with, grouped into nested static final classes that
 * carry no behaviour. Each constant is a compile-time String, so javac copies its text into every
 * class that reads it, and a changed value reaches those readers only after they are recompiled.
 * Classes prefixed Get hold mostly snake_case or camelCase keys such as "rubric_id" and
 * "textPreview", while classes prefixed DB hold lowercase or camelCase names, so one notion often
 * has two spellings, like "rubric_id" in GetGalleries and "rubricid" in DBGalleries. Nothing makes
 * values unique inside a class.
 */
package ru.vellavio.mailsport.constants;

/**
 * Serves only as a namespace: it declares no members of its own, and every key is reached through
 * a nested class, as in Fields.GetNews.TITLE.
 */
public class Fields {

    /**
     * Keys not tied to any single Get class; RESULT here has the same "result" text as
     * GetMainPage.RESULT and GetMatch.RESULT.
     */
    public static final class Response {
        public static final String RESULT = "result";
        public static final String CODE = "code";
        public static final String COUNT = "count";
        public static final String ERROR = "error";
        /**
         * Holds the same "code" text as CODE just above, so a lookup with either constant reads
         * the same entry, and changing one leaves the other as it was.
         */
        public static final String ERROR_CODE = "code";
        public static final String ERROR_MESSAGE = "error_message";
        public static final String STORY_BLOC_ITEM = "item";
        public static final String ITEMS_TOTAL = "items_total";
    }

    /**
     * Its six keys have DB counterparts in DBRubrics, but only NAME, NUMBER and NAME_ROD keep
     * identical text on both sides.
     */
    public static final class GetRubrics {
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String ALIAS = "alias";
        /**
         * DBRubrics.ID_PARENT spells this "idParent", so copying a parent id from this form to the
         * DB form has to use both constants rather than one shared string.
         */
        public static final String ID_PARENT = "parent_id";
        public static final String NUMBER = "number";
        public static final String NAME_ROD = "nameRod";
    }

    /**
     * Declares three keys, while DBLocality adds parent, city, state and store-date names that
     * have no match here.
     */
    public static final class GetLocality {
        public static final String ID = "id";
        public static final String NAME = "name";
        /**
         * The DB side writes this "countryid" with no underscore; because Java string comparison
         * is exact, the two never match each other.
         */
        public static final String COUNTRY_ID = "country_id";
    }

    /**
     * Its "seasons", "stages" and "is_current" values recur verbatim in GetCompetitionMatches and
     * GetCompetitionTable, yet each class owns its own copy, so editing one leaves the others
     * untouched.
     */
    public static final class GetCompetition {
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String AGENDA_ID = "agenda_id";
        public static final String SEASONS = "seasons";
        public static final String STAGES = "stages";
        /**
         * The DB classes DBCompetTable and DBCompetMatches name the matching flag "current",
         * without the "is_" prefix.
         */
        public static final String IS_CURRENT = "is_current";
    }

    public static final class GetGalleries {
        public static final String ID = "id";
        public static final String RUBRIC_ID = "rubric_id";
        public static final String DATE = "date";
        public static final String TITLE = "title";
        public static final String IMAGE = "image";
        public static final String DESCRIPTION = "description";
        /**
         * Shares its "photo_count" text with GetMainPage.GALLERY_PHOTO_COUNT and
         * GetArticle.GALLERY_COUNT, whereas DBGalleries.PHOTO_COUNT is "photocount".
         */
        public static final String PHOTO_COUNT = "photo_count";
    }

    public static final class GetNews {
        public static final String ID = "id";
        public static final String RUBRIC_ID = "rubric_id";
        /**
         * Although the constant says name, its text is "rubric_title";
         * GetMainPage.CATEGORIES_RUBRIC_NAME and GetArticle.RUBRIC_NAME carry the same string.
         */
        public static final String RUBRIC_NAME = "rubric_title";
        public static final String DATE = "date";
        public static final String TITLE = "title";
        /**
         * Uses camelCase among snake_case neighbours; DBArticle.TEXT_PREVIEW is the lowercase
         * "textpreview", and the two differ under case-sensitive comparison.
         */
        public static final String PREVIEW = "textPreview";
        public static final String IMAGE = "image";
        public static final String IS_MAIN = "is_main";
        public static final String SNIPPET = "snippet";
        public static final String SOURCE = "source";
        /**
         * The Get classes write "sourceUrl" while DBArticle, DBInfogr and DBGalleryPhoto write
         * "sourceurl", so the two are distinct keys.
         */
        public static final String SOURCE_URL = "sourceUrl";
        public static final String PRIORITY = "priority";
    }

    public static final class GetBiathlonRace {
        public static final String ID = "id";
        public static final String NAME = "name";
        /**
         * The same "gender" text also sits in GetInformer, GetMatch, DBMatchBiathlon and
         * DBInformerBiathlonBean.
         */
        public static final String GENDER = "gender";
        public static final String DATE = "date";
        public static final String RACE_LIST = "race_list";
    }

    /**
     * Declares twelve keys in one class, among them both ID ("id") and OVERALL_ID ("overall_id"),
     * which are separate strings, and OVERALL, which differs from both.
     */
    public static final class GetBiathlonOverall {
        public static final String TYPE = "type";
        public static final String ID = "id";
        public static final String OVERALL_ID = "overall_id";
        public static final String RESULTS = "results";
        public static final String NAME = "name";
        public static final String PLACE = "place";
        public static final String RATING = "rating";
        public static final String FIRSTNAME = "firstname";
        public static final String LASTNAME = "lastname";
        public static final String COUNTRY = "country";
        public static final String OVERALL = "overall";
        public static final String PLAYER = "player";
    }

    /**
     * Four keys; COMPETITIONS is the plural "competitions", while GetInformer.COMPETITION and
     * GetMatch.COMPETITION hold the singular form.
     */
    public static final class GetInformerCompetitions {
        public static final String NAME = "name";
        public static final String AGENDA_ID = "agenda_id";
        public static final String SPORT_ID = "sport_id";
        public static final String COMPETITIONS = "competitions";
    }

    /**
     * Eighteen keys; TOUR_NAME, CURRENT_TOUR and TOUR_NUM are three distinct strings, and on the
     * DB side DBCompetMatches keeps "currentTour" and "tourId" in camelCase.
     */
    public static final class GetCompetitionMatches {
        public static final String NAME = "name";
        public static final String SCORE = "score";
        public static final String DATE = "date";
        /**
         * Same "team1" text as GetInformer.TEAM_1 and GetMatch.TEAM_1, even though the constant
         * names differ by an underscore.
         */
        public static final String TEAM1 = "team1";
        public static final String TEAM2 = "team2";
        public static final String STAGES = "stages";
        public static final String SEASONS = "seasons";
        public static final String AGENDA_ID = "agenda_id";
        public static final String COMPETITION_ID = "competition_id";
        public static final String IMAGE = "image";
        public static final String STAGE_ID = "stage_id";
        public static final String MATCHES = "matches";
        public static final String ID = "id";
        public static final String IS_CURRENT = "is_current";
        public static final String TOUR_NAME = "tour_name";
        public static final String CURRENT_TOUR = "current_tour";
        public static final String TOUR_NUM = "tour_num";
        /**
         * GetInformer.STATUS, GetMatch.STATUS and several DB classes also use the plain "status"
         * text.
         */
        public static final String STATUS = "status";
    }

    /**
     * Parallels GetCompetitionMatches for the competition-level keys but adds TOURS, GROUPS and
     * TEAMS, then a second run of keys below.
     */
    public static final class GetCompetitionTable {
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String AGENDA_ID = "agenda_id";
        public static final String TOURS = "tours";
        public static final String SEASONS = "seasons";
        public static final String STAGES = "stages";
        public static final String STAGE_ID = "stage_id";
        public static final String COMPETITION_ID = "competition_id";
        public static final String IS_CURRENT = "is_current";
        /**
         * Named GROUPS but holding "tables", while DBCompetTable.GROUPS holds "groups"; code
         * moving data between them relies on the constant names, not on matching strings.
         */
        public static final String GROUPS = "tables";
        public static final String IMAGE = "image";
        public static final String TEAMS = "teams";

        /**
         * A blank line is the only divider; Java treats these as members of the same class, and
         * the pairing between constant names and their lowercase text is exact for each.
         */
        public static final String NUM = "num";
        public static final String TEAM = "team";
        /**
         * Holds the same "score" as GetCompetitionMatches.SCORE and GetInformer.SCORE, so all
         * three read one key.
         */
        public static final String SCORE = "score";
        public static final String GAMES = "games";
        public static final String WINED = "wined";
        public static final String EQUAL = "equal";
        public static final String LOSED = "losed";
        public static final String GOAL = "goal";
        public static final String MISSED = "missed";
    }

    /**
     * Its keys cover football, hockey and biathlon in one class, with FOOTBALL, HOCKEY and
     * BIATHLON naming the per-sport groups.
     */
    public static final class GetInformer {
        public static final String COMPETITION = "competition";
        public static final String MATCHES = "matches";
        public static final String MATCH_ID = "match_id";
        public static final String DATE = "date";
        public static final String TEAM_1 = "team1";
        public static final String TEAM_2 = "team2";
        public static final String SCORE = "score";
        /**
         * Named PRIORITY yet holding "num", the same text as GetCompetitionTable.NUM and
         * GetMatch.NUM, so a lookup with it reads whatever sits under "num".
         */
        public static final String PRIORITY = "num";
        public static final String BIATHLON = "biathlon";
        public static final String RACES = "races";
        /**
         * Differs from MATCH_ID above only in its text, "race_id" against "match_id";
         * DBInformerBiathlonBean stores the value as "raceid".
         */
        public static final String RACE_ID = "race_id";
        public static final String DESCR = "descr";
        public static final String STATUS = "status";
        public static final String AGENDA_ID = "agenda_id";
        public static final String GENDER = "gender";
        public static final String HOCKEY = "hockey";
        public static final String FOOTBALL = "football";
        public static final String SUBJECT = "subject";
    }

    /**
     * Four groups follow, marked by prefixes HOT_, PROM_, CATEGORIES_ and GALLERY_, and each group
     * repeats short keys such as "id", "title" and "image" rather than carrying unique strings.
     */
    public static final class GetMainPage {
        public static final String RESULT = "result";
        public static final String HOT = "hot_news";
        public static final String HOT_ID = "id";
        public static final String HOT_TITLE = "title";
        public static final String HOT_PREVIEW = "textPreview";
        public static final String HOT_DATE = "date";
        public static final String HOT_IMAGE = "image";
        public static final String HOT_PRIORITY = "priority";
        public static final String HOT_SOURCE = "source";
        public static final String HOT_SOURCE_URL = "sourceUrl";
        public static final String HOT_RUBRIC_ID = "rubric_id";

        /**
         * The text is exactly "promouted"; since comparison is by exact string, altering its
         * spelling here alone would stop it matching the same key elsewhere.
         */
        public static final String PROM = "promouted";
        public static final String PROM_ID = "id";
        public static final String PROM_TITLE = "title";
        public static final String PROM_IMAGE = "image";
        public static final String PROM_PREVIEW = "textPreview";

        public static final String CATEGORIES = "categories_main";
        public static final String CATEGORIES_ID = "id";
        public static final String CATEGORIES_TITLE = "title";
        public static final String CATEGORIES_PREVIEW = "textPreview";
        public static final String CATEGORIES_DATE = "date";
        public static final String CATEGORIES_IMAGE = "image";
        public static final String CATEGORIES_PRIORITY = "priority";
        public static final String CATEGORIES_RUBRIC_ID = "rubric_id";
        public static final String CATEGORIES_RUBRIC_NAME = "rubric_title";
        public static final String CATEGORIES_SOURCE = "source";
        public static final String CATEGORIES_SOURCE_URL = "sourceUrl";
        /**
         * Carries "id", the same as CATEGORIES_ID, so both constants read one entry and only the
         * surrounding context separates them.
         */
        public static final String CATEGORIES_PARENT_ID = "id";
        /**
         * Holds "name" while the sibling CATEGORIES_TITLE holds "title", so the parent and item
         * keys differ here even though their ids match.
         */
        public static final String CATEGORIES_PARENT_NAME = "name";

        public static final String GALLERY = "galleries";
        public static final String GALLERY_ID = "id";
        public static final String GALLERY_TITLE = "title";
        public static final String GALLERY_IMAGE = "image";
        public static final String GALLERY_PHOTO_COUNT = "photo_count";

        /**
         * The same "informer" text as the constant names suggest; no other class in this file
         * declares this key.
         */
        public static final String INFORMER = "informer";
    }

    /**
     * Holds two rubric-id keys with different text: RUBRIC_ID is "idRubric" and ID_RUBRIC is
     * "rubric_id", so choosing the wrong one reads a different entry.
     */
    public static final class GetArticle {
        public static final String ID = "id";
        public static final String RUBRIC_ID = "idRubric";
        public static final String RUBRIC_NAME = "rubric_title";
        public static final String ID_RUBRIC = "rubric_id";
        public static final String DATE = "date";
        public static final String TITLE = "title";
        public static final String IMAGE = "image";
        public static final String PRIORITY = "priority";
        public static final String SOURCE = "source";
        public static final String SOURCE_URL = "sourceUrl";
        /**
         * ID, GALLERY_ID, TAGS_ID and STORY_ID all carry "id", so these four constants name one
         * key in different contexts.
         */
        public static final String GALLERY_ID = "id";
        public static final String INFOGRAPHICS_ID = "infographics_id";
        /**
         * Named FOTO but holding "previewBig", which no other class in this file uses.
         */
        public static final String FOTO = "previewBig";
        public static final String GALLERY = "gallery";
        public static final String GALLERY_COUNT = "photo_count";
        public static final String STORIES = "story_news";
        public static final String TEXT = "text";
        public static final String TEXT_PREVIEW = "textPreview";
        public static final String TAGS_NAME = "name";
        public static final String TAGS_ID = "id";
        public static final String TYPE = "type";
        public static final String IS_COMMENTS = "has_comments";
        public static final String COMMENTS_COUNT = "comments_count";
        /**
         * Same "title" as TITLE above, so the story name and article title share one key string.
         */
        public static final String STORY_NAME = "title";
        public static final String STORY_ID = "id";
        public static final String TAGS = "tags";
        /**
         * The DB side keeps "countPhotoInGallery" in DBArticle.COUNT_PHOTO, which lacks the
         * trailing "Theme", so the two strings differ.
         */
        public static final String FOTO_COUNT  = "countPhotoInGalleryTheme";
        public static final String PHOTO_ARRAY = "photo_list";
        public static final String NEWS_IN_THEME = "theme_news";
    }

    public static final class GetInfographics {
        public static final String ID = "id";
        /**
         * Same "image_full" text as GetGalleryPhoto.PHOTO_FULL; DBInfogr.IMAGEFULL stores it as
         * "imagefull".
         */
        public static final String IMAGEFULL = "image_full";
        public static final String IMAGE = "image";
        public static final String TITLE = "title";
        public static final String DATE = "date";
        public static final String DESC = "description";
        public static final String URL = "url";
        public static final String SOURCE = "source";
        public static final String SOURCE_URL = "sourceUrl";
    }

    /**
     * Four keys; DESC is "description" here but "desc" in DBGalleryPhoto.
     */
    public static final class GetPhoto {
        public static final String TEXT = "text";
        public static final String DESC = "description";
        public static final String URL = "url";
        public static final String SOURCE = "source";
    }

    /**
     * ID is "_id", the form used by fifteen of the DB classes in this file, while DBGalleryPhoto
     * uses "autoid" and DBComments "id".
     */
    public static final class DBArticle  {
        public static final String ID ="_id";
        public static final String RUBRIC_NAME ="rubricname";
        public static final String RUBRIC_ID ="idrubric";
        public static final String ID_GALLERY ="idGallery";
        public static final String ID_INFOGRAPHICS ="idInfographics";
        public static final String TITLE ="title";
        public static final String IMAGE = "image";
        public static final String TAGS = "tags";
        public static final String STORIES = "stories";
        /**
         * PUB_DATE and STORE_DATE are separate keys, a pairing that recurs in most DB classes
         * here.
         */
        public static final String PUB_DATE = "pubdate";
        public static final String STORE_DATE = "storedate";
        public static final String PRIORITY = "priority";
        public static final String TEXT = "text";
        public static final String SOURCE = "source";
        public static final String SOURCE_URL = "sourceurl";
        public static final String TYPE = "type";
        /**
         * Uses camelCase among lowercase neighbours, so a lowercase rewrite of it would name a
         * different key.
         */
        public static final String ARRAY_PHOTO = "arrayPhotoNews";
        public static final String COUNT_PHOTO = "countPhotoInGallery";
        public static final String ISCOMMENTS = "iscomments";
        public static final String NEWS_IN_THEME = "newsintheme";
        public static final String COMMENTS_COUNT = "commentsCount";
        public static final String TEXT_PREVIEW = "textpreview";
        /**
         * No Get class in this file declares a matching external-url key.
         */
        public static final String EXT_URL = "exturl";

    }

    public static final class DBLocality {
        public static final String ID ="_id";
        public static final String PARENT_ID ="parentid";
        public static final String NAME ="name";
        public static final String COUNTRY_ID = "countryid";
        public static final String IS_CITY = "iscity";
        public static final String HAS_STATE = "hasstate";
        public static final String STORE_DATE = "storedate";
    }

    /**
     * STORE_DATE here is camelCase "storeDate", while DBArticle, DBLocality and other classes use
     * lowercase "storedate".
     */
    public static final class DBCompetition {
        public static final String ID ="_id";
        /**
         * A separate "compId" key beside ID, so the competition id and the "_id" value are kept as
         * two entries.
         */
        public static final String COMP_ID ="compId";
        public static final String NAME ="name";
        public static final String TYPE = "type";
        public static final String STORE_DATE = "storeDate";
    }

    /**
     * DBCompetTable and DBCompetMatches share ID, NAME, AGENDA_ID, SEASONS, STAGES, STAGE_ID,
     * COMP_ID, CURRENT and STORE_DATE with identical text.
     */
    public static final class DBCompetTable {
        public static final String ID ="_id";
        public static final String NAME ="name";
        public static final String AGENDA_ID ="agendaId";
        public static final String SEASONS = "seasons";
        public static final String STAGES = "stages";
        public static final String STAGE_ID = "stageId";
        public static final String COMP_ID = "compId";
        public static final String CURRENT = "current";
        /**
         * Holds "groups" while GetCompetitionTable.GROUPS holds "tables".
         */
        public static final String GROUPS = "groups";
        public static final String STORE_DATE = "storeDate";
    }

    public static final class DBCompetMatches {
        public static final String ID ="_id";
        public static final String NAME ="name";
        public static final String AGENDA_ID ="agendaId";
        public static final String SEASONS = "seasons";
        public static final String STAGES = "stages";
        public static final String STAGE_ID = "stageId";
        public static final String COMP_ID = "compId";
        /**
         * TOUR_ID and CURRENT_TOUR are distinct camelCase keys with no equal in DBCompetTable.
         */
        public static final String TOUR_ID = "tourId";
        public static final String CURRENT_TOUR = "currentTour";
        public static final String CURRENT = "current";
        public static final String MATCHES = "matches";
        public static final String TOURS = "tours";
        public static final String STORE_DATE = "storeDate";
    }

    /**
     * Every one of its twelve constants reappears in DBMatchHockey with the same name and the same
     * text; DBMatchHockey only adds the two player keys.
     */
    public static final class DBMatchFootball {
        public static final String DATE ="date";
        public static final String MATCH_ID ="matchId";
        public static final String TEAMS_INFO ="teamsInfo";
        public static final String SCORE ="score";
        public static final String STATUS ="status";
        /**
         * Named FIRST_TIME_SCORE and holding "ftscore", the same text in DBMatchHockey.
         */
        public static final String FIRST_TIME_SCORE ="ftscore";
        public static final String GENERAL_STATISTICS ="generalSt";
        public static final String EXTRA_STATISTICS = "extraSt";
        public static final String LIVE_MSG = "liveMsg";
        public static final String STORE_DATE = "storeDate";
        public static final String STATUS_DESCR = "statusDescr";
        public static final String TITLE = "title";
    }

    public static final class DBMatchHockey {
        public static final String DATE ="date";
        public static final String MATCH_ID ="matchId";
        public static final String TEAMS_INFO ="teamsInfo";
        public static final String SCORE ="score";
        public static final String STATUS ="status";
        public static final String FIRST_TIME_SCORE ="ftscore";
        public static final String STATUS_DESCR = "statusDescr";
        public static final String TITLE = "title";
        public static final String STORE_DATE = "storeDate";
        /**
         * PLAYERS_EVENT and PLAYERS_GOALS are the only hockey keys with no football counterpart.
         */
        public static final String PLAYERS_EVENT = "playersEvent";
        public static final String PLAYERS_GOALS = "playersGoals";
        public static final String GENERAL_STATISTICS ="generalSt";
        public static final String EXTRA_STATISTICS = "extraSt";
        public static final String LIVE_MSG = "liveMsg";

    }

    /**
     * Lacks an ID key, as do the football and hockey match classes; MATCH_ID "matchId" is the
     * shared identifier key.
     */
    public static final class DBMatchBiathlon{
        public static final String PERSONAL ="personal";
        public static final String RESULTS ="results";
        public static final String MATCH_ID ="matchId";
        public static final String GENDER ="gender";
        public static final String NAME ="name";
        public static final String DATE ="date";
        public static final String LIVE_MSG = "liveMsg";
        /**
         * Holds "stateDescr", which differs from "statusDescr" in the football and hockey classes,
         * so a description read through one class's key misses the other's entry.
         */
        public static final String STATE_DESCR = "stateDescr";
        public static final String STORE_DATE = "storeDate";
        public static final String STATUS = "status";
        public static final String TITLE = "title";
    }

    public static final class DBInfogr {
        public static final String ID = "_id";
        public static final String TITLE = "title";
        public static final String IMAGE = "image";
        public static final String IMAGEFULL = "imagefull";
        public static final String DESCRIPTION = "description";
        public static final String SOURCE = "source";
        public static final String SOURCE_URL = "sourceurl";
        public static final String DATE_SHORT = "dateshort";
        public static final String DATE_FULL = "datefull";
        public static final String PUB_DATE = "pubdate";
        public static final String STORE_DATE = "storedate";
        /**
         * "gr" is the GROUP text in DBInfogr, DBStoryBloc, DBStoryMain, DBNewsTag and DBGalleries,
         * while DBComments.GROUP is "group".
         */
        public static final String GROUP = "gr";
    }

    /**
     * Three keys: the row id, a sports key and a camelCase store date.
     */
    public static final class DBInformerSettings {
        public static final String ID = "_id";
        public static final String SPORTS = "sports";
        public static final String STORE_DATE = "storeDate";
    }

    /**
     * Covers both football and hockey rows, with IS_FOOTBALL as the key that tells them apart and
     * two separate priority keys for main and competition order.
     */
    public static final class DBInformerFootballHockeyBean {
        /**
         * Lowercase "matchid", unlike "matchId" in DBMatchFootball and DBMatchHockey, so the two
         * never match under exact comparison.
         */
        public static final String MATCH_ID = "matchid";
        public static final String TEAM_1_NAME = "team1name";
        public static final String TEAM_2_NAME = "team2name";
        public static final String SCORE = "score";
        public static final String PRIORITY_IN_MAIN = "prioritymain";
        public static final String PRIORITY_IN_COMPETITION = "prioritycomp";
        public static final String IS_FOOTBALL = "isfootball";
        public static final String STATUS = "status";
        public static final String DATE = "date";
        public static final String DATE_SHORT = "dateshort";
        public static final String COMPETITION = "competition";
        public static final String STORE_DATE = "storedate";
        /**
         * The only camelCase key in this class; DBInformerBiathlonBean uses the same "agendaId".
         */
        public static final String AGENDA_ID = "agendaId";
    }

    /**
     * Shares STATUS, DATE, COMPETITION, DATE_SHORT, STORE_DATE and AGENDA_ID text with
     * DBInformerFootballHockeyBean, but has a single PRIORITY key.
     */
    public static final class DBInformerBiathlonBean {
        public static final String RACE_ID = "raceid";
        public static final String PRIORITY = "priority";
        public static final String DESCR = "descr";
        public static final String SUBJECT = "subject";
        public static final String STATUS = "status";
        public static final String DATE = "date";
        public static final String COMPETITION = "competition";
        public static final String DATE_SHORT = "dateshort";
        public static final String GENDER = "gender";
        public static final String STORE_DATE = "storedate";
        public static final String AGENDA_ID = "agendaId";
    }

    /**
     * DATE_SHORT and DATE_FULL join PUB_DATE and STORE_DATE, the same four date keys that DBInfogr
     * and DBNotificationNews declare.
     */
    public static final class DBStoryBloc {
        public static final String ID = "_id";
        public static final String TITLE = "title";
        public static final String IMAGE = "image";
        public static final String DESCRIPTION ="description";
        public static final String PUB_DATE = "pubdate";
        public static final String STORE_DATE = "storedate";
        public static final String GROUP = "gr";
        public static final String DATE_SHORT = "dateshort";
        public static final String DATE_FULL = "datefull";
    }

    public static final class DBNotificationNews {
        public static final String ID ="_id";
        public static final String TITLE ="title";
        public static final String IMAGE ="image";
        public static final String RUBRIC_NAME ="rubricname";
        public static final String DATE_SHORT = "dateshort";
        public static final String DATE_FULL = "datefull";
        public static final String STORE_DATE = "storedate";
        public static final String PUB_DATE = "pubdate";

    }

    /**
     * ID_NEWS carries "idnews", the same text as DBNewsTag.ID_NEWS, so both classes name the news
     * link identically.
     */
    public static final class DBStoryMain {
        public static final String ID = "_id";
        public static final String ID_NEWS = "idnews";
        public static final String ID_STORY = "idstory";
        public static final String PUB_DATE = "pubdate";
        public static final String STORE_DATE = "storedate";
        public static final String GROUP = "gr";
    }

    public static final class DBNewsTag {
        public static final String ID = "_id";
        public static final String ID_NEWS = "idnews";
        /**
         * Lowercase "idtag", with no matching key in any Get class.
         */
        public static final String ID_TAG = "idtag";
        public static final String PUB_DATE = "pubdate";
        public static final String STORE_DATE = "storedate";
        public static final String GROUP = "gr";
    }

    /**
     * PHOTO_COUNT here is "photocount", unlike the Get-side "photo_count".
     */
    public static final class DBGalleries {
        public static final String ID = "_id";
        public static final String RUBRIC_ID = "rubricid";
        public static final String PUB_DATE = "pubdate";
        public static final String STORE_DATE = "storedate";
        public static final String TITLE = "title";
        public static final String URL = "url";
        public static final String IMAGE = "image";
        public static final String DESCRIPTION = "description";
        public static final String PHOTO_COUNT = "photocount";
        public static final String GROUP = "gr";
    }

    public static final class DBRubrics {
        public static final String ID = "_id";
        public static final String ID_PARENT = "idParent";
        public static final String NAME = "name";
        public static final String NUMBER = "number";
        public static final String IS_SHOWN = "isShown";
        public static final String TYPE = "type";
        public static final String NAME_ROD = "nameRod";
    }

    public static final class DBGalleryPhoto {
        /**
         * Holds "autoid" rather than the "_id" used by most DB classes.
         */
        public static final String ID = "autoid";
        public static final String GALLERYID = "galleryid";
        public static final String TITLE = "title";
        public static final String DESC = "desc";
        public static final String SOURCE_URL = "sourceurl";
        public static final String SOURCE = "source";
        public static final String PUB_DATE = "pubdate";
        public static final String STORE_DATE = "storedate";
        /**
         * The key "full" is the DB form of GetGalleryPhoto.PHOTO_FULL "image_full".
         */
        public static final String FULL = "full";
    }

    public static final class GetGalleryPhoto {
        public static final String ID = "id";
        public static final String PHOTO_FULL = "image_full";
        public static final String PHOTO_URL = "url";
        public static final String PHOTOLIST = "photo_list";
        public static final String PHOTO_SOURCE = "source";
        public static final String PHOTO_SOURCEURL = "sourceUrl";
        public static final String TITLE = "title";
        public static final String DESC = "description";
        public static final String DATE = "date";
    }

    /**
     * STORE_DATE_TEXT is "storetext" while STORE_DATE is "storedate", so the two store-date keys
     * stay separate.
     */
    public static final class DBFav {
        public static final String ID = "_id";
        public static final String PUB_DATE = "pubdate";
        public static final String DATE_SHORT = "dateshort";
        public static final String DATE_FULL = "datefull";
        public static final String STORE_DATE_TEXT = "storetext";
        public static final String STORE_DATE = "storedate";
        /**
         * ITEM_TYPE and ITEM_ID are distinct keys, so a row needs both to be told apart.
         */
        public static final String ITEM_TYPE = "itemtype";
        public static final String ITEM_ID = "itemid";
        public static final String TITLE = "title";
        public static final String RUBRIC_NAME = "rubricname";
        public static final String SOURCE = "source";
    }

    /**
     * ID is "id" here, not "_id"; PARENT_ID and PARENT_AUTHOR drop the underscores that
     * GetComments uses.
     */
    public static final class DBComments {
        public static final String ID = "id";
        public static final String DATE = "date";
        public static final String AUTHOR = "author";
        public static final String TEXT = "text";
        public static final String PARENT_ID = "parentid";
        public static final String PARENT_AUTHOR = "parentauthor";
        public static final String GROUP = "group";
        public static final String DATE_SHORT = "dateshort";
        public static final String DATE_FULL = "datefull";
    }

    /**
     * Five keys; CURRENT and SELECTORS sit beside a single DATA key.
     */
    public static final class DBBiathlonOverall {
        public static final String ID = "_id";
        public static final String DATA = "data";
        public static final String CURRENT = "current";
        public static final String SELECTORS = "selectors";
        public static final String STORE_DATE = "storeDate";
    }

    /**
     * Six keys, each matching a DBComments constant by name but differing in text for PARENT_ID
     * and PARENT_AUTHOR.
     */
    public static final class GetComments {
        public static final String ID = "id";
        public static final String DATE = "date";
        public static final String AUTHOR = "author";
        public static final String TEXT = "text";
        public static final String PARENT_ID = "parent_id";
        public static final String PARENT_AUTHOR = "parent_author";
    }

    /**
     * Six keys; RUBRIC_ID repeats the "rubric_id" text of GetNews and GetGalleries.
     */
    public static final class GetStories {
        public static final String ID = "id";
        public static final String TITLE = "title";
        public static final String DESCRIPTION = "description";
        public static final String RUBRIC_ID = "rubric_id";
        public static final String IMAGE = "image";
        public static final String DATE = "date";
    }

    /**
     * Forty-four keys in one class; NUM, TEAM_1, TEAM_2 and TOUR_NAME repeat text already used by
     * other Get classes.
     */
    public static final class GetMatch {
        public static final String DATE = "date";
        public static final String INFO = "info";
        public static final String NAME = "name";
        public static final String IMAGE = "image";
        public static final String COMPETITION = "competition";
        public static final String RESULT = "result";
        public static final String MEMBERS = "members";
        public static final String CITY = "city";
        public static final String COUNTRY = "country";
        public static final String STADIUM = "stadium";
        public static final String STATE = "state";
        public static final String TIME = "time";
        public static final String REFEREE = "referee";
        public static final String STATS = "stats";
        public static final String PLAYER = "player";
        public static final String NUM = "num";
        public static final String PLACE = "place";
        public static final String EVENTS = "events";
        public static final String TYPE = "type";
        public static final String ID = "id";
        public static final String TEXT = "text";
        public static final String ROLE = "role";
        public static final String GENDER = "gender";
        /**
         * SHORT_FIRSTNAME and FIRSTNAME are separate keys, "short_firstname" and "firstname".
         */
        public static final String SHORT_FIRSTNAME = "short_firstname";
        public static final String FIRSTNAME = "firstname";
        public static final String LASTNAME = "lastname";
        public static final String TEAM_1 = "team1";
        public static final String TEAM_2 = "team2";
        public static final String TOUR_NAME = "tour_name";
        public static final String TEAM = "team";
        public static final String STAGE = "stage";
        public static final String TIMESCORE_TXT = "timescore_txt";
        public static final String SCORE_TXT = "score_txt";
        public static final String YELLOW2CARD = "yellow2card";
        public static final String PERIOD = "period";
        /**
         * FROM_MINUTE and TO_MINUTE are distinct strings, "from_minute" and "to_minute".
         */
        public static final String FROM_MINUTE = "from_minute";
        public static final String TO_MINUTE = "to_minute";
        public static final String GOAL = "goal";
        public static final String GOALS = "goals";
        public static final String TRAINER = "trainer";
        public static final String STATUS = "status";
        /**
         * EXT_STAT "ext_stat" and STATS_TXT "stats_txt" differ from STATS "stats", so each reads
         * its own entry.
         */
        public static final String EXT_STAT = "ext_stat";
        public static final String STATS_TXT = "stats_txt";
        public static final String TRANSLATION = "translation";
    }
}
