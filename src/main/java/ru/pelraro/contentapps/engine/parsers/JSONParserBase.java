/*
 * Converts JSON returned by a content API into the app's bean objects: rubrics, news lists,
 * galleries, stories, infographics, search results, the main page feed, full articles, gallery
 * photos and comments. Every public parser takes a JSONArray or JSONObject and returns one bean or
 * a list of beans in input order. Required keys are read with get* calls, which throw
 * JSONException when a key is missing or has the wrong type; optional keys use opt* with a
 * default. Server dates come in seconds and are multiplied by 1000 into milliseconds. Each batch
 * stamps one shared store time taken from System.currentTimeMillis() at the start of the call.
 */
package ru.pelraro.contentapps.engine.parsers;

import android.text.Html;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.contentapps.engine.beans.ArticleBean;
import ru.pelraro.contentapps.engine.beans.CommentsBean;
import ru.pelraro.contentapps.engine.beans.GalleriesBloc;
import ru.pelraro.contentapps.engine.beans.GalleryPhotoBean;
import ru.pelraro.contentapps.engine.beans.Infographic;
import ru.pelraro.contentapps.engine.beans.MainPageNews;
import ru.pelraro.contentapps.engine.beans.NewsBloc;
import ru.pelraro.contentapps.engine.beans.NewsMain;
import ru.pelraro.contentapps.engine.beans.PairLongString;
import ru.pelraro.contentapps.engine.beans.Rubric;
import ru.pelraro.contentapps.engine.beans.SearchNews;
import ru.pelraro.contentapps.engine.beans.StoryBloc;
import ru.pelraro.contentapps.engine.interfaces.ArticleArray;
import ru.pelraro.contentapps.engine.utils.Comparators;

/**
 * Holds no per-call state, so one shared instance can parse any number of responses; every result
 * is built from the method's arguments and the current clock.
 */
public class JSONParserBase {

    /**
     * Shared instance returned by getInstance; because the field is protected and not final, a
     * subclass can assign its own instance here so that getInstance returns the subclass.
     */
    protected static JSONParserBase INSTANCE = new JSONParserBase();

    public static JSONParserBase getInstance() {
        return INSTANCE;
    }

    /**
     * Builds one Rubric per array element by calling getRubric, in array order; an empty array
     * gives an empty list, and the first malformed element aborts the whole call with
     * JSONException.
     */
    public ArrayList<Rubric> getRubrics(JSONArray in) throws JSONException {
        final int count = in.length();

        final ArrayList<Rubric> result = new ArrayList<Rubric>(count);

        for (int i = 0; i < count; i++) {
            JSONObject rubricItem = in.getJSONObject(i);
            result.add(getRubric(rubricItem));
        }

        return result;
    }

    /**
     * Override point for subclasses that need extra rubric fields; id, parent_id, name, nameRod
     * and number are all required.
     */
    protected Rubric getRubric(JSONObject rubricItem) throws JSONException {

        final Rubric rubric = new Rubric();

        rubric.setId(rubricItem.getLong("id"));
        rubric.setIdParent(rubricItem.getLong("parent_id"));
        rubric.setName(rubricItem.getString("name"));
        rubric.setNameRod(rubricItem.getString("nameRod"));
        rubric.setNumber(rubricItem.getInt("number"));
        // A missing feed_enabled counts as 1, so the feed is enabled by default; any non-zero
        // value, such as 2, also gives true, and only 0 disables it.
        rubric.setFeedEnabled(rubricItem.optInt("feed_enabled", 1) != 0);
        return rubric;
    }

    /**
     * Delegates to the shared private parser with the flag false.
     */
    public ArrayList<NewsBloc> getNewsBloc(JSONArray in) throws JSONException {
        return getNewsBloc(in, false);
    }

    /**
     * Delegates to the shared private parser with the flag true, so story lists are read from the
     * same keys as ordinary news blocks.
     */
    public ArrayList<NewsBloc> getNewsStory(JSONArray in) throws JSONException {
        return getNewsBloc(in, true);
    }

