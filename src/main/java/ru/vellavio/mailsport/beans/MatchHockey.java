/*
 * Stores one hockey match, keyed by match id, in the matchhockey table. Plain columns hold the
 * status, date, title, status text and two scores. The live messages, team info, extra statistics,
 * general statistics and two lists of player events are each stored as one Java-serialized blob.
 * storeDate is indexed for selecting rows by save time. Every accessor simply stores or returns
 * its field.
 */
package ru.vellavio.mailsport.beans;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

import ru.vellavio.mailsport.constants.LiveStatus;

@DatabaseTable(tableName = "matchhockey")
public class MatchHockey implements Serializable {

	/**
	 * Checked by Java serialization; changing it makes instances serialized earlier fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -7420348095644051228L;

	@DatabaseField(id = true, columnName = "matchId")
	private long matchId;
	
	/**
	 * Saved as the LiveStatus ordinal, so the order of the enum constants is part of the stored
	 * format.
	 */
	@DatabaseField(columnName = "status", dataType = DataType.ENUM_INTEGER)
	private LiveStatus status;
	
	@DatabaseField(columnName = "date")
	private long date;
	
	@DatabaseField(columnName = "storeDate", index = true)
	private long storeDate;

	@DatabaseField(columnName = "title")
	private String title;
	
	/**
	 * Each serialized list column is saved and loaded as one whole value. Element types must stay
	 * Serializable with stable serialVersionUIDs.
	 */
	@DatabaseField(columnName = "liveMsg", dataType = DataType.SERIALIZABLE)
	private ArrayList<MatchLiveMsg> liveMsg;
	
	@DatabaseField(columnName = "teamsInfo", dataType = DataType.SERIALIZABLE)
	private ArrayList<MatchHockeyTeam> teamsInfo;
	
	@DatabaseField(columnName = "statusDescr")
	private String statusDescr;
	
	/**
	 * The first-time score and the full score are independent text columns, and neither is derived
	 * from the other.
	 */
	@DatabaseField(columnName = "ftscore")
	private String firstTimeScore;
	
	@DatabaseField(columnName = "score")
	private String score;
	
	@DatabaseField(columnName = "extraSt", dataType = DataType.SERIALIZABLE)
	private ArrayList<MatchExtraStatistics> extraStatistics;
	
	/**
	 * playersEvent and playersGoals share the MatchHockeyPlayerEvent element type and differ only
	 * by column, so the accessor a caller uses decides which list it reads.
	 */
	@DatabaseField(columnName = "playersEvent", dataType = DataType.SERIALIZABLE)
	private ArrayList<MatchHockeyPlayerEvent> playersEvent;
	
	@DatabaseField(columnName = "playersGoals", dataType = DataType.SERIALIZABLE)
	private ArrayList<MatchHockeyPlayerEvent> playersGoals;
	
	/**
	 * Uses the same MatchGeneralStatistics element type as the football record.
	 */
	@DatabaseField(columnName = "generalSt", dataType = DataType.SERIALIZABLE)
	private ArrayList<MatchGeneralStatistics> generalStatistics;
	
	public long getMatchId() {
		return matchId;
	}

	public void setMatchId(long matchId) {
		this.matchId = matchId;
	}
	
	public LiveStatus getStatus() {
		return status;
	}

	public void setStatus(LiveStatus status) {
		this.status = status;
	}
	
	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}
	
	public long getStoreDate() {
		return storeDate;
	}

	public void setStoreDate(long storeDate) {
		this.storeDate = storeDate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ArrayList<MatchLiveMsg> getLiveMsg() {
		return liveMsg;
	}

	public void setLiveMsg(ArrayList<MatchLiveMsg> liveMsg) {
		this.liveMsg = liveMsg;
	}

	public ArrayList<MatchHockeyTeam> getTeamsInfo() {
		return teamsInfo;
	}

	public void setTeamsInfo(ArrayList<MatchHockeyTeam> teamsInfo) {
		this.teamsInfo = teamsInfo;
	}

	public ArrayList<MatchExtraStatistics> getExtraStatistics() {
		return extraStatistics;
	}

	public void setExtraStatistics(ArrayList<MatchExtraStatistics> extraStatistics) {
		this.extraStatistics = extraStatistics;
	}

	public String getStatusDescr() {
		return statusDescr;
	}

	public void setStatusDescr(String statusDescr) {
		this.statusDescr = statusDescr;
	}
	
	public String getFirstTimeScore() {
		return firstTimeScore;
	}

	public void setFirstTimeScore(String firstTimeScore) {
		this.firstTimeScore = firstTimeScore;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	/**
	 * The getters return the stored lists themselves, so edits made by callers change this bean
	 * directly.
	 */
	public ArrayList<MatchHockeyPlayerEvent> getPlayersEvent() {
		return playersEvent;
	}

	public void setPlayersEvent(ArrayList<MatchHockeyPlayerEvent> playersEvent) {
		this.playersEvent = playersEvent;
	}

	public ArrayList<MatchHockeyPlayerEvent> getPlayersGoals() {
		return playersGoals;
	}

	public void setPlayersGoals(ArrayList<MatchHockeyPlayerEvent> playersGoals) {
		this.playersGoals = playersGoals;
	}

	public ArrayList<MatchGeneralStatistics> getGeneralStatistics() {
		return generalStatistics;
	}

	public void setGeneralStatistics(ArrayList<MatchGeneralStatistics> generalStatistics) {
		this.generalStatistics = generalStatistics;
	}

}
