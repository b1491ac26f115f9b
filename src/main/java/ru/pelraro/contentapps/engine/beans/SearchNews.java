/*
 * ORMLite maps each field to a column of the searchnews table. Callers fill a result through the
 * setters only, since the class has no getters, and its values are read back through the columns.
 * Of the columns, only priority and the store date are indexed; the publication date is not.
 */
package ru.pelraro.contentapps.engine.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import ru.pelraro.contentapps.engine.utils.ConvertersBase;

/**
 * One search result. Keyed by the news id, so a news found again updates its row. The list is
 * shown ordered by priority, which keeps the order of the result pages.
 */
@DatabaseTable(tableName = "searchnews")
public class SearchNews implements Serializable {

    private static final long serialVersionUID = -1538207469127540212L;

    @DatabaseField(columnName = "_id", id = true)
    private long id;

    /**
     * Indexed because the results are read back sorted by this value. The caller sets it, and
     * nothing here keeps it unique.
     */
    @DatabaseField(columnName = "priority", index = true)
    private int priority;

    @DatabaseField(columnName = "rubricname")
    private String rubricName;

    @DatabaseField(columnName = "title")
    private String title;

    /**
     * The search snippet, kept as HTML.
     */
    @DatabaseField(columnName = "preview")
    private String previewText;

    @DatabaseField(columnName = "pubdate")
    private long pubDate;

    @DatabaseField(columnName = "dateshort")
    private String dateShort;

    @DatabaseField(columnName = "datefull")
    private String dateFull;

    @DatabaseField(columnName = "storedate", index = true)
    private long storeDate;

    @DatabaseField(columnName = "image")
    private String image;

    @DatabaseField(columnName = "source")
    private String source;

    @DatabaseField(columnName = "sourceurl")
    private String sourceUrl;

    public SearchNews() {}

    public void setId(long id) {
        this.id = id;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setRubricName(String rubricName) {
        this.rubricName = rubricName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPreviewText(String previewText) {
        this.previewText = previewText;
    }

    /**
     * Also fills dateShort and dateFull from the new date.
     */
    public void setPubDate(long pubDate) {
        // This setter is the only code here that fills dateShort and dateFull, so pubDate must be
        // set through it for the texts to match. They use the local time zone: a date of 0 in a
        // GMT+3 zone gives "03:00" and "01.01.1970 03:00".
        this.pubDate = pubDate;
        this.dateShort = ConvertersBase.getInstance().toShortDate(pubDate);
        this.dateFull = ConvertersBase.getInstance().toFullDate(pubDate);
    }

    public void setStoreDate(long storeDate) {
        this.storeDate = storeDate;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

}
