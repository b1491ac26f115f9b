/*
 * Stores one football match, keyed by match id, in the matchfootball table. Plain columns hold the
 * live status, date, title, status text, first-time score and full score. Four list columns hold
 * the live messages, team info, general statistics and extra statistics, each stored as a single
 * Java-serialized blob. storeDate is indexed for selecting rows by save time. The accessors only
 * store and return values and derive nothing.
 */
package ru.vellavio.mailsport.beans;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

import ru.vellavio.mailsport.constants.LiveStatus;

@DatabaseTable(tableName = "matchfootball")
public class MatchFootball implements Serializable {

	private static final long serialVersionUID = -7420348095644051228L;

	@DatabaseField(id = true, columnName = "matchId")
	private long matchId;
	
	/**
	 * Persisted as the enum ordinal, so reordering LiveStatus changes how older rows are read.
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
	 * Each list column is written and read as a whole. The element classes must stay Serializable
	 * and keep their serialVersionUID for saved rows to deserialize.
	 */
	@DatabaseField(columnName = "liveMsg", dataType = DataType.SERIALIZABLE)
	private ArrayList<MatchLiveMsg> liveMsg;
	
	@DatabaseField(columnName = "teamsInfo", dataType = DataType.SERIALIZABLE)
	private ArrayList<MatchFootballTeam> teamsInfo;
	
	/**
	 * Each MatchGeneralStatistics item is a name plus one integer value per team. The hockey
	 * record stores the same type.
	 */
	@DatabaseField(columnName = "generalSt", dataType = DataType.SERIALIZABLE)
	private ArrayList<MatchGeneralStatistics> generalStatistics;
	
	@DatabaseField(columnName = "extraSt", dataType = DataType.SERIALIZABLE)
	private ArrayList<MatchExtraStatistics> extraStatistics;
	
	@DatabaseField(columnName = "statusDescr")
	private String statusDescr;
	
	/**
	 * Kept as text exactly as given, separate from the overall score column.
	 */
	@DatabaseField(columnName = "ftscore")
	private String firstTimeScore;
	
	@DatabaseField(columnName = "score")
	private String score;
	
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

	/**
	 * Returns the stored list itself, not a copy, so changes made by a caller show up in this bean
	 * and in its next save.
	 */
	public ArrayList<MatchFootballTeam> getTeamsInfo() {
		return teamsInfo;
	}

	public void setTeamsInfo(ArrayList<MatchFootballTeam> teamsInfo) {
		this.teamsInfo = teamsInfo;
	}

	public ArrayList<MatchGeneralStatistics> getGeneralStatistics() {
		return generalStatistics;
	}

	public void setGeneralStatistics(ArrayList<MatchGeneralStatistics> generalStatistics) {
		this.generalStatistics = generalStatistics;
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

}
