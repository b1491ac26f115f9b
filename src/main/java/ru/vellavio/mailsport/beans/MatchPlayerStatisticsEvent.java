package ru.vellavio.mailsport.beans;

import java.io.Serializable;

/**
 * This is not a table. One event of a player: its icon and the minute, kept inside
 * MatchFootballPlayerStatistics.
 */
public class MatchPlayerStatisticsEvent implements Serializable {
	
	private static final long serialVersionUID = 7913117903395272314L;
	
	private String image;
	private String time;
	
	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
