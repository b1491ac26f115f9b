/*
 * Describes one saved favourite as a row of the favbloc table, pointing at an item by its id and
 * an int type code taken from the Type enum. Publication and storage times each carry precomputed
 * text: setPubDate fills the short and full strings, and setStoreDate fills a favourite-style date
 * string, all through ConvertersBase. The row key is generated by the database, so nothing in this
 * class stops several rows from referring to the same itemId.
 */
package ru.pelraro.contentapps.engine.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import ru.pelraro.contentapps.engine.utils.ConvertersBase;

@DatabaseTable(tableName = "favbloc")
public class FavBloc implements Serializable {

    private static final long serialVersionUID = -5460450144874984585L;

    /**
     * Kinds of item a favourite can point at; each constant carries a display label that getName
     * returns.
     */
    public enum Type {
        NEWS("(\u041d\u043e\u0432\u043e\u0441\u0442\u044c)");

        private String name;

        Type(final String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Assigned by the database when the row is created, rather than taken from the item being
     * saved.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private long id;

    @DatabaseField(columnName = "itemid", index = true)
    private long itemId;

    /**
     * Holds Type.ordinal(), so reordering or inserting enum constants changes the meaning of rows
     * already stored; the protected overload can also set a raw int.
     */
    @DatabaseField(columnName = "itemtype", index = true)
    private int itemType;

    @DatabaseField(columnName = "rubricname")
    private String rubricName;

    @DatabaseField(columnName = "title")
    private String title;

    /**
     * Public and initialised to an empty string, so a favourite that never gets setImage called
     * stores empty text rather than null.
     */
    @DatabaseField(columnName = "image")
    public String image = "";

    @DatabaseField(columnName = "dateshort")
    private String dateShort;

    @DatabaseField(columnName = "datefull")
    private String dateFull;

    @DatabaseField(columnName = "pubdate")
    private long pubDate;

    /**
     * Indexed, so favourites can be ordered or filtered by when they were saved.
     */
    @DatabaseField(columnName = "storedate", index = true)
    private long storeDate;

    @DatabaseField(columnName = "storetext")
    private String storeDateText;

    @DatabaseField(columnName = "source")
    private String source;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public String getRubricName() {
        return rubricName;
    }

    public void setRubricName(String rubricName) {
        this.rubricName = rubricName;
    }

    public int getItemType() {
        return itemType;
    }

    /**
     * Stores the enum position; with NEWS as the only constant that is 0, the same value an int
     * field has before any setter runs.
     */
    public void setItemType(final Type itemType) {
        this.itemType = itemType.ordinal();
    }

    protected void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public long getStoreDate() {
        return storeDate;
    }

    /**
     * Also formats the favourite date text. Assigning storeDate any other way leaves storeDateText
     * unchanged.
     */
    public void setStoreDate(long storeDate) {
        this.storeDate = storeDate;
        this.storeDateText = ConvertersBase.getInstance().toFavDate(storeDate);
    }

    public String getStoreDateText() {
        return storeDateText;
    }

    public long getPubDate() {
        return pubDate;
    }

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

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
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
}
