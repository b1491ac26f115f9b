package ru.pelraro.contentapps.engine.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import ru.pelraro.contentapps.engine.utils.ConvertersBase;
import ru.vellavio.mailnews.interfaces.IAmPhoto;

/**
 * An infographic: one picture shown in the gallery screen as a one-photo gallery. Keyed by the
 * infographic id itself, so getInfographic(id) is a lookup by ORMLite id.
 */
@DatabaseTable(tableName = "infographic")
public class Infographic implements Serializable, IAmPhoto {

    private static final long serialVersionUID = 2745839164106284933L;

    @DatabaseField(columnName = "_id", id = true)
    private long id;

    @DatabaseField(columnName = "title")
    private String title;

    /**
     * The list thumbnail.
     */
    @DatabaseField(columnName = "image")
    private String image;

    /**
     * The full picture, which is what the gallery shows.
     */
    @DatabaseField(columnName = "imagefull")
    private String imageFull;

    @DatabaseField(columnName = "description")
    private String description;

    @DatabaseField(columnName = "source")
    private String source;

    @DatabaseField(columnName = "sourceurl")
    private String sourceUrl;

    /**
     * The public web page, used for sharing. An empty url makes the gallery load the
     * infographic again.
     */
    @DatabaseField(columnName = "url")
    private String url;

    @DatabaseField(columnName = "dateshort")
    private String dateShort;

    @DatabaseField(columnName = "datefull")
    private String dateFull;

    @DatabaseField(columnName = "pubdate", index = true)
    private long pubDate;

    @DatabaseField(columnName = "storedate", index = true)
    private long storeDate;

    @DatabaseField(columnName = "gr", index = true)
    private long group;

    public Infographic() {}

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImageFull(String imageFull) {
        this.imageFull = imageFull;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Also fills dateShort and dateFull from the new date.
     */
    public void setPubDate(long pubDate) {
        this.pubDate = pubDate;
        this.dateShort = ConvertersBase.getInstance().toShortDate(pubDate);
        this.dateFull = ConvertersBase.getInstance().toFullDate(pubDate);
    }

    public void setStoreDate(long storeDate) {
        this.storeDate = storeDate;
    }

    public void setGroup(long group) {
        this.group = group;
    }

    /**
     * The gallery shows the full picture, not the thumbnail.
     */
    @Override
    public String getImageUrl() {
        return imageFull;
    }

    @Override
    public long getDate() {
        return pubDate;
    }

}
