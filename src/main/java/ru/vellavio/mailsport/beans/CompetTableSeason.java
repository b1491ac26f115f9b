package ru.vellavio.mailsport.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This is not a table. A season of a competition with its stages, kept in the serialized seasons
 * blobs of CompetTableBean and CompetMatchesBean.
 */
public class CompetTableSeason implements Serializable {
	
	private static final long serialVersionUID = 5505111070276528101L;
	
	private long competitionId;
	private String name;
	private ArrayList<CompetTableStage> stages;
	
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

	public ArrayList<CompetTableStage> getStages() {
		return stages;
	}

	public void setStages(ArrayList<CompetTableStage> stages) {
		this.stages = stages;
	}

}
