/*
 * Maps one gallery photo to a row of the ORMLite "photogallery" table and can also be
 * Java-serialized. It meets IAmPhoto through getImageUrl, which returns the full image, and
 * getDate, which returns the publication time. Photos are grouped by the indexed galleryid column.
 * The rest of the class is plain accessors.
 */
package ru.vellavio.mailsport.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import ru.vellavio.mailnews.interfaces.IAmPhoto;

@DatabaseTable(tableName = "photogallery")
public class GalleryPhotoBean implements Serializable, IAmPhoto {
    private static final long serialVersionUID = -7964175753247419926L;

    /**
     * The database assigns this key on insert because of generatedId. A value given to setId
     * before saving is not what the row keeps.
     */
    @DatabaseField(columnName = "autoid", generatedId = true)
    private long id;

    @DatabaseField(columnName = "full")
    private String imageFull;

    @DatabaseField(columnName = "title")
    private String title;

    @DatabaseField(columnName = "desc")
    private String description;

    @DatabaseField(columnName = "source")
    private String source;

    @DatabaseField(columnName = "sourceurl")
    private String sourceUrl;

    @DatabaseField(columnName = "pubdate")
    private long pubDate;

    @DatabaseField(columnName = "storedate")
    private long storeDate;

    /**
     * Indexed so that all photos of one gallery can be fetched by this id.
     */
    @DatabaseField(columnName = "galleryid", index = true)
    private long galleryId;

    public void setGalleryId(long galleryId) {
        this.galleryId = galleryId;
    }

    public long getGalleryId() {
        return galleryId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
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

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setImageFull(String imageFull) {
        this.imageFull = imageFull;
    }

    public String getImageFull() {
        return imageFull;
    }

    /**
     * Returns the same value as getImageFull.
     */
    @Override
    public String getImageUrl() {
        return imageFull;
    }

    @Override
    public long getDate() {
        return pubDate;
    }

    public void setId(long id) {
        this.id = id;
    }
    public long getId() {
        return id;
    }
}
