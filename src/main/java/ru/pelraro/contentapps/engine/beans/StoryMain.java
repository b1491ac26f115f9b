/*
 * Maps the ORMLite table storymain, where each row links a story id to a news id along with a
 * group value in column gr, a publication date and a store date. The key is generated by the
 * database, so new rows are saved with id left at zero. None of the columns is indexed.
 */
package ru.pelraro.contentapps.engine.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "storymain")
public class StoryMain implements Serializable {
	private static final long	serialVersionUID = 212288292995175625L;

	@DatabaseField(columnName = "_id", generatedId = true)
	private long				id;

	@DatabaseField(columnName = "idstory")
	private long				idStory;

	@DatabaseField(columnName = "idnews")
	private long				idNews;

	@DatabaseField(columnName = "gr")
	private long				group;

	@DatabaseField(columnName = "pubdate")
	private long				pubDate;

	@DatabaseField(columnName = "storedate")
	private long				storeDate;

	/**
	 * Kept for ORMLite, which needs a no-argument constructor to build rows.
	 */
	public StoryMain() {

	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getIdStory() {
		return idStory;
	}

	public void setIdStory(long idStory) {
		this.idStory = idStory;
	}

	public long getIdNews() {
		return idNews;
	}

	public void setIdNews(long idNews) {
		this.idNews = idNews;
	}

	public long getGroup() {
		return group;
	}

	public void setGroup(long group) {
		this.group = group;
	}

	public long getPubDate() {
		return pubDate;
	}

	public void setPubDate(long pubDate) {
		this.pubDate = pubDate;
	}

	public long getStoreDate() {
		return storeDate;
	}

	public void setStoreDate(long storeDate) {
		this.storeDate = storeDate;
	}

}
