package ru.vellavio.mailsport.beans;

import java.io.Serializable;

/**
 * This is not a table. A goal or penalty of a hockey match, kept in the serialized playersGoals
 * and playersEvent blobs of MatchHockey. team is 1 or 2. A negative num marks a period
 * delimiter row that the statistics adapter builds itself.
 */
public class MatchHockeyPlayerEvent implements Serializable {
	
	private static final long serialVersionUID = 8456444364241463885L;
	
	private int num;
	private int team;
	private int period;
	private String time;
	private String text;
	private String image;
	
	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getTeam() {
		return team;
	}

	public void setTeam(int team) {
		this.team = team;
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

}
