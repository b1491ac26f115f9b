/*
 * Holds a news item for listing as a row of the newsbloc table. Rows are keyed by the article's
 * own id and indexed by rubric, publication time, storage time and two group values. A NewsBloc
 * can be filled field by field or copied from a MainPageNews entry, in which case it is marked as
 * a main-page item. setPubDate derives the short and full date strings through ConvertersBase, and
 * the isMain flag is an int column read back as a boolean.
 */
package ru.pelraro.contentapps.engine.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import ru.pelraro.contentapps.engine.utils.ConvertersBase;

@DatabaseTable(tableName = "newsbloc")
public class NewsBloc implements Serializable {

    private static final long serialVersionUID = 5055368056881424729L;

    /**
     * Caller-supplied key. The copy constructor puts the MainPageNews newsId here, not that
     * entry's generated row id, so copies made from entries for the same article share a key.
     */
    @DatabaseField(columnName = "_id", id = true)
    private long id;

    /**
     * Stored as an int; isMain treats only the value 1 as main.
     */
    @DatabaseField(columnName = "ismain")
    private int isMain;

    @DatabaseField(columnName = "rubricid", index = true)
    private long rubricId;

    @DatabaseField(columnName = "rubricname")
    private String rubricName;

    @DatabaseField(columnName = "title")
    private String title;

    @DatabaseField(columnName = "preview")
    private String previewText;

    @DatabaseField(columnName = "pubdate", index = true)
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

    /**
     * Both group columns are indexed for selecting items by group; the copy constructor leaves
     * both at 0.
     */
    @DatabaseField(columnName = "grsub", index = true)
    private long groupsub;

    @DatabaseField(columnName = "gr", index = true)
    private long group;

    /**
     * No-argument constructor, which ORMLite needs to create instances when reading rows.
     */
    public NewsBloc() {}

    /**
     * Copies an entry's article fields and marks the result as main. Calling setPubDate instead of
     * copying the strings reformats dateShort and dateFull from the timestamp. Entry fields with
     * no counterpart here, such as priority, section and parentId, are dropped.
     */
    public NewsBloc(final MainPageNews news) {
        setId(news.getNewsId());
        setRubricId(news.getRubricId());
        setRubricName(news.getRubricName());
        setTitle(news.getTitle());
        setPreviewText(news.getPreviewText());
        setPubDate(news.getPubDate());
        setStoreDate(news.getStoreDate());
        setMain(1);
        setImage(news.getImage());
        setSource(news.getSource());
        setSourceUrl(news.getSourceUrl());
    }

    public void setRubricName(String rubricName) {
        this.rubricName = rubricName;
    }

    public String getRubricName() {
        return rubricName;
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

    public long getGroup() {
        return group;
    }

    public void setGroup(long group) {
        this.group = group;
    }

    public long getGroupsub() {
        return groupsub;
    }

    public void setGroupsub(long groupsub) {
        this.groupsub = groupsub;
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

    public boolean isMain() {
        return isMain == 1;
    }

    /**
     * Takes the raw int; any value other than 1 makes isMain return false.
     */
    public void setMain(int isMain) {
        this.isMain = isMain;
    }

    public String getPreviewText() {
        return previewText;
    }

    public void setPreviewText(String previewText) {
        this.previewText = previewText;
    }

}
