package ru.pelraro.contentapps.engine.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A video. The row key "_id" is generated; the video's own id is the separate "id" column that
 * getVideo looks up. Rows expire by "date", not by a store date.
 */
@DatabaseTable(tableName = "video")
public class VideoBean implements Serializable {

    private static final long serialVersionUID = 6013375482976601839L;

    @DatabaseField(columnName = "_id", generatedId = true)
    private long rowId;

    @DatabaseField(columnName = "id", index = true)
    private long id;

    @DatabaseField(columnName = "title")
    private String title;

    @DatabaseField(columnName = "flash")
    private String flash;

    @DatabaseField(columnName = "hls")
    private String hls;

    @DatabaseField(columnName = "url")
    private String url;

    @DatabaseField(columnName = "description")
    private String description;

    @DatabaseField(columnName = "date", index = true)
    private long date;

    @DatabaseField(columnName = "photo")
    private String photo;

    @DatabaseField(columnName = "source")
    private String source;

    @DatabaseField(columnName = "sourceUrl")
    private String sourceUrl;

    public VideoBean() {}

}
