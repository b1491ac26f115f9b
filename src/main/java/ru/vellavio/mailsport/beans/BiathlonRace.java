package ru.vellavio.mailsport.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A race of a biathlon stage. Keyed by the race id itself; the races of one stage are replaced
 * as a unit.
 */
@DatabaseTable(tableName = "biathlonRaces")
public class BiathlonRace implements Serializable {

	private static final long serialVersionUID = -6216452270964105573L;

	@DatabaseField(columnName = "_id", id = true)
	private long id;

	@DatabaseField(columnName = "stageId", index = true)
	private long stageId;

	@DatabaseField(columnName = "name")
	private String name;

	@DatabaseField(columnName = "gender")
	private String gender;

	/**
	 * The start time in milliseconds.
	 */
	@DatabaseField(columnName = "date")
	private long date;

	@DatabaseField(columnName = "storeDate", index = true)
	private long storeDate;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getStageId() {
		return stageId;
	}

	public void setStageId(long stageId) {
		this.stageId = stageId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public void setStoreDate(long storeDate) {
		this.storeDate = storeDate;
	}

	/**
	 * The start day, for example "05.03.2024".
	 */
	public String getDateStr() {
		return new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(new Date(date));
	}

	/**
	 * The start time of day, for example "14:30".
	 */
	public String getTime() {
		return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(date));
	}

}
