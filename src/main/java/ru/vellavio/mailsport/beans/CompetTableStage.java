package ru.vellavio.mailsport.beans;

import java.io.Serializable;

/**
 * This is not a table. A stage of a season, kept inside CompetTableSeason.
 */
public class CompetTableStage implements Serializable {
	
	private static final long serialVersionUID = 6691476959888473122L;
	
	private long stageId;
	private String name;
	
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

}
