/*
 * Stores one photo of a gallery as a row of the photogallery table and exposes it through the
 * IAmPhoto interface. Rows get a database-generated key and are grouped by the indexed galleryId.
 * getImageUrl and getDate present the full image address and the publication time under the
 * interface's names. Instances are also Java-serialized inside ArticleBean's photo list, so
 * serialVersionUID ties those stored article rows to this class's shape.
 */
package ru.pelraro.contentapps.engine.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import ru.vellavio.mailnews.interfaces.IAmPhoto;

@DatabaseTable(tableName = "photogallery")
public class GalleryPhotoBean implements Serializable, IAmPhoto {

    private static final long serialVersionUID = -7964175753247419926L;

    /**
     * Generated by the database on insert, and separate from galleryId, which links the photo to
     * its gallery.
     */
    @DatabaseField(columnName = "autoid", generatedId = true)
    private long id;

    /**
     * Indexed so that all photos of one gallery can be selected by this value.
     */
    @DatabaseField(columnName = "galleryid", index = true)
    private long galleryId;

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

    @DatabaseField(columnName = "full")
    private String imageFull;

    public void setGalleryId(long galleryId) {
        this.galleryId = galleryId;
    }

    public long getGalleryId() {
        return galleryId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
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

    @Override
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
     * The interface's image address comes from the full-size image field.
     */
    @Override
    public String getImageUrl() {
        return imageFull;
    }

    /**
     * Reports the publication time; storeDate is reachable only through getStoreDate, not through
     * the interface.
     */
    @Override
    public long getDate() {
        return pubDate;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
