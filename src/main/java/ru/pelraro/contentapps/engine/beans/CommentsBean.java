/*
 * Represents one comment as a row of the comments table, with a parent id and parent author for
 * replies and an indexed group value for fetching related comments together. Setting the timestamp
 * through setDate also fills the short and full display strings from ConvertersBase, and those
 * strings have no setters of their own.
 */
package ru.pelraro.contentapps.engine.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import ru.pelraro.contentapps.engine.utils.ConvertersBase;

@DatabaseTable(tableName = "comments")
public class CommentsBean implements Serializable {

	private static final long serialVersionUID = 6022214282814962155L;

	/**
	 * Caller-supplied key in a column named id, unlike the _id key column of the article table.
	 */
	@DatabaseField(columnName = "id", id = true)
	private long id;

	@DatabaseField(columnName = "text")
	private String text;

	@DatabaseField(columnName = "parentid")
	private long parent_id;

	@DatabaseField(columnName = "parentauthor")
	private String parent_author;

	@DatabaseField(columnName = "author")
	private String author;

	@DatabaseField(columnName = "date")
	private long date;

	@DatabaseField(columnName = "dateshort")
	private String dateShort;

	@DatabaseField(columnName = "datefull")
	private String dateFull;

	@DatabaseField(columnName = "ava")
	private String avatar;

	/**
	 * Indexed, so queries that select comments by this value can use the index instead of scanning
	 * the table.
	 */
	@DatabaseField(columnName = "group", index = true)
	private long group;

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
	 * Formats both text dates at the moment of setting. ORMLite fills fields directly when
	 * loading, so a loaded comment keeps the strings formatted when it was saved instead of
	 * reformatting them.
	 */
	public void setDate(long date) {
		this.date = date;
		this.dateShort = ConvertersBase.getInstance().toShortDate(date);
		this.dateFull = ConvertersBase.getInstance().toFullDate(date);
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

	public void setGroup(long grouppo) {
		this.group = grouppo;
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

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAvatar() {
		return avatar;
	}
	
}
