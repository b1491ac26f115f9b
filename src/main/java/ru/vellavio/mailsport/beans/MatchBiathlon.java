/*
 * Stores one biathlon race, keyed by match id, in the matchbiathlon table. Scalar facts such as
 * name, gender, date, title, state text and live status sit in plain columns. The live message
 * feed and the results list are stored as Java-serialized blobs, written and read as whole lists.
 * storeDate is indexed so that rows can be selected by the time they were saved.
 */
package ru.vellavio.mailsport.beans;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

import ru.vellavio.mailsport.constants.LiveStatus;

@DatabaseTable(tableName = "matchbiathlon")
public class MatchBiathlon implements Serializable {

	private static final long serialVersionUID = -1306632055789165715L;

	@DatabaseField(id = true, columnName = "matchId")
	private long matchId;
	
	@DatabaseField(columnName = "storeDate", index = true)
	private long storeDate;

	@DatabaseField(columnName = "personal")
	private boolean personal;
	
	/**
	 * The whole list is serialized into one column. MatchLiveMsg must stay Serializable with a
	 * stable serialVersionUID, or stored rows cannot be read back.
	 */
	@DatabaseField(columnName = "liveMsg", dataType = DataType.SERIALIZABLE)
	private ArrayList<MatchLiveMsg> liveMsg;
	
	/**
	 * The same serialization rule applies to MatchBiathlonResult. The getter hands out this list
	 * itself, so a caller that changes it also changes the bean.
	 */
	@DatabaseField(columnName = "results", dataType = DataType.SERIALIZABLE)
	private ArrayList<MatchBiathlonResult> results;	
	
	@DatabaseField(columnName = "gender")
	private String gender;
	
	@DatabaseField(columnName = "name")
	private String name;
	
	@DatabaseField(columnName = "date")
	private long date;
	
	@DatabaseField(columnName = "stateDescr")
	private String stateDescr;
	
	@DatabaseField(columnName = "title")
	private String title;
	
	/**
	 * Stored as the LiveStatus ordinal, so the order of the enum constants must not change while
	 * existing data is kept.
	 */
	@DatabaseField(columnName = "status", dataType = DataType.ENUM_INTEGER)
	private LiveStatus status;
	
	public long getMatchId() {
		return matchId;
	}

	public void setMatchId(long matchId) {
		this.matchId = matchId;
	}
	
	public long getStoreDate() {
		return storeDate;
	}

	public void setStoreDate(long storeDate) {
		this.storeDate = storeDate;
	}
	
	public boolean isPersonal() {
		return personal;
	}

	public void setPersonal(boolean personal) {
		this.personal = personal;
	}

	public ArrayList<MatchLiveMsg> getLiveMsg() {
		return liveMsg;
	}

	public void setLiveMsg(ArrayList<MatchLiveMsg> liveMsg) {
		this.liveMsg = liveMsg;
	}

	public ArrayList<MatchBiathlonResult> getResults() {
		return results;
	}

	public void setResults(ArrayList<MatchBiathlonResult> results) {
		this.results = results;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getStateDescr() {
		return stateDescr;
	}

	public void setStateDescr(String stateDescr) {
		this.stateDescr = stateDescr;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setStatus(LiveStatus status) {
		this.status = status;
	}
	
	public LiveStatus getStatus() {
		return status;
	}
	
}
