/*
 * ORMLite creates these objects and fills their fields from notifnews rows, since the class has
 * getters but no setters. Only the stored date is left without a getter, so it is used only
 * through its indexed column.
 */
package ru.pelraro.contentapps.engine.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A news item that came with a push notification. dateShort and dateFull are stored texts of
 * pubDate.
 */
@DatabaseTable(tableName = "notifnews")
public class NotificationNews implements Serializable {

    private static final long serialVersionUID = -4470912377645503158L;

    /**
     * The news id itself is the primary key, so the table holds at most one row per news.
     */
    @DatabaseField(columnName = "_id", id = true)
    private long id;

    @DatabaseField(columnName = "pubdate", index = true)
    private long pubDate;

    @DatabaseField(columnName = "dateshort")
    private String dateShort;

    @DatabaseField(columnName = "datefull")
    private String dateFull;

    @DatabaseField(columnName = "title")
    private String title;

    @DatabaseField(columnName = "rubricname")
    private String rubricName;

    @DatabaseField(columnName = "image")
    private String image;

    @DatabaseField(columnName = "storedate", index = true)
    private long storeDate;

    /**
     * ORMLite needs this no-argument constructor to create objects from rows.
     */
    public NotificationNews() {}

    public long getId() {
        return id;
    }

    public long getPubDate() {
        return pubDate;
    }

    public String getDateShort() {
        return dateShort;
    }

    public String getDateFull() {
        return dateFull;
    }

    public String getTitle() {
        return title;
    }

    public String getRubricName() {
        return rubricName;
    }

    public String getImage() {
        return image;
    }

}
