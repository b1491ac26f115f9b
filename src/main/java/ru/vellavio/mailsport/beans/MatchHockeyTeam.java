package ru.vellavio.mailsport.beans;

import java.io.Serializable;
import java.util.HashMap;

/**
 * This is not a table. One team of a hockey match, kept in the serialized teamsInfo blob of
 * MatchHockey. Its goals are kept in MatchHockey.playersGoals instead.
 */
public class MatchHockeyTeam implements Serializable {
	
	private static final long serialVersionUID = -8170775687624834622L;
	
	private String name;
	private String image;
	private HashMap<String, String> coaches;
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public HashMap<String, String> getCoaches() {
		return coaches;
	}

	public void setCoaches(HashMap<String, String> coaches) {
		this.coaches = coaches;
	}

}
