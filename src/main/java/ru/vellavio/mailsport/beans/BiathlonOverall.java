/*
 * Maps one row of table biathlonOverall through OrmLite, holding its selector and data lists as
 * serialized blobs plus the time it was stored.
 */
package ru.vellavio.mailsport.beans;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

@DatabaseTable(tableName = "biathlonOverall")
public class BiathlonOverall implements Serializable{

	private static final long serialVersionUID = -2152242932449236761L;

	/**
	 * The id is supplied by the caller, not generated, so saving with an existing id targets that
	 * row.
	 */
	@DatabaseField(columnName = "_id", id = true)
	private long id;
	
	/**
	 * Both lists are written with Java serialization, so their element classes must stay
	 * Serializable and compatible with bytes already saved.
	 */
	@DatabaseField(columnName = "selectors", dataType = DataType.SERIALIZABLE)
	private ArrayList<BiathlonOverallSelectors> selectors;
	
	@DatabaseField(columnName = "data", dataType = DataType.SERIALIZABLE)
	private ArrayList<BiathlonOverallData> data;
	
	@DatabaseField(columnName = "storeDate")
	private long storeDate;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public ArrayList<BiathlonOverallSelectors> getSelectors() {
		return selectors;
	}

	public void setSelectors(ArrayList<BiathlonOverallSelectors> selectors) {
		this.selectors = selectors;
	}

	public ArrayList<BiathlonOverallData> getData() {
		return data;
	}

	public void setData(ArrayList<BiathlonOverallData> data) {
		this.data = data;
	}

	public long getStoreDate() {
		return storeDate;
	}

	public void setStoreDate(long storeDate) {
		this.storeDate = storeDate;
	}
}
