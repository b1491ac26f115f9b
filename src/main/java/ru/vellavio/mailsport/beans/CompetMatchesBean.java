/*
 * OrmLite entity for table competmatches: each row carries competition, stage, agenda and tour
 * ids, two flags, a name, and the matches, seasons and tours lists stored as Java-serialized
 * blobs. The getters and setters only copy fields and check nothing.
 */
package ru.vellavio.mailsport.beans;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

@DatabaseTable(tableName = "competmatches")
public class CompetMatchesBean implements Serializable{
	/**
	 * Lets serialized instances stay readable while the class remains compatible.
	 */
	private static final long serialVersionUID = -8217776447723810677L;
	
	/**
	 * The database assigns _id on insert, so a new bean's id means nothing until it is created.
	 */
	@DatabaseField(columnName = "_id", generatedId = true)
	private long id;
	
	@DatabaseField(columnName = "compId")
	private long competitionId;
	
	@DatabaseField(columnName = "stageId")
	private long stageId;
	
	@DatabaseField(columnName = "current")
	private boolean current;
	
	/**
	 * storeDate and agendaId are indexed, so queries filtering on them avoid scanning the whole
	 * table.
	 */
	@DatabaseField(columnName = "storeDate", index = true)
	private long storeDate;
	
	@DatabaseField(columnName = "agendaId", index = true)
	private long agendaId;
	
	@DatabaseField(columnName = "currentTour")
	private boolean currentTour;
	
	@DatabaseField(columnName = "tourId")
	private long tourId;
	
	/**
	 * Each serialized column holds a whole list as one blob, which can't be filtered in SQL and
	 * becomes unreadable if element classes change incompatibly.
	 */
	@DatabaseField(columnName = "matches", dataType = DataType.SERIALIZABLE)
	private ArrayList<CompetMatchesMatch> matches;

	@DatabaseField(columnName = "seasons", dataType = DataType.SERIALIZABLE)
	private ArrayList<CompetTableSeason> seasons;

	@DatabaseField(columnName = "tours", dataType = DataType.SERIALIZABLE)
	private ArrayList<CompetMatchesTour> tours;

	@DatabaseField(columnName = "name")
	private String name;
	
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
	public ArrayList<CompetMatchesMatch> getMatches() {
		return matches;
	}
	public void setMatches(ArrayList<CompetMatchesMatch> matches) {
		this.matches = matches;
	}
	public ArrayList<CompetTableSeason> getSeasons() {
		return seasons;
	}
	public void setSeasons(ArrayList<CompetTableSeason> seasons) {
		this.seasons = seasons;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public long getAgendaId() {
		return agendaId;
	}
	public void setAgendaId(long agendaId) {
		this.agendaId = agendaId;
	}
	public long getCompetitionId() {
		return competitionId;
	}
	public void setCompetitionId(long competitionId) {
		this.competitionId = competitionId;
	}
	public long getStageId() {
		return stageId;
	}
	public void setStageId(long stageId) {
		this.stageId = stageId;
	}
	public boolean isCurrent() {
		return current;
	}
	public void setCurrent(boolean current) {
		this.current = current;
	}
	public ArrayList<CompetMatchesTour> getTours() {
		return tours;
	}
	public void setTours(ArrayList<CompetMatchesTour> tours) {
		this.tours = tours;
	}
	public long getTourId() {
		return tourId;
	}
	public void setTourId(long tourId) {
		this.tourId = tourId;
	}
	public boolean isCurrentTour() {
		return currentTour;
	}
	public void setCurrentTour(boolean currentTour) {
		this.currentTour = currentTour;
	}
		
}
