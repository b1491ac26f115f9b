/*
 * Stores one story block in the ORMLite table storybloc, keyed by a caller-supplied id and indexed
 * on rubric id, group and publication date. As in NewsMain, setPubDate is the only method that
 * writes the short and full date strings, and it takes both from ConvertersBase. getGaleryPhoto
 * builds a new GalleryPhotoBean from the block's fields.
 */
package ru.pelraro.contentapps.engine.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import ru.pelraro.contentapps.engine.utils.ConvertersBase;

@DatabaseTable(tableName = "storybloc")
public class StoryBloc implements Serializable {

	private static final long	serialVersionUID = 4791121849068651859L;

	/**
	 * Marked id rather than generatedId, so the caller must set a unique value before the row is
	 * saved.
	 */
	@DatabaseField(columnName = "_id", id = true)
	private long				id;

	@DatabaseField(columnName = "rubricid", index = true)
	private long				rubricId;

	@DatabaseField(columnName = "gr", index = true)
	private long				group;

	@DatabaseField(columnName = "description")
	private String			description;

	@DatabaseField(columnName = "title")
	private String			title;

	@DatabaseField(columnName = "image")
	private String			image;

	@DatabaseField(columnName = "storedate")
	private long				storeDate;

	@DatabaseField(columnName = "pubdate", index = true)
	private long				pubDate;

	@DatabaseField(columnName = "dateshort")
	private String			dateShort;

	@DatabaseField(columnName = "datefull")
	private String			dateFull;

	/**
	 * The Java field is named sourceUrl but the column is url, which matters when writing raw
	 * queries.
	 */
	@DatabaseField(columnName = "url")
	private
	String						sourceUrl;

	public StoryBloc() {

	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getRubricId() {
		return rubricId;
	}

	public void setRubricId(long rubricId) {
		this.rubricId = rubricId;
	}

	public long getGroup() {
		return group;
	}

	public void setGroup(long group) {
		this.group = group;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public long getStoreDate() {
		return storeDate;
	}

	public void setStoreDate(long storeDate) {
		this.storeDate = storeDate;
	}

	public long getPubDate() {
		return pubDate;
	}

	/**
	 * Keeps dateShort and dateFull in step with pubDate; they have no setters of their own.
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

	/**
	 * Returns a fresh bean on each call. The rubric id becomes the gallery id and the image
	 * becomes the full image. Source and source URL are set to empty strings, so this block's own
	 * sourceUrl is not carried across.
	 */
	public GalleryPhotoBean getGaleryPhoto() {
		GalleryPhotoBean galeryPhotoBean = new GalleryPhotoBean();
		galeryPhotoBean.setId(this.getId());
		galeryPhotoBean.setImageFull(this.getImage());
		galeryPhotoBean.setGalleryId(this.getRubricId());
		galeryPhotoBean.setTitle(this.getTitle());
		galeryPhotoBean.setDescription(this.getDescription());

		galeryPhotoBean.setPubDate(this.getPubDate());
		galeryPhotoBean.setStoreDate(this.getStoreDate());

		galeryPhotoBean.setSource("");
		galeryPhotoBean.setSourceUrl("");
		return galeryPhotoBean;
	}
}
