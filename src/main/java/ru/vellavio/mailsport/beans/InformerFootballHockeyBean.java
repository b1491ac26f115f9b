/*
 * Holds one football or hockey match for the informer list, stored by ORMLite in the
 * informerbeanfh table and keyed by match id. Through IInformerItemBean the informer can show this
 * item like any other: getIScore picks the text for the score slot from the live status,
 * getIDetail joins the two team names, and getIType turns the football flag into a football or
 * hockey type. The short date text is worked out each time setDate is called.
 */
package ru.vellavio.mailsport.beans;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import ru.vellavio.mailsport.constants.LiveStatus;
import ru.vellavio.mailsport.interfaces.IInformerItemBean;
import ru.vellavio.mailsport.utils.Converters;
import ru.vellavio.mailsport.utils.Utils;

@DatabaseTable(tableName = "informerbeanfh")
public class InformerFootballHockeyBean implements Serializable, IInformerItemBean {
	
	private static final long serialVersionUID = 1475706461552078112L;	
	
	@DatabaseField(id = true, columnName = "matchid")
	private long matchId;
	@DatabaseField(columnName = "prioritymain")
	private int priorityInMain;
	@DatabaseField(columnName = "prioritycomp")
	private int priorityInCompetition;
	@DatabaseField(columnName = "storedate")
	private long storeDate;
	@DatabaseField(columnName = "date")
	private long date;
	@DatabaseField(columnName = "dateshort")
	private String dateShort;
	@DatabaseField(columnName = "competition")
	private String competition;
	@DatabaseField(columnName = "team1name")
	private String team1name;
	@DatabaseField(columnName = "team2name")
	private String team2name;
	@DatabaseField(columnName = "score")
	private String score;
	/**
	 * Stored as the enum's ordinal, so reordering the LiveStatus constants changes what existing
	 * rows mean.
	 */
	@DatabaseField(columnName = "status", dataType = DataType.ENUM_INTEGER)
	private LiveStatus status;
	@DatabaseField(columnName = "isfootball")
	private boolean football;
	/**
	 * Indexed so that rows can be looked up by agenda id.
	 */
	@DatabaseField(columnName = "agendaId", index = true)
	private long agendaId;
	
	/**
	 * This is not a database column. getIDetail builds it lazily and caches it on the instance,
	 * and it is still kept under Java serialization.
	 */
	private String detail;
		
	public long getMatchId() {
		return matchId;
	}

	public void setMatchId(long matchId) {
		this.matchId = matchId;
	}

	public int getPriorityInMain() {
		return priorityInMain;
	}

	public void setPriorityInMain(int priorityInMain) {
		this.priorityInMain = priorityInMain;
	}

	public int getPriorityInCompetition() {
		return priorityInCompetition;
	}

	public void setPriorityInCompetition(int priorityInCompetition) {
		this.priorityInCompetition = priorityInCompetition;
	}

	public long getStoreDate() {
		return storeDate;
	}

	public void setStoreDate(long storeDate) {
		this.storeDate = storeDate;
	}

	public long getDate() {
		return date;
	}

	/**
	 * Keeps dateShort in step with date, which is why dateShort has no setter of its own.
	 */
	public void setDate(long date) {
		this.date = date;
		this.dateShort = Converters.getInstanceConverters().toInformerDate(date);
	}

	public String getCompetition() {
		return competition;
	}

	public void setCompetition(String competition) {
		this.competition = competition;
	}

	public String getTeam1name() {
		return team1name;
	}

	public void setTeam1name(String team1name) {
		this.team1name = team1name;
	}

	public String getTeam2name() {
		return team2name;
	}

	public void setTeam2name(String team2name) {
		this.team2name = team2name;
	}

	public String getScore() {
		return score;
	}
	
	public boolean isFootball() {
		return football;
	}

	public void setFootball(boolean football) {
		this.football = football;
	}

	public void setScore(String score) {
		this.score = score;
	}
	
	public LiveStatus getStatus() {
		return status;
	}

	public void setStatus(LiveStatus status) {
		this.status = status;
	}
	
	public long getAgendaId() {
		return agendaId;
	}

	public void setAgendaId(long agendaId) {
		this.agendaId = agendaId;
	}

	// IInformerItemBean implementation ///////////////////////////////////////////////////////
	
	@Override
	public String getIScore() {
		// A cancelled match shows a fixed "-/-" and a DATE_SHOWN match shows dateShort in place of
		// a score. Any other status, including null, falls through to the raw score.
		if (status == LiveStatus.CANCEL_SHOWN) {
			return "-/-";
		} else if (status == LiveStatus.DATE_SHOWN) {
			return dateShort;
		}		
		return score;
	}

	@Override
	public String getIDetail() {
		// The text is built only when detail is empty or null, so later calls return the cached
		// text even if the team names change afterwards. team1name must be non-null, because
		// StringBuilder's String constructor throws on null. For example, teams A and B give
		// "A\nB".
		if (Utils.isEmptyOrNull(detail)) {
			detail = new StringBuilder(team1name).append("\n").append(team2name).toString();
		}
		return detail;
	}

	@Override
	public InformerItemType getIType() {
		// An item whose flag is false is always reported as hockey.
		return football ? InformerItemType.FOOTBALL : InformerItemType.HOCKEY;
	}

	@Override
	public long getIAgendaId() {
		return agendaId;
	}

	@Override
	public long getIMatchId() {
		return matchId;
	}
}
