package ru.vellavio.mailsport.beans;

import java.io.Serializable;

/**
 * This is not a table. One row of the biathlon overall standings, kept in the serialized data
 * blob of BiathlonOverall. player stays null for team standings.
 */
public class BiathlonOverallData implements Serializable {
	
	private static final long serialVersionUID = 5479293611290937008L;
	
	private int place;
	private String player;
	private String country;
	private String rating;
	
	public int getPlace() {
		return place;
	}

	public void setPlace(int place) {
		this.place = place;
	}

	public String getPlayer() {
		return player;
	}

	public void setPlayer(String player) {
		this.player = player;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

}
