package ru.vellavio.mailsport.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A competition in a sport's competition list. The rows of one sport type are replaced as a unit,
 * so the row key is generated and the competition's own id is kept in compId.
 */
@DatabaseTable(tableName = "competition")
public class Competition implements Serializable {

	private static final long serialVersionUID = 3904861296407112315L;

	@DatabaseField(columnName = "_id", generatedId = true)
	private long id;

	/**
	 * The agenda id of a football or hockey competition, or the stage id of a biathlon stage.
	 */
	@DatabaseField(columnName = "compId")
	private long competitionId;

	@DatabaseField(columnName = "name")
	private String name;

	/**
	 * Stored by the enum name; queries pass the enum itself.
	 */
	@DatabaseField(columnName = "type", index = true)
	private RubricSport.Type type;

	@DatabaseField(columnName = "storeDate", index = true)
	private long storeDate;

	public long getCompetitionId() {
		return competitionId;
	}

	public void setCompetitionId(long competitionId) {
		this.competitionId = competitionId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public RubricSport.Type getType() {
		return type;
	}

	public void setType(RubricSport.Type type) {
		this.type = type;
	}

	public void setStoreDate(long storeDate) {
		this.storeDate = storeDate;
	}

}
