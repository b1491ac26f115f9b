/*
 * Builds the content API's endpoint URLs from a host, a path suffix and a storage folder supplied
 * through URLManagerConstants, and keeps a shared query string that identifies the install. init
 * must run before getUrl or getAuthUrl carry any parameters, since urlParams starts empty. It
 * looks for the first distributor and the app uid in preferences, then in text files in the
 * external folder, and otherwise creates them and writes them back. The same folder holds
 * persistent.txt, a JSON object that the persistent helpers read and rewrite whole. Nothing here
 * assigns INSTANCE, so getInstanceBase returns whatever other code has stored there.
 */
package ru.pelraro.contentapps.engine.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONObject;

import ru.pelraro.contentapps.engine.activity.MainBase;

public class URLManagerBase {
    /**
     * Appended to the path from checkExternalDir, so the leading slash is what separates the
     * folder from the file name.
     */
    private static final String PERSISTENT_JSON = "/persistent.txt";
    public final String HOST_URL;
    public final String EXTERNAL_DIR;
    private static final String LOG_TAG = "url_manager";
    protected final String BASE_URL;
    public final String GET_RUBRICS;
    public final String GET_MAIN_PAGE;
    public final String GET_MY_FEED;
    public final String GET_NEWS;
    public final String GET_ARTICLE;
    public final String GET_GALLERIES;
    public final String GET_GALLERY;
    public final String GET_INFOGRAPHICS;
    public final String GET_INFOGRAPHIC;
    public final String GET_VIDEOS;
    public final String GET_STORY_BLOC;
    public final String GET_STORY_MAIN;
    public final String GET_NEWS_BY_TAG;
    public final String SEARCH;
    public final String GET_COMMENTS;
    public final String COMPLAIN_COMMENTS;
    public final String GET_COMMENTS_COUNT;
    public final String GET_NEWS_EXT_URL;
    public final String GET_COUNTRY;
    public final String GET_STATE;
    public final String GET_CITY;
    public final String GET_MY_CITY;
    public final String SHARE;
    public final String POST_COMMENT;
    public final String PUSH_GET_UID;
    public final String PUSH_SET_SETTINGS;
    public final String AUTH_BASE;
    public final String BF_1;
    public final String BF_2;
    /**
     * Stays empty until init runs, so URLs built before that end with a bare '?' or '&'.
     */
    private String urlParams = "";
    protected static URLManagerBase INSTANCE;

    /**
     * Used for endpoints that have no query of their own; after init, getUrl(GET_NEWS) gives
     * GET_NEWS + "?first=...&current=...&appuid=...".
     */
    public String getUrl(final String start) {
        return start + "?" + urlParams;
    }
    /**
     * Joins with '&' for URLs that already carry a query, such as BF_2, so the shared parameters
     * extend that query instead of starting a second one.
     */
    public String getAuthUrl(final String start) {
        return start + "&" + urlParams;
    }

    /**
     * Preferences come before the files, and the files before fresh values; whichever source
     * supplies them, both values are written to preferences at the end, so the next start finds
     * them there.
     */
    public void init(Context context) {
        String first_d = PrefManagerBase.getPrefs().getString("pref_first_distrib", "");
        String appuid = PrefManagerBase.getPrefs().getString("pref_app_uid", "");
        SharedPreferences.Editor editor = PrefManagerBase.getPrefs().edit();
        if (TextUtils.isEmpty(first_d)) {
            // Gives empty or null when storage isn't mounted, the file is missing or the file is
            // empty (readLine then returns null, which isEmpty treats as empty).
            first_d = tryToGetFirstDistributorFromExternalStorage();
        }
        if (TextUtils.isEmpty(first_d)) {
            // With no record anywhere, this install's own distributor becomes the first one and is
            // saved to distributor.txt, so a later init with empty preferences reads it from
            // there.
            MainBase.FIRST_DISTRIBUTOR = MainBase.CURRENT_DISTRIBUTOR;
            writeToExternalStorageCurrentDistributorAsFirstOne();
        }
        else {
            MainBase.FIRST_DISTRIBUTOR = first_d;
        }
        if (TextUtils.isEmpty(appuid)) {
            appuid = getAppUidExternal();
            if (!TextUtils.isEmpty(appuid)) {
                PrefManagerBase.getPrefs().edit().putString("pref_app_uid", MainBase.APP_UID).commit();
            }
        }
        if (TextUtils.isEmpty(appuid)) {
            // The new uid is written to appuid.txt; the result is ignored, so a failed write only
            // logs a warning.
            MainBase.APP_UID = makeAppUid();
            writeAppUidToExternal();
        }
        else {
            MainBase.APP_UID = appuid;
        }
        editor.putString("pref_first_distrib", MainBase.FIRST_DISTRIBUTOR);
        editor.putString("pref_app_uid", MainBase.APP_UID);
        editor.commit();
        // Values are joined without URL encoding. For example, first "x", current "y" and uid
        // "1234" give "first=x&current=y&appuid=1234".
        urlParams =   "first="   + MainBase.FIRST_DISTRIBUTOR +
                "&current=" + MainBase.CURRENT_DISTRIBUTOR +
                "&appuid=" + MainBase.APP_UID;
    }