    /**
     * Reads each element into a NewsBloc; all keys used here are required, so one element missing,
     * say, textPreview makes the whole list fail rather than skipping that item.
     */
    private ArrayList<NewsBloc> getNewsBloc(JSONArray in, boolean story) throws JSONException {
        final int count = in.length();
        final ArrayList<NewsBloc> result = new ArrayList<NewsBloc>(count);

        // Read once before the loop so every block in this batch carries the same store time,
        // which lets the batch be told apart from others by a single value.
        final long storeDate = System.currentTimeMillis();

        for (int i = 0; i < count; i++) {
            final JSONObject newsBlocItem = in.getJSONObject(i);
            final NewsBloc newsBloc = new NewsBloc();
            newsBloc.setId(newsBlocItem.getLong("id"));
            newsBloc.setRubricId(newsBlocItem.getLong("rubric_id"));
            newsBloc.setRubricName(newsBlocItem.getString("rubric_title"));

            // The server sends seconds; for example, 1000000000 becomes 1000000000000
            // milliseconds, the unit System.currentTimeMillis also uses for the store date.
            newsBloc.setPubDate(newsBlocItem.getLong("date") * 1000);
            newsBloc.setSource(newsBlocItem.getString("source"));
            newsBloc.setSourceUrl(newsBlocItem.getString("sourceUrl"));

            newsBloc.setStoreDate(storeDate);

            // Html.fromHtml decodes entities and drops tags, and toString keeps only the plain
            // text, so a title like "A &amp; B" is stored as "A & B".
            newsBloc.setTitle(Html.fromHtml(newsBlocItem.getString("title")).toString());

            newsBloc.setImage(newsBlocItem.getString("image"));

            newsBloc.setMain(newsBlocItem.getInt("is_main"));

            newsBloc.setPreviewText(Html.fromHtml(newsBlocItem.getString("textPreview")).toString());

            result.add(newsBloc);
        }
        return result;
    }

    /**
     * Parses a single gallery block without setting a store date; getGalleriesBloc sets that
     * afterwards, so callers using this method directly get whatever default the bean has.
     */
    public GalleriesBloc getGalleryBloc(JSONObject galleriesBlocItem) throws JSONException {
        final GalleriesBloc galleriesBloc = new GalleriesBloc();
        galleriesBloc.setId(galleriesBlocItem.getLong("id"));
        galleriesBloc.setRubricId(galleriesBlocItem.getLong("rubric_id"));
        galleriesBloc.setPubDate(galleriesBlocItem.getLong("date") * 1000);
        galleriesBloc.setTitle(Html.fromHtml(galleriesBlocItem.getString("title")).toString());
        galleriesBloc.setDescription(Html.fromHtml(galleriesBlocItem.getString("description"))
                .toString());
        galleriesBloc.setImage(galleriesBlocItem.getString("image"));
        galleriesBloc.setPhotoCount(galleriesBlocItem.getInt("photo_count"));
        galleriesBloc.setUrl(galleriesBlocItem.getString("url"));
        return galleriesBloc;
    }

    public ArrayList<GalleriesBloc> getGalleriesBloc(JSONArray in) throws JSONException {
        final int count = in.length();
        final ArrayList<GalleriesBloc> result = new ArrayList<GalleriesBloc>(count);

        final long storeDate = System.currentTimeMillis();

        for (int i = 0; i < count; i++) {
            final JSONObject galleriesBlocItem = in.getJSONObject(i);
            final GalleriesBloc gb = getGalleryBloc(galleriesBlocItem);
            // Stamped after getGalleryBloc returns, because that method leaves the store date
            // unset.
            gb.setStoreDate(storeDate);
            result.add(gb);
        }
        return result;
    }

    public ArrayList<StoryBloc> getStoryBloc(JSONArray in) throws JSONException {
        final int count = in.length();
        final ArrayList<StoryBloc> result = new ArrayList<StoryBloc>(count);

        final long storeDate = System.currentTimeMillis();

        for (int i = 0; i < count; i++) {
            final JSONObject storyBlocItem = in.getJSONObject(i);
            result.add(getStoryBloc(storyBlocItem, storeDate));
        }
        return result;
    }

    /**
     * Final so subclasses cannot change how a story is read; the caller supplies storeDate so a
     * batch can share one time. The JSON key url is stored as the source URL.
     */
    public final StoryBloc getStoryBloc(JSONObject storyBlocItem, long storeDate) throws JSONException {
        final StoryBloc storyBloc = new StoryBloc();
        storyBloc.setId(storyBlocItem.getLong("id"));
        storyBloc.setRubricId(storyBlocItem.getLong("rubric_id"));
        storyBloc.setPubDate(storyBlocItem.getLong("date") * 1000);
        storyBloc.setStoreDate(storeDate);
        storyBloc.setTitle(Html.fromHtml(storyBlocItem.getString("title")).toString());
        storyBloc.setDescription(Html.fromHtml(storyBlocItem.getString("description")).toString());
        storyBloc.setImage(storyBlocItem.getString("image"));
        storyBloc.setSourceUrl(storyBlocItem.getString("url"));

        return storyBloc;
    }

