/*
 * Maps one article to a row of the ORMLite "article" table and can also be written with Java
 * serialization. Every field except relatedNews is a column. List-valued fields are stored as
 * Java-serialized blobs through DataType.SERIALIZABLE. As a CommonBean it exposes id, title, and
 * pubDate as its date. The rest is plain getters and setters with no checks or derived values.
 */
package ru.vellavio.mailsport.beans;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "article")
public class ArticleBean extends CommonBean implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized beans readable across builds, as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 6855459105717137526L;

    /**
     * This is the primary key. id = true without generatedId means the caller must set it before
     * saving. Saving two beans with the same id targets the same row.
     */
    @DatabaseField(columnName = "_id", id = true)
    private long id;

    @DatabaseField(columnName = "title")
    private String title;

    @DatabaseField(columnName = "text")
    private String text;

    @DatabaseField(columnName = "pubdate")
    private long pubDate;

    @DatabaseField(columnName = "storedate")
    private long storeDate;

    @DatabaseField(columnName = "source")
    private String source;

    @DatabaseField(columnName = "sourceurl")
    private String sourceUrl;

    @DatabaseField(columnName = "iscomments")
    private boolean isComments;

    /**
     * The column holds the whole serialized list as one value. SQL cannot query the tags, and
     * stored rows stay readable only while PairLongString's serialized form stays compatible.
     */
    @DatabaseField(columnName = "tags", dataType = DataType.SERIALIZABLE)
    private ArrayList<PairLongString> tags;

    @DatabaseField(columnName = "image")
    private String image;

    /**
     * The gallery photos are embedded in the article row as a serialized blob. They are separate
     * from the photogallery table rows that GalleryPhotoBean maps.
     */
    @DatabaseField(columnName = "arrayPhotoNews", dataType = DataType.SERIALIZABLE)
    private ArrayList<GalleryPhotoBean> arrayPhotoNews;

    /**
     * The Java field name differs from its column name. The accessors use the name CountComments.
     */
    @DatabaseField(columnName = "commentsCount")
    private int count_comments;


    @DatabaseField(columnName = "idGallery")
    private long idGallery;

    @DatabaseField(columnName = "idInfographics")
    private long idInfographics;

    @DatabaseField(columnName = "countPhotoInGallery")
    private int countPhotoInGallery;

    @DatabaseField(columnName = "textpreview")
    private String textPreview;

    @DatabaseField(columnName = "rubricname")
    private String rubricName;

    @DatabaseField(columnName = "idrubric")
    private long idRubric;

    @DatabaseField(columnName = "priority")
    private int priority;

    /**
     * Related article ids are kept as a serialized list of Longs, not as a join table.
     */
    @DatabaseField(columnName = "newsintheme", dataType = DataType.SERIALIZABLE)
    private ArrayList<Long> newsInTheme;

    /**
     * This field has no DatabaseField, so it is never stored. A bean loaded from the database has
     * null here until setRelatedNews is called. It is still included when the bean itself is
     * Java-serialized.
     */
    private List<ArticleBean> relatedNews;

    @DatabaseField(columnName = "stories", dataType = DataType.SERIALIZABLE)
    private ArrayList<PairLongString> stories;

    @DatabaseField(columnName = "exturl")
    private String extURL;

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setPubDate(long pubDate) {
        this.pubDate = pubDate;
    }

    public long getPubDate() {
        return pubDate;
    }

    public void setStoreDate(long storeDate) {
        this.storeDate = storeDate;
    }

    public long getStoreDate() {
        return storeDate;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setRubricName(String rubricName) {
        this.rubricName = rubricName;
    }

    public String getRubricName() {
        return rubricName;
    }

    public void setCountComments(int count_comments) {
        this.count_comments = count_comments;
    }

    public int getCountComments() {
        return count_comments;
    }

    /**
     * Sets the flag read by isComments; this is separate from the comment count.
     */
    public void setComments(boolean isComments) {
        this.isComments = isComments;
    }

    public boolean isComments() {
        return isComments;
    }

    public void setTags(ArrayList<PairLongString> tags) {
        this.tags = tags;
    }

    public ArrayList<PairLongString> getTags() {
        return tags;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    public void setArrayPhotoNews(ArrayList<GalleryPhotoBean> arrayPhotoNews) {
        this.arrayPhotoNews = arrayPhotoNews;
    }

    public ArrayList<GalleryPhotoBean> getArrayPhotoNews() {
        return arrayPhotoNews;
    }

    public void setIdGallery(long idGallery) {
        this.idGallery = idGallery;
    }

    public long getIdGallery() {
        return idGallery;
    }

    public void setCountPhotoInGallery(int countPhotoInGallery) {
        this.countPhotoInGallery = countPhotoInGallery;
    }

    public int getCountPhotoInGallery() {
        return countPhotoInGallery;
    }

    public void setIdInfographics(long idInfographics) {
        this.idInfographics = idInfographics;
    }

    public long getIdInfographics() {
        return idInfographics;
    }

    public void setTextPreview(String textPreview) {
        this.textPreview = textPreview;
    }

    public String getTextPreview() {
        return textPreview;
    }

    public void setIdRubric(long idRubric) {
        this.idRubric = idRubric;
    }

    public long getIdRubric() {
        return idRubric;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public void setNewsInTheme(ArrayList<Long> newsInTheme) {
        this.newsInTheme = newsInTheme;
    }

    public ArrayList<Long> getNewsInTheme() {
        return newsInTheme;
    }


    public void setRelatedNews(List<ArticleBean> relatedNews) {
        this.relatedNews = relatedNews;
    }

    public List<ArticleBean> getRelatedNews() {
        return relatedNews;
    }

    public void setStories(ArrayList<PairLongString> stories) {
        this.stories = stories;
    }

    public ArrayList<PairLongString> getStories() {
        return stories;
    }

    /**
     * Gives CommonBean the publication time as the article's date.
     */
    @Override
    public long getDate() {
        return pubDate;
    }

    public String getExtURL(){
        return extURL;
    }

    public void setExtURL(String extURL){
        this.extURL = extURL;
    }

}
