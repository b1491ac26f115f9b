/*
 * Holds one named match statistic with an integer value per team. It has no table of its own: it
 * is kept inside the serialized general-statistics lists of the football and hockey matches, so
 * its serialVersionUID is part of that stored format.
 */
package ru.vellavio.mailsport.beans;

import java.io.Serializable;

public class MatchGeneralStatistics implements Serializable {
	
	private static final long serialVersionUID = -2362851439550509718L;
	
	private String valueName;
	private int team1value;
	private int team2value;
	
	public int getTeam1value() {
		return team1value;
	}
	
	public void setTeam1value(int team1value) {
		this.team1value = team1value;
	}
	
	public int getTeam2value() {
		return team2value;
	}
	
	public void setTeam2value(int team2value) {
		this.team2value = team2value;
	}
	
	public String getValueName() {
		return valueName;
	}
	
	public void setValueName(String valueName) {
		this.valueName = valueName;
	}

}
