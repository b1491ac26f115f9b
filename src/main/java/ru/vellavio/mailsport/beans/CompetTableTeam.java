/*
 * Holds one standings row as plain fields, each with a getter and setter, and is stored inside a
 * group's serialized teams list. It checks no values itself.
 */
package ru.vellavio.mailsport.beans;

import java.io.Serializable;

/**
 * This is not a table. One row of a standings table, kept inside CompetTableGroup. position is
 * the 1-based row number. The table adapter marks a group header row with equal == -1.
 */
public class CompetTableTeam implements Serializable {
	
	/**
	 * Java serialization compares this id when it reads stored groups, so changing it or a field's
	 * type makes saved tables fail to load.
	 */
	private static final long serialVersionUID = -6033465048125748392L;
	
	private int position;
	private String team;
	private String image;
	private int games;
	private int wined;
	private int equal;
	private int losed;
	private int goal;
	private int missed;
	private int score;
	
	public int getPosition() {
		return position;
	}

	/**
	 * Stored as given. Nothing here keeps positions unique or in order within a group.
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	public String getTeam() {
		return team;
	}

	public void setTeam(String team) {
		this.team = team;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getGames() {
		return games;
	}

	public void setGames(int games) {
		this.games = games;
	}

	public int getWined() {
		return wined;
	}

	public void setWined(int wined) {
		this.wined = wined;
	}

	public int getEqual() {
		return equal;
	}

	/**
	 * There is no range check, so any int is kept, including the -1 header marker.
	 */
	public void setEqual(int equal) {
		this.equal = equal;
	}

	public int getLosed() {
		return losed;
	}

	public void setLosed(int losed) {
		this.losed = losed;
	}

	public int getGoal() {
		return goal;
	}

	public void setGoal(int goal) {
		this.goal = goal;
	}

	public int getMissed() {
		return missed;
	}

	public void setMissed(int missed) {
		this.missed = missed;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

}