    public static URLManagerBase getInstanceBase() {
        return INSTANCE;
    }

    /**
     * EXTERNAL_DIR and BASE_URL are plain concatenations, so any separator must come from the
     * constants; each endpoint is BASE_URL plus a method name, for example BASE_URL "h/api/" gives
     * "h/api/getRubrics".
     */
    public URLManagerBase(URLManagerConstants constants) {
        HOST_URL     = constants.getHOST_URL();
        EXTERNAL_DIR = Environment.getExternalStorageDirectory() + constants.getEXTERNAL_DIR();
        BASE_URL     = HOST_URL + constants.getBASE_URL_SUFFIX();
        GET_RUBRICS  = BASE_URL + "getRubrics";
        GET_MAIN_PAGE = BASE_URL + "getMainPage";
        GET_MY_FEED = BASE_URL + "getNews";
        GET_NEWS = BASE_URL + "getRubricNews";
        GET_ARTICLE = BASE_URL + "getNewsById";
        GET_GALLERIES = BASE_URL + "getGalleries";
        GET_GALLERY = BASE_URL + "getGalleryById";
        GET_INFOGRAPHICS = BASE_URL + "getInfographics";
        GET_INFOGRAPHIC = BASE_URL + "getInfographicsById";
        GET_VIDEOS = BASE_URL + "getVideo";
        GET_STORY_BLOC = BASE_URL + "getStories";
        GET_STORY_MAIN = BASE_URL + "getStoryNews";
        GET_NEWS_BY_TAG = BASE_URL + "getNewsByTag";
        SEARCH = BASE_URL + "search";
        GET_COMMENTS = BASE_URL + "getComments";
        COMPLAIN_COMMENTS = BASE_URL + "complaintComment";
        GET_COMMENTS_COUNT = BASE_URL + "getCommentsCount";
        GET_NEWS_EXT_URL = BASE_URL + "getNewsUrl";
        GET_COUNTRY = BASE_URL + "getListCountry";
        GET_STATE   = BASE_URL + "getListState";
        GET_CITY    = BASE_URL + "getListCity";
        GET_MY_CITY = BASE_URL + "getMyCity";
        SHARE = BASE_URL + "share_mir";
        POST_COMMENT = BASE_URL + "postComment";
        PUSH_GET_UID  = BASE_URL + "push/getUID";
        PUSH_SET_SETTINGS  = BASE_URL + "push/setSettings";
        // The auth URLs don't depend on the constants.
        AUTH_BASE = "https://auth.example/";
        BF_1 = AUTH_BASE + "bfish?mp=android";
        BF_2 = AUTH_BASE + "auth?bfish=1&mobile=1&lite=1&simple=1&useragent=android&mp=android&mob_json=1";
    }

    /**
     * Supplies the per-app values that the constructor combines; each getter is called once,
     * during construction.
     */
    public static interface URLManagerConstants {
        String getHOST_URL();
        String getEXTERNAL_DIR();
        String getBASE_URL_SUFFIX();
    }