    /**
     * Every item receives the same parentId from the caller, and the server-given priority is kept
     * as sent.
     */
    public ArrayList<NewsMain> getNewsMain(JSONArray in, long parentId) throws JSONException {
        final int count = in.length();
        final ArrayList<NewsMain> result = new ArrayList<NewsMain>(count);

        final long storeDate = System.currentTimeMillis();

        for (int i = 0; i < count; i++) {
            final JSONObject newsMainItem = in.getJSONObject(i);
            final NewsMain newsMain = new NewsMain();
            newsMain.setNewsId(newsMainItem.getLong("id"));
            newsMain.setRubricId(newsMainItem.getLong("rubric_id"));
            newsMain.setPubDate(newsMainItem.getLong("date") * 1000);
            newsMain.setSource(newsMainItem.getString("source"));
            newsMain.setSourceUrl(newsMainItem.getString("sourceUrl"));
            newsMain.setPriority(newsMainItem.getInt("priority"));
            newsMain.setStoreDate(storeDate);
            newsMain.setParentId(parentId);

            newsMain.setTitle(Html.fromHtml(newsMainItem.getString("title")).toString());
            newsMain.setPreviewText(Html.fromHtml(newsMainItem.getString("textPreview")).toString());
            newsMain.setImage(newsMainItem.getString("image"));

            result.add(newsMain);
        }
        return result;
    }

    /**
     * Priority comes from position rather than from the JSON, so consecutive pages stay in order
     * when startPriority advances by the page size.
     */
    public ArrayList<SearchNews> getSearchNews(JSONArray in, int startPriority) throws JSONException {

        final long storeDate = System.currentTimeMillis();

        final int count = in.length();
        final ArrayList<SearchNews> result = new ArrayList<SearchNews>(count);
        for (int i = 0; i < count; i++) {
            final JSONObject jsonNews = in.getJSONObject(i);

            final SearchNews news = new SearchNews();

            news.setId(jsonNews.getLong("id"));
            news.setImage(jsonNews.getString("image"));
            news.setPubDate(jsonNews.getLong("date") * 1000);

            // rubric_title is optional here, unlike in the other news parsers, and becomes an
            // empty string when absent.
            news.setRubricName(jsonNews.optString("rubric_title", ""));

            news.setSource(jsonNews.getString("source"));
            news.setSourceUrl(jsonNews.getString("sourceUrl"));
            news.setTitle(Html.fromHtml(jsonNews.getString("title")).toString());
            // The snippet is stored as sent, without the HTML stripping applied to the title.
            news.setPreviewText(jsonNews.getString("snippet"));
            // For example, with startPriority 20 the third result, i = 2, gets priority 22.
            news.setPriority(startPriority + i);
            news.setStoreDate(storeDate);

            result.add(news);
        }

        return result;
    }

    public ArrayList<Infographic> getInfographics(JSONArray in) throws JSONException {
        final int count = in.length();
        final ArrayList<Infographic> result = new ArrayList<Infographic>(count);

        final long storeDate = System.currentTimeMillis();

        for (int i = 0; i < count; i++) {
            JSONObject infogrItem = in.getJSONObject(i);
            Infographic infogr = getInfographic(infogrItem, storeDate);
            result.add(infogr);
        }
        return result;
    }

    /**
     * Final so every infographic is read the same way; besides the preview image it needs
     * image_full and url, and all keys are required.
     */
    public final Infographic getInfographic(JSONObject in, long storeDate) throws JSONException {
        final Infographic infogr = new Infographic();
        infogr.setId(in.getLong("id"));
        infogr.setPubDate(in.getLong("date") * 1000);
        infogr.setSource(in.getString("source"));
        infogr.setSourceUrl(in.getString("sourceUrl"));
        infogr.setStoreDate(storeDate);
        infogr.setTitle(Html.fromHtml(in.getString("title")).toString());
        infogr.setDescription(Html.fromHtml(in.getString("description")).toString());
        infogr.setImage(in.getString("image"));
        infogr.setImageFull(in.getString("image_full"));
        infogr.setUrl(in.getString("url"));

        return infogr;
    }

