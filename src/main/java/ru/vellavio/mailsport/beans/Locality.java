/*
 * Stores places in the locality table as a tree: each row points to its parent through parentId
 * and to a country through countryId. It also carries flags for being a city and for having a
 * state, plus the time it was stored.
 */
package ru.vellavio.mailsport.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "locality")
public class Locality implements Serializable {

	private static final long serialVersionUID = 7281603073715827276L;
	
	@DatabaseField(id = true, columnName = "_id")
	private long id;
	
	/**
	 * Indexed so that the children of one locality can be fetched by parent id.
	 */
	@DatabaseField(index = true, columnName = "parentid")
	private long parentId;
	
	@DatabaseField(columnName = "name")
	private String name;
	
	@DatabaseField(columnName = "iscity")
	private boolean isCity;
	
	@DatabaseField(columnName = "hasstate")
	private boolean hasState;
	
	@DatabaseField(columnName = "countryid")
	private long countryId;
	
	@DatabaseField(columnName = "storedate")
	private long storeDate;
	

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getStoreDate() {
		return storeDate;
	}

	public void setStoreDate(long storeDate) {
		this.storeDate = storeDate;
	}

	public boolean isCity() {
		return isCity;
	}

	/**
	 * The setter names drop the is/has prefix that the fields use: setCity sets isCity and
	 * setState sets hasState.
	 */
	public void setCity(boolean isCity) {
		this.isCity = isCity;
	}

	public boolean hasState() {
		return hasState;
	}

	public void setState(boolean hasState) {
		this.hasState = hasState;
	}

	public long getCountryId() {
		return countryId;
	}

	public void setCountryId(long countryId) {
		this.countryId = countryId;
	}
	
}