    /**
     * A read-only mount is accepted too, since this path only reads.
     */
    private String tryToGetFirstDistributorFromExternalStorage() {
        String res = "";
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            res = readFileContent(EXTERNAL_DIR + "/distributor.txt");
        }
        return res;
    }

    /**
     * Returns only the first line of the file: "" if it can't be opened or read, and null if it
     * exists but is empty. Closing the DataInputStream also closes the FileInputStream it wraps.
     */
    private String readFileContent(String filename){
        String res_s = "";
        DataInputStream in = null;
        try {
            FileInputStream fis = new FileInputStream(new File(filename));
            in = new DataInputStream(fis);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            res_s = br.readLine();
        } catch (IOException e) {

        }
        finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e1) {
                }
            }
        }
        return res_s;
    }

    /**
     * Returns the whole file decoded with the platform charset, or "" when the file is missing or
     * can't be read. Unlike the distributor lookup, it doesn't check storage state but creates the
     * folder first.
     */
    private String getAppUidExternal() {
        String res = "";
        File file = null;
        try {
            file = new File(checkExternalDir(), "appuid.txt");
            FileInputStream fin = new FileInputStream(file);
            try {
                byte fileContent[] = new byte[(int)file.length()];
                fin.read(fileContent);
                res = new String(fileContent);
            } finally {
                fin.close();
            }
        } catch (IOException e) {
        }
        return res;
    }

    /**
     * Returns false and logs a warning when the file can't be written.
     */
    private boolean writeAppUidToExternal() {
        boolean res = false;
        File file = null;
        try {
            file = new File(checkExternalDir(), "appuid.txt");
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(MainBase.APP_UID.getBytes());
            } finally {
                fos.close();
            }
            res = true;
        } catch (IOException e) {
            Log.w(LOG_TAG, "cannot write to file: ", e);
        }
        return res;
    }

    /**
     * Overwrites any existing file; returns true only once the bytes are written and the stream is
     * closed.
     */
    public boolean saveStringToFile(final String value, final String fname) {
        boolean res = false;
        File file = null;
        try {
            file = new File(fname);
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(value.getBytes());
            } finally {
                fos.close();
            }
            res = true;
        } catch (IOException e) {
            Log.w(LOG_TAG, "cannot write to file: ", e);
        }
        return res;
    }

    private boolean writeToExternalStorageCurrentDistributorAsFirstOne() {
        return saveStringToFile(MainBase.CURRENT_DISTRIBUTOR, checkExternalDir() + "/distributor.txt");
    }

    // Current time followed by one digit per device property (its length modulo 10)
    private String makeAppUid() {
        // The leading "" makes each + a string join rather than an addition, so 13 digits follow
        // the time; for example, a 12-character BOARD appends "2".
        String res = "" + System.currentTimeMillis() + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10 +
                Build.HOST.length() % 10 + Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 +
                Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10 +
                Build.TYPE.length() % 10 + Build.USER.length() % 10;
        return res;
    }

    /**
     * Creates the whole folder chain if needed and ignores whether mkdirs succeeded; callers only
     * see a failure when opening a file in it fails.
     */
    public String checkExternalDir(){
        File dir = new File (EXTERNAL_DIR);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Any failure, whether a missing file, an empty file (null from readFileContent) or bad JSON,
     * yields an empty object, so callers never get null. Only the first line is parsed, which fits
     * the single line written by JSONObject.toString().
     */
    public JSONObject getPersistentJSON() {
        JSONObject obj;
        try {
            String fsname = checkExternalDir() + PERSISTENT_JSON;
            String val = readFileContent(fsname);
            obj = new JSONObject(val);
        }
        catch (Throwable e) {
            obj = new JSONObject();
        }
        return obj;
    }

    public boolean savePersistentJSON(JSONObject obj) {
        return saveStringToFile(obj.toString(), checkExternalDir() + PERSISTENT_JSON);
    }

    /**
     * Reads the file on every call; optInt returns default_val when the field is absent or not
     * numeric.
     */
    public int getPersistentInt(String field, int default_val) {
        return getPersistentJSON().optInt(field, default_val);
    }

    /**
     * Reads, changes and rewrites the whole file, so other fields are kept; returns false if the
     * write fails.
     */
    public boolean savePersistentInt(String field, int value) {
        boolean res = false;
        try {
            JSONObject obj = getPersistentJSON();
            obj.put(field, value);
            res = savePersistentJSON(obj);
        }
        catch (Throwable e) {
        }
        return res;
    }

}