    /**
     * Builds the main page as one flat list of news items and header rows, each tagged with a
     * section code and a group number in tempMainPriority. The list is then sorted by the
     * comparator and renumbered. Every header or item group takes the next group number: promoted
     * 1, informer 2, carousel header 3, hot news 4, and the gallery header 5 only if galleries is
     * not empty. Each category then takes two numbers, one for its header and one for its items,
     * and gallery items take the last. With galleries and two categories that gives 6, 7, 8 and 9
     * for the categories and 10 for the gallery items.
     */
    public ArrayList<MainPageNews> getMainPageNews(JSONObject in) throws JSONException {

        final ArrayList<MainPageNews> result = new ArrayList<MainPageNews>();

        final long storeDate = System.currentTimeMillis();

        // обновляем главную

        int curMainPriority = 0;

        // промоуты

        curMainPriority++;
        // All of promouted, hot_news, galleries and categories_main must be present, possibly
        // empty; a missing key aborts the whole page with JSONException.
        JSONArray content = in.getJSONArray("promouted");

        int count = content.length();
        for (int i = 0; i < count; i++) {
            final JSONObject newsItem = content.getJSONObject(i);
            final MainPageNews news = new MainPageNews();
            news.setNewsId(newsItem.getLong("id"));
            news.setImage(newsItem.getString("image"));
            // Promoted items get a fixed rubric id and section code 2, and their priority is their
            // index in the array.
            news.setRubricId(2);
            news.setStoreDate(storeDate);
            news.setSection(2);
            news.setPriority(i);
            news.setPubDate(newsItem.getLong("date") * 1000);
            news.setSectionFirst(i == 0);
            news.setPreviewText(Html.fromHtml(newsItem.getString("textPreview")).toString());
            news.setTitle(Html.fromHtml(newsItem.getString("title")).toString());
            // Every item in one group shares the group number, and only the first item of a group
            // is marked as the section's first row.
            news.setTempMainPriority(curMainPriority);
            result.add(news);
        }

        // информер

        curMainPriority++;
        // Header row with no news id or date; it only marks where its section starts in the sorted
        // list.
        final MainPageNews informer = new MainPageNews();
        informer.setSection(7);
        informer.setTempMainPriority(curMainPriority);
        informer.setTitle("Информер");
        informer.setStoreDate(storeDate);
        informer.setSectionFirst(true);
        result.add(informer);

        // карусель

        curMainPriority++;
        final MainPageNews delimHot = new MainPageNews();
        delimHot.setSection(1);
        delimHot.setTempMainPriority(curMainPriority);
        delimHot.setTitle("КАРТИНА ДНЯ");
        delimHot.setStoreDate(storeDate);
        delimHot.setSectionFirst(true);
        result.add(delimHot);

        // hot news

        curMainPriority++;
        // Hot news keep their server priority, which may affect sorting but is overwritten by the
        // final renumbering.
        content = in.getJSONArray("hot_news");
        count = content.length();
        for (int i = 0; i < count; i++) {
            final JSONObject newsItem = content.getJSONObject(i);
            final MainPageNews news = new MainPageNews();
            news.setNewsId(newsItem.getLong("id"));
            news.setRubricId(newsItem.getLong("rubric_id"));
            news.setSource(newsItem.getString("source"));
            news.setSourceUrl(newsItem.getString("sourceUrl"));
            news.setPubDate(newsItem.getLong("date") * 1000);
            news.setPriority(newsItem.getInt("priority"));
            news.setStoreDate(storeDate);
            news.setSectionFirst(i == 0);
            news.setSection(3);

            news.setTitle(Html.fromHtml(newsItem.getString("title")).toString());
            news.setPreviewText(Html.fromHtml(newsItem.getString("textPreview")).toString());
            news.setImage(newsItem.getString("image"));
            news.setTempMainPriority(curMainPriority);

            result.add(news);
        }

        // gallery

        final JSONArray contentGallery = in.getJSONArray("galleries");

        // The gallery array is read here, before the categories, so its header can take the next
        // group number ahead of them, while its items are added only after all categories.
        if (contentGallery.length() != 0) {
            curMainPriority++;
            final MainPageNews gallery = new MainPageNews();
            gallery.setSection(5);
            gallery.setTempMainPriority(curMainPriority);
            gallery.setTitle("Галерея");
            gallery.setStoreDate(storeDate);
            gallery.setSectionFirst(true);
            result.add(gallery);
        }

        // categories

        final JSONArray contentCategories = in.getJSONArray("categories_main");
        final int countCategories = contentCategories.length();

        // Each category adds a header row titled with the category name and then its result items,
        // and every item is linked to the category through its id as parent id.
        for (int j = 0; j < countCategories; j++) {
            curMainPriority++;

            final JSONObject category = contentCategories.getJSONObject(j);
            final String parentName = category.getString("name");
            final long parentId = category.getLong("id");

            final MainPageNews delim = new MainPageNews();
            delim.setSection(1);
            delim.setTempMainPriority(curMainPriority);
            delim.setTitle(parentName);
            delim.setStoreDate(storeDate);
            delim.setSectionFirst(true);
            result.add(delim);

            // A second increment so a category's items sort after their own header but before the
            // next category's header.
            curMainPriority++;
            content = category.getJSONArray("result");
            count = content.length();
            for (int i = 0; i < count; i++) {
                final JSONObject newsItem = content.getJSONObject(i);

                final MainPageNews news = new MainPageNews();
                news.setNewsId(newsItem.getLong("id"));
                news.setRubricId(newsItem.getLong("rubric_id"));
                news.setRubricName(newsItem.getString("rubric_title"));
                news.setSource(newsItem.getString("source"));
                news.setSourceUrl(newsItem.getString("sourceUrl"));
                news.setPubDate(newsItem.getLong("date") * 1000);
                news.setPriority(newsItem.getInt("priority"));
                news.setStoreDate(storeDate);

                news.setParentId(parentId);
                news.setSectionFirst(i == 0);
                news.setSection(4);

                news.setTitle(Html.fromHtml(newsItem.getString("title")).toString());
                news.setPreviewText(Html.fromHtml(newsItem.getString("textPreview")).toString());
                // optString returns an empty string when image_preview is missing, so
                // TextUtils.isEmpty sends such items to the required image key instead.
                final String imgPreview = newsItem.optString("image_preview");
                if (!TextUtils.isEmpty(imgPreview))
                    news.setImage(imgPreview);
                else
                    news.setImage(newsItem.getString("image"));

                news.setTempMainPriority(curMainPriority);
                result.add(news);
            }
        }

        // gallery

        curMainPriority++;
        // Gallery items go last, share one group number, keep their array index as priority, and
        // store photo_count in the parent id field.
        count = contentGallery.length();

        for (int i = 0; i < count; i++) {
            final JSONObject newsItem = contentGallery.getJSONObject(i);
            final MainPageNews news = new MainPageNews();
            news.setImage(newsItem.getString("image"));
            news.setNewsId(newsItem.getLong("id"));
            news.setParentId(newsItem.getLong("photo_count"));
            news.setSectionFirst(count);
            news.setSection(6);
            news.setPriority(i);
            news.setStoreDate(storeDate);
            news.setTitle(Html.fromHtml(newsItem.getString("title")).toString());

            news.setTempMainPriority(curMainPriority);
            result.add(news);
        }

        // Trims spare capacity, since the list started with the default size and grew while items
        // were added.
        result.trimToSize();

        // sort

        Collections.sort(result, Comparators.mainPageComparator);

        // Renumbers priorities to the sorted position 0 to n-1, replacing any priority set above,
        // so a list of 12 rows ends with priorities 0 through 11.
        count = result.size();
        for (int i = 0; i < count; i++) {
            result.get(i).setPriority(i);
        }

        return result;
    }

