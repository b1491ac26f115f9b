package ru.vellavio.mailsport.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This is not a table. One group of a standings table with its teams, kept in the serialized
 * groups blob of CompetTableBean.
 */
public class CompetTableGroup implements Serializable {
	
	private static final long serialVersionUID = -2088780944792023699L;
	
	private String name;
	private ArrayList<CompetTableTeam> teams;
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<CompetTableTeam> getTeams() {
		return teams;
	}

	public void setTeams(ArrayList<CompetTableTeam> teams) {
		this.teams = teams;
	}

}
