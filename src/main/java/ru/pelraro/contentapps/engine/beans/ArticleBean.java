/*
 * Holds one article both as an ORMLite row of the article table and as a Serializable object, and
 * reports its id, title and publication time through the CommonBean contract. Scalar fields each
 * map to their own column. The tag, story, theme and photo lists are each Java-serialized into a
 * single column, so their element classes must stay Serializable and compatible with rows already
 * stored. The related-article list lives only in memory and has to be attached by the caller after
 * a load. Accessors read and write fields directly and derive no state.
 */
package ru.pelraro.contentapps.engine.beans;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "article")
public class ArticleBean extends CommonBean implements Serializable {

	private static final long serialVersionUID = 6855459105717137526L;

	/**
	 * Marked id rather than generatedId, so the key is whatever the caller passes to setId;
	 * ORMLite does not assign it, and an id that is never set stays 0.
	 */
	@DatabaseField(columnName = "_id", id = true)
	private long id;

	@DatabaseField(columnName = "title")
	private String title;

	@DatabaseField(columnName = "textpreview")
	private String textPreview;

	@DatabaseField(columnName = "text")
	private String text;

	@DatabaseField(columnName = "pubdate")
	private long pubDate;

	@DatabaseField(columnName = "storedate")
	private long storeDate;

	@DatabaseField(columnName = "source")
    private String source;

	@DatabaseField(columnName = "exturl")
	private String extURL;

	@DatabaseField(columnName = "sourceurl")
	private String sourceUrl;

	/**
	 * Comment count kept apart from the isComments flag below; neither setter updates the other,
	 * so a caller that changes one must keep the other consistent itself.
	 */
	@DatabaseField(columnName = "commentsCount")
	private int count_comments;

	@DatabaseField(columnName = "iscomments")
	private boolean isComments;
	
	@DatabaseField(columnName = "image")
	private String image;

	@DatabaseField(columnName = "idGallery")
	private long idGallery;
	
	@DatabaseField(columnName = "countPhotoInGallery")
	private int countPhotoInGallery;
	
	@DatabaseField(columnName = "idInfographics")
	private long idInfographics;
	
	@DatabaseField(columnName = "idrubric")
	private long idRubric;
	
	@DatabaseField(columnName = "rubricname")
	private String rubricName;
	
	@DatabaseField(columnName = "priority")
	private int priority;

	/**
	 * DataType.SERIALIZABLE writes the whole list as one serialized blob, so rows cannot be
	 * queried by individual tag, and changing PairLongString's serialized form affects reading
	 * rows already stored.
	 */
	@DatabaseField(columnName = "tags", dataType = DataType.SERIALIZABLE)
	private ArrayList<PairLongString> tags;
	
	@DatabaseField(columnName = "stories", dataType = DataType.SERIALIZABLE)
	private ArrayList<PairLongString> stories;
	
	@DatabaseField(columnName = "newsintheme", dataType = DataType.SERIALIZABLE)
    private ArrayList<Long> newsInTheme;

	/**
	 * Stored as a serialized blob of GalleryPhotoBean objects, so that class's serialVersionUID
	 * decides whether rows written earlier can still be read back.
	 */
	@DatabaseField(columnName = "arrayPhotoNews", dataType = DataType.SERIALIZABLE)
    private ArrayList<GalleryPhotoBean> arrayPhotoNews;

    /**
     * Has no DatabaseField, so ORMLite neither writes nor reads it; on an article just loaded from
     * the table it is null until setRelatedNews is called.
     */
    private List<ArticleBean> relatedNews;
	
	public void setId(long id) {
		this.id = id;
	}

	@Override
	public long getId() {
		return id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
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

	public void setComments(boolean isComments) {
		this.isComments = isComments;
	}

	public boolean isComments() {
		return isComments;
	}

	/**
	 * Keeps the caller's list reference rather than a copy, so later changes to that list show
	 * through getTags and are what gets serialized on the next save.
	 */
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
	 * Satisfies CommonBean by reporting the publication time; storeDate is never returned here.
	 */
	@Override
	public long getDate() {
		return pubDate;
	}
	
	public String getExtURL () {
		return extURL;
	}
	
	public void setExtURL(String extURL) {
		this.extURL = extURL;
	}
}