    /**
     * Parses a full article together with its gallery data, photo list, tags, related theme news
     * and stories. Keys read with opt* may be missing, but id, date, image, rubric_id,
     * has_comments and the gallery, photo_list, tags, theme_news and story_news entries are
     * required.
     */
    public ArticleBean getArticle(JSONObject in) throws JSONException {
        final ArticleBean result = new ArticleBean();

        final long currentTime = System.currentTimeMillis();
        result.setId(in.getLong("id"));
        // optString gives an empty string for a missing title, which Html.fromHtml turns into an
        // empty text.
        result.setTitle(Html.fromHtml(in.optString("title")).toString());
        result.setTextPreview(Html.fromHtml(in.optString("textPreview")).toString());
        result.setPubDate(in.getLong("date") * 1000);
        result.setStoreDate(currentTime);
        result.setSource(in.optString("source"));
        result.setSourceUrl(in.optString("sourceUrl"));
        result.setImage(in.getString("image"));
        result.setIdRubric(in.getLong("rubric_id"));
        result.setRubricName(in.optString("rubric_title"));
        result.setPriority(in.optInt("priority"));
        result.setText(in.optString("text"));
        // getBoolean accepts a JSON boolean or the strings "true" and "false"; any other value
        // throws JSONException.
        result.setComments(in.getBoolean("has_comments"));
        result.setCountPhotoInGallery(in.optInt("photo_count"));
        result.setIdInfographics(in.optLong("infographics_id", 0));
        result.setCountComments(in.optInt("comments_count", 0));
        result.setExtURL(in.optString("url", ""));

        // галерея

        JSONObject gallery = in.getJSONObject("gallery");

        // Replaces the photo count read from the top level just above, so the nested gallery
        // object decides the count, and it becomes 0 when that object has no photo_count.
        result.setCountPhotoInGallery(gallery.optInt("photo_count", 0));
        // -1 marks an article whose gallery object carries no id.
        result.setIdGallery(gallery.optLong("id", -1));

        // фотки

        final JSONArray photos = in.getJSONArray("photo_list");

        final ArrayList<GalleryPhotoBean> galleryPhotos = new ArrayList<>();

        for (int i = 0; i < photos.length(); i++) {
            final GalleryPhotoBean bean = new GalleryPhotoBean();
            // Entries of photo_list must be plain URL strings; any other entry type fails the cast
            // with ClassCastException rather than JSONException.
            final String photo = (String) photos.get(i);
            bean.setImageFull(photo);
            // Each photo copies the article's title, preview, date and source, so these fields
            // have to be set on the result before this loop runs.
            bean.setTitle(result.getTitle());
            bean.setDescription(result.getTextPreview());
            bean.setPubDate(result.getDate());
            bean.setStoreDate(currentTime);
            bean.setSource(result.getSource());
            bean.setSourceUrl(result.getSourceUrl());
            galleryPhotos.add(bean);
        }

        // When photo_list is empty but the article has an image, that image becomes the only
        // photo, so the photo list is empty only when both are missing.
        if ((galleryPhotos.size() < 1) && (!TextUtils.isEmpty(result.getImage()))) {
            final GalleryPhotoBean bean = new GalleryPhotoBean();
            bean.setImageFull(result.getImage());
            bean.setTitle(result.getTitle());
            bean.setDescription(result.getTextPreview());
            bean.setPubDate(result.getDate());
            bean.setStoreDate(currentTime);
            bean.setSource(result.getSource());
            bean.setSourceUrl(result.getSourceUrl());
            galleryPhotos.add(bean);
        }

        result.setArrayPhotoNews(galleryPhotos);

        // теги

        final JSONArray tags = in.getJSONArray("tags");

        final ArrayList<PairLongString> pairs = new ArrayList<>();

        for (int i = 0; i < tags.length(); i++) {
            // Tag entries must be objects; a tag without an id gets 0, but a missing name throws.
            final JSONObject tag = (JSONObject) tags.get(i);
            final long id = tag.optLong("id");
            final String name = tag.getString("name");
            final PairLongString pair = new PairLongString(id, name);
            pairs.add(pair);
        }

        result.setTags(pairs);

        // новости из темы

        final JSONArray newsInTheme = in.getJSONArray("theme_news");

        final ArrayList<ArticleBean> relatedNews = new ArrayList<>();
        final ArrayList<Long> relatedNewsIds = new ArrayList<>();

        // Related articles carry only the fields needed for a list row: rubric, date, id, title
        // and image.
        for (int i = 0; i < newsInTheme.length(); i++) {
            final ArticleBean bean = new ArticleBean();
            final JSONObject obj = newsInTheme.getJSONObject(i);

            bean.setStoreDate(currentTime);
            bean.setRubricName(obj.getString("rubric_title"));
            bean.setIdRubric(obj.getLong("rubric_id"));
            bean.setPubDate(obj.getLong("date") * 1000);
            bean.setId(obj.getLong("id"));
            bean.setTitle(Html.fromHtml(obj.optString("title")).toString());
            bean.setImage(obj.optString("image"));

            // The id list and the bean list are filled together, so index i in both refers to the
            // same related article.
            relatedNewsIds.add(bean.getId());
            relatedNews.add(bean);
        }

        result.setNewsInTheme(relatedNewsIds);
        result.setRelatedNews(relatedNews);

        // истории

        final JSONArray storyArray = in.getJSONArray("story_news");

        final ArrayList<PairLongString> stories = new ArrayList<>();

        // Each story is kept as an id and title pair; a missing id becomes 0, while a missing
        // title throws.
        for (int i = 0; i < storyArray.length(); i++) {
            final JSONObject storyObj = (JSONObject) storyArray.get(i);
            final long id = storyObj.optLong("id");
            final String name = storyObj.getString("title");
            final PairLongString story = new PairLongString(id, name);
            stories.add(story);
        }
        result.setStories(stories);

        return result;
    }

