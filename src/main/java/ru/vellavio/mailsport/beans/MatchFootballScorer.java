package ru.vellavio.mailsport.beans;

import java.io.Serializable;

/**
 * This is not a table. A goal of a football team, kept inside MatchFootballTeam. num is the
 * position of the goal in the team's list.
 */
public class MatchFootballScorer implements Serializable {
	
	private static final long serialVersionUID = -7203152203812815011L;
	
	private int num;
	private String name;
	private String time;
	
	public void setNum(int num) {
		this.num = num;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
