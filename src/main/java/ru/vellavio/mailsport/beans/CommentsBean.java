/*
 * Maps one comment to a row of the ORMLite "comments" table and can also be Java-serialized.
 * setDate is the only method that fills the short and full date strings, both built by Converters
 * from the same long value. A bean built in code without setDate therefore has null display dates.
 * Loaded rows bring back whatever strings were stored.
 */
package ru.vellavio.mailsport.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import ru.vellavio.mailsport.utils.Converters;

@DatabaseTable(tableName = "comments")
public class CommentsBean implements Serializable {
    private static final long serialVersionUID = 6022214282814962155L;

    /**
     * The primary key is the column "id", set by the caller rather than generated.
     */
    @DatabaseField(columnName = "id", id = true)
    private long id;

    /**
     * Indexed so that all comments of one group can be looked up quickly.
     */
    @DatabaseField(columnName = "group", index = true)
    private long group;

    @DatabaseField(columnName = "author")
    private String author;

    @DatabaseField(columnName = "text")
    private String text;

    @DatabaseField(columnName = "parentid")
    private long parent_id;

    @DatabaseField(columnName = "parentauthor")
    private String parent_author;

    @DatabaseField(columnName = "date")
    private long date;

    @DatabaseField(columnName = "dateshort")
    private String dateShort;

    @DatabaseField(columnName = "datefull")
    private String dateFull;

    public void setParent_author(String parent_author) {
        this.parent_author = parent_author;
    }

    public String getParent_author() {
        return parent_author;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthor() {
        return author;
    }

    public void setParent_id(long parent_id) {
        this.parent_id = parent_id;
    }

    public long getParent_id() {
        return parent_id;
    }

    /**
     * Both display strings are recomputed here on every call, so they always match the latest date
     * set this way.
     */
    public void setDate(long date) {
        this.date = date;
        dateShort = Converters.toShortDate(date);
        dateFull = Converters.toFullDate(date);
    }

    public long getDate() {
        return date;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setGroup(long group) {
        this.group = group;
    }

    public long getGroup() {
        return group;
    }

    public String getDateShort() {
        return dateShort;
    }

    public String getDateFull() {
        return dateFull;
    }

}