    /**
     * Turns a gallery object into one bean per photo, all sharing the gallery's id, title, date
     * and a single store time; each photo needs image_full, source, sourceUrl and description.
     */
    public List<GalleryPhotoBean> getGalleryPhotoBeans(JSONObject in) throws JSONException {
        final ArrayList<GalleryPhotoBean> result = new ArrayList<>();
        final String descGallery = Html.fromHtml(in.getString("description")).toString();
        final String titleGallery = Html.fromHtml(in.getString("title")).toString();
        final long idGallry = in.getLong("id");
        final long dateGallery = in.getLong("date") * 1000;
        final long currentTime = System.currentTimeMillis();

        final JSONArray photoArray = in.getJSONArray("photo_list");
        for (int i = 0; i < photoArray.length(); i++) {

            final JSONObject photoObject = photoArray.getJSONObject(i);
            final GalleryPhotoBean bean = new GalleryPhotoBean();
            bean.setImageFull(photoObject.getString("image_full"));
            bean.setSource(photoObject.getString("source"));
            bean.setSourceUrl(photoObject.getString("sourceUrl"));
            String description = photoObject.getString("description");
            // An empty photo description falls back to the gallery's description, which has been
            // stripped of HTML, while a non-empty photo description is stored as sent.
            if (TextUtils.isEmpty(description)) {
                description = descGallery;
            }
            bean.setDescription(description);
            bean.setTitle(titleGallery);
            bean.setGalleryId(idGallry);
            bean.setPubDate(dateGallery);
            bean.setStoreDate(currentTime);

            result.add(bean);
        }

        return result;
    }

