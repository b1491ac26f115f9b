/*
 * Stores the informer's per-sport settings in one Java-serialized list column, together with the
 * time they were saved, mapped by ORMLite to the informerSettings table.
 */
package ru.vellavio.mailsport.beans;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

@DatabaseTable(tableName = "informerSettings")
public class InformerSettingsBean implements Serializable {

	/**
	 * An id value that callers can use for the settings row. A new instance's id also defaults to
	 * 0.
	 */
	public static final long ID = 0;
	
	private static final long serialVersionUID = 6206866203657536289L;

	@DatabaseField(id = true, columnName = "_id")
	private long id;
	
	/**
	 * Saved as a single serialized blob, so InformerSettingsSport must stay Serializable and
	 * compatible for stored rows to load.
	 */
	@DatabaseField(columnName = "sports", dataType = DataType.SERIALIZABLE)
	private ArrayList<InformerSettingsSport> sports;
	
	@DatabaseField(columnName = "storeDate")
	private long storeDate;

	
	public ArrayList<InformerSettingsSport> getSports() {
		return sports;
	}

	public void setSports(ArrayList<InformerSettingsSport> sports) {
		this.sports = sports;
	}
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	
	public long getStoreDate() {
		return storeDate;
	}

	public void setStoreDate(long storeDate) {
		this.storeDate = storeDate;
	}

	
}
