/*
 * OrmLite entity for table compettable: each row carries competition, stage and agenda ids, a
 * current flag, a name, and the groups and seasons lists stored as Java-serialized blobs. The
 * accessors only copy fields.
 */
package ru.vellavio.mailsport.beans;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

@DatabaseTable(tableName = "compettable")
public class CompetTableBean implements Serializable{
	private static final long serialVersionUID = -7994022035210538497L;
	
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
	 * storeDate and agendaId are indexed for queries that filter on them.
	 */
	@DatabaseField(columnName = "storeDate", index = true)
	private long storeDate;

	@DatabaseField(columnName = "agendaId", index = true)
	private long agendaId;
	
	/**
	 * Both lists are stored as serialized blobs, so their element classes must stay Serializable
	 * and compatible with saved rows.
	 */
	@DatabaseField(columnName = "groups", dataType = DataType.SERIALIZABLE)
	private ArrayList<CompetTableGroup> groups;

	@DatabaseField(columnName = "seasons", dataType = DataType.SERIALIZABLE)
	private ArrayList<CompetTableSeason> seasons;

	@DatabaseField(columnName = "name")
	private String name;
	
	public ArrayList<CompetTableGroup> getGroups() {
		return groups;
	}

	public void setGroups(ArrayList<CompetTableGroup> groups) {
		this.groups = groups;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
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

	public long getStoreDate() {
		return storeDate;
	}

	public void setStoreDate(long storeDate) {
		this.storeDate = storeDate;
	}
	
	public boolean isCurrent() {
		return current;
	}

	public void setCurrent(boolean current) {
		this.current = current;
	}
	
	public long getAgendaId() {
		return agendaId;
	}

	public void setAgendaId(long agendaId) {
		this.agendaId = agendaId;
	}

	public ArrayList<CompetTableSeason> getSeasons() {
		return seasons;
	}

	public void setSeasons(ArrayList<CompetTableSeason> seasons) {
		this.seasons = seasons;
	}

	
}
