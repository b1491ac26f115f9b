/*
 * Persists one news item as a row of the ORMLite table newsmain, with a generated primary key and
 * indexes on the publication date, store date and parent id columns. A row is built either empty,
 * for ORMLite to fill, or from a MainPageNews whose fields are copied through the setters. The
 * publication date is the single source of the two formatted date strings: setPubDate derives both
 * through ConvertersBase, and no other method writes them.
 */
package ru.pelraro.contentapps.engine.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import ru.pelraro.contentapps.engine.utils.ConvertersBase;

@DatabaseTable(tableName = "newsmain")
public class NewsMain implements Serializable {

	/**
	 * Fixed value, so Java serialization does not derive one from the shape of the class.
	 */
	private static final long serialVersionUID = 4197148526149662236L;

	/**
	 * Left at zero by both constructors; ORMLite fills it with the database-generated key when the
	 * row is created.
	 */
	@DatabaseField(columnName = "_id", generatedId = true)
	private long					id;

	@DatabaseField(columnName = "newsid")
	private long					newsId;

	@DatabaseField(columnName = "rubricid")
	private long					rubricId;

	@DatabaseField(columnName = "image")
	private String					image;

	@DatabaseField(columnName = "title")
	private String				title;

	@DatabaseField(columnName = "preview")
	private String				previewText;

	@DatabaseField(columnName = "pubdate", index = true)
	private long					pubDate;

	@DatabaseField(columnName = "dateshort")
	private String				dateShort;

	@DatabaseField(columnName = "datefull")
	private String				dateFull;

	@DatabaseField(columnName = "source")
	private String				source;

	@DatabaseField(columnName = "sourceurl")
	private String				sourceUrl;

	@DatabaseField(columnName = "storedate", index = true)
	private long					storeDate;

	@DatabaseField(columnName = "priority")
	private int					priority;

	@DatabaseField(columnName = "parentid", index = true)
	private long					parentId;

	/**
	 * Needed by ORMLite, which instantiates the class before assigning column values to the
	 * fields.
	 */
	public NewsMain() {

	}

	/**
	 * Copies every field except id. It goes through setPubDate, so the formatted dates are
	 * recomputed here rather than copied from the source.
	 */
	public NewsMain(MainPageNews news) {
		this.setNewsId(news.getNewsId());
		this.setRubricId(news.getRubricId());
		this.setTitle(news.getTitle());
		this.setPreviewText(news.getPreviewText());
		this.setPubDate(news.getPubDate());
		this.setStoreDate(news.getStoreDate());
		this.setImage(news.getImage());
		this.setSource(news.getSource());
		this.setSourceUrl(news.getSourceUrl());
		this.setParentId(news.getParentId());
		this.setPriority(news.getPriority());
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPreviewText() {
		return previewText;
	}

	public void setPreviewText(String previewText) {
		this.previewText = previewText;
	}

	public long getPubDate() {
		return pubDate;
	}

	/**
	 * Writes the two formatted strings in the same call, so they always match pubDate when it is
	 * set this way. A row loaded by ORMLite keeps whatever strings were stored.
	 */
	public void setPubDate(long pubDate) {
		this.pubDate = pubDate;
		this.dateShort = ConvertersBase.getInstance().toShortDate(pubDate);
		this.dateFull = ConvertersBase.getInstance().toFullDate(pubDate);
	}

	public String getDateShort() {
		return dateShort;
	}

	public String getDateFull() {
		return dateFull;
	}

	public long getRubricId() {
		return rubricId;
	}

	public void setRubricId(long rubricId) {
		this.rubricId = rubricId;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public long getStoreDate() {
		return storeDate;
	}

	public void setStoreDate(long storeDate) {
		this.storeDate = storeDate;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public long getNewsId() {
		return newsId;
	}

	public void setNewsId(long newsId) {
		this.newsId = newsId;
	}

}
