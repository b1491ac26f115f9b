/*
 * ORMLite maps each field to a column of the galleriesbloc table through its DatabaseField
 * annotation, and builds instances with the no-argument constructor when it reads rows. Callers
 * fill a gallery through the setters before it is saved. Rubric id, the two dates, photo count and
 * group have setters but no getters, so they are read back only through their columns. Four of
 * those columns are indexed for queries.
 */
package ru.pelraro.contentapps.engine.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A gallery in the galleries list. Keyed by the gallery id itself, so saving the same gallery
 * again updates its row. All galleries of one response share one group ("gr").
 */
@DatabaseTable(tableName = "galleriesbloc")
public class GalleriesBloc implements Serializable {

    /**
     * A serialized gallery reads back only while this value stays the same, so changing it makes
     * earlier serialized copies unreadable.
     */
    private static final long serialVersionUID = -3306582951742210416L;

    /**
     * Because id = true rather than generatedId, ORMLite does not assign this key. It must be set
     * before the row is created, or it stays 0.
     */
    @DatabaseField(columnName = "_id", id = true)
    private long id;

    @DatabaseField(columnName = "rubricid", index = true)
    private long rubricId;

    @DatabaseField(columnName = "pubdate", index = true)
    private long pubDate;

    @DatabaseField(columnName = "storedate", index = true)
    private long storeDate;

    @DatabaseField(columnName = "title")
    private String title;

    /**
     * The public web page of the gallery, used for sharing.
     */
    @DatabaseField(columnName = "url")
    private String url;

    @DatabaseField(columnName = "image")
    private String image;

    @DatabaseField(columnName = "description")
    private String description;

    @DatabaseField(columnName = "photocount")
    private int photoCount;

    /**
     * Indexed so that all galleries of one group can be selected or deleted by this single value.
     */
    @DatabaseField(columnName = "gr", index = true)
    private long group;

    public GalleriesBloc() {}

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setRubricId(long rubricId) {
        this.rubricId = rubricId;
    }

    public void setPubDate(long pubDate) {
        this.pubDate = pubDate;
    }

    public void setStoreDate(long storeDate) {
        this.storeDate = storeDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    public void setGroup(long group) {
        this.group = group;
    }

}
