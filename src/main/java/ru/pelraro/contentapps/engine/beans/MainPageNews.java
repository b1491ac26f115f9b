/*
 * Models one entry of the main page as a row of the mainpagenews table, holding an article's id,
 * rubric, text, image and source together with its place on the page. The publication-time setter
 * fills short and full display strings through ConvertersBase. The section-first flag is kept as
 * an int column and read back as a boolean. An indexed priority is stored with the row, while a
 * second, temporary priority lives only in memory. NewsBloc can be built from an instance of this
 * class.
 */
package ru.pelraro.contentapps.engine.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import ru.pelraro.contentapps.engine.utils.ConvertersBase;

@DatabaseTable(tableName = "mainpagenews")
public class MainPageNews implements Serializable {

    /**
     * Public int codes 1 through 7. None is 0, so an int field left at its default never equals
     * any of them.
     */
    public static final int DELIM = 1;
    public static final int PROMOUTED = 2;
    public static final int HOT = 3;
    public static final int CATEGORIES_MAIN = 4;
    public static final int GALLERY = 5;
    public static final int GALLERY_ITEM = 6;
    public static final int INFORMER = 7;

    private static final long serialVersionUID = 1841758044786031282L;

    /**
     * Generated row key, distinct from newsId, which holds the id of the article this entry shows.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private long id;

    @DatabaseField(columnName = "newsid")
    private long newsId;

    @DatabaseField(columnName = "rubricid")
    private long rubricId;

    @DatabaseField(columnName = "rubricname")
    private String rubricName;

    @DatabaseField(columnName = "parentid")
    private long parentId;

    @DatabaseField(columnName = "title")
    private String title;

    @DatabaseField(columnName = "preview")
    private String previewText;

    @DatabaseField(columnName = "pubdate")
    private long pubDate;

    @DatabaseField(columnName = "dateshort")
    private String dateShort;

    @DatabaseField(columnName = "datefull")
    private String dateFull;

    @DatabaseField(columnName = "storedate")
    private long storeDate;

    @DatabaseField(columnName = "image")
    private String image;

    @DatabaseField(columnName = "source")
    private String source;

    @DatabaseField(columnName = "sourceurl")
    private String sourceUrl;

    /**
     * Indexed, so ordering or filtering entries by priority can use the index.
     */
    @DatabaseField(columnName = "priority", index = true)
    private int priority;

    @DatabaseField(columnName = "section")
    private int section;

    /**
     * Written as 0 or 1 by the boolean setter; isSectionFirst treats only 1 as true.
     */
    @DatabaseField(columnName = "sectionfirst")
    private int sectionFirst;

    /**
     * Has no DatabaseField, so it is never persisted and reads 0 on every entry freshly loaded
     * from the table.
     */
    private int tempMainPriority;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getNewsId() {
        return newsId;
    }

    public void setNewsId(long newsId) {
        this.newsId = newsId;
    }

    public long getRubricId() {
        return rubricId;
    }

    public void setRubricId(long rubricId) {
        this.rubricId = rubricId;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public long getPubDate() {
        return pubDate;
    }

    /**
     * Formats both display dates from the new time. When ORMLite loads a row it sets pubDate
     * directly, and the stored strings are kept as they were.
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

    public long getStoreDate() {
        return storeDate;
    }

    public void setStoreDate(long storeDate) {
        this.storeDate = storeDate;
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

    public String getPreviewText() {
        return previewText;
    }

    public void setPreviewText(String previewText) {
        this.previewText = previewText;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getSection() {
        return section;
    }

    public void setSection(int section) {
        this.section = section;
    }

    public int getTempMainPriority() {
        return tempMainPriority;
    }

    public void setTempMainPriority(int tempMainPriority) {
        this.tempMainPriority = tempMainPriority;
    }

    /**
     * Only an exact 1 counts, so a value such as 2 passed through the int setter reads as false.
     */
    public boolean isSectionFirst() {
        return sectionFirst == 1;
    }

    public void setSectionFirst(boolean sectionFirst) {
        this.sectionFirst = sectionFirst ? 1 : 0;
    }

    /**
     * Accepts any int without normalising it, unlike the boolean overload.
     */
    public void setSectionFirst(int sectionFirst) {
        this.sectionFirst = sectionFirst;
    }

    public String getRubricName() {
        return rubricName;
    }

    public void setRubricName(String rubricName) {
        this.rubricName = rubricName;
    }
}
