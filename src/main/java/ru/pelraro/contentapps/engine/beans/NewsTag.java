/*
 * Maps the ORMLite table newstag, where each row ties a tag id to a news id and carries a
 * publication date, a group value in column gr and a store date. The primary key is generated, so
 * callers leave id at zero. Unlike NewsMain, the publication date here is stored bare, with no
 * formatted copies.
 */
package ru.pelraro.contentapps.engine.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "newstag")
public class NewsTag implements Serializable {

	private static final long	serialVersionUID	= -369386197849275749L;

	@DatabaseField(columnName = "_id", generatedId = true)
	private long				id;

	@DatabaseField(columnName = "idtag")
	private long				idTag;

	@DatabaseField(columnName = "idnews")
	private long				idNews;

	@DatabaseField(columnName = "pubdate")
	private long				pubDate;

	@DatabaseField(columnName = "gr")
	private long				group;

	@DatabaseField(columnName = "storedate")
	private long				storeDate;

	/**
	 * No-argument constructor that ORMLite needs to build rows.
	 */
	public NewsTag() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getIdTag() {
		return idTag;
	}

	public void setIdTag(long idTag) {
		this.idTag = idTag;
	}

	public long getIdNews() {
		return idNews;
	}

	public void setIdNews(long idNews) {
		this.idNews = idNews;
	}

	public long getPubDate() {
		return pubDate;
	}

	public void setPubDate(long pubDate) {
		this.pubDate = pubDate;
	}

	public long getGroup() {
		return group;
	}

	public void setGroup(long group) {
		this.group = group;
	}

	public long getStoreDate() {
		return storeDate;
	}

	public void setStoreDate(long storeDate) {
		this.storeDate = storeDate;
	}
}