    /**
     * Comments are returned in array order and each one keeps its parent id and parent author as
     * sent, so any nesting is left to the caller.
     */
    public List<CommentsBean> getComments(JSONArray in) throws JSONException {

        final ArrayList<CommentsBean> result = new ArrayList<>();

        for (int i = 0; i < in.length(); i++) {
            final JSONObject commentObj = in.getJSONObject(i);

            final CommentsBean bean = new CommentsBean();

            bean.setId(commentObj.getLong("id"));
            bean.setAuthor(commentObj.getString("author"));
            bean.setDate(commentObj.getLong("date") * 1000);
            bean.setParent_author(commentObj.getString("parent_author"));
            bean.setParent_id(commentObj.getLong("parent_id"));
            bean.setText(Html.fromHtml(commentObj.getString("text")).toString());
            // The avatar value also goes through Html.fromHtml, so entities such as &amp; inside
            // the address are decoded.
            bean.setAvatar(Html.fromHtml(commentObj.getString("ava")).toString());

            result.add(bean);
        }

        return result;
    }

    /**
     * Parses a stored JSON string into an ArticleInfo of type TEXT. Null or empty input returns
     * null instead of throwing, while malformed JSON or a missing key throws JSONException.
     */
    public ArticleArray.ArticleInfo getArticleInfo(String json) throws JSONException {
        ArticleArray.ArticleInfo ai = null;

        if (!TextUtils.isEmpty(json)) {
            final JSONObject mObj = new JSONObject(json);
            // pubdate is passed on as stored, without the seconds-to-milliseconds scaling applied
            // to the server date fields elsewhere in this class.
            ai = new ArticleArray.ArticleInfo(mObj.getLong("newsid"), mObj.getString("title"),
                    mObj.getString("preview"), mObj.getLong("pubdate"), ArticleArray.ArticleType.TEXT);
        }

        return ai;
    }
}
