package ru.vellavio.mailsport.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This is not a table. One team of a football match, kept in the serialized teamsInfo blob of
 * MatchFootball together with its scorers, players and coaches.
 */
public class MatchFootballTeam implements Serializable {
	
	private static final long serialVersionUID = -1484321062701003550L;
	
	private String name;
	private String image;
	private ArrayList<MatchFootballScorer> scorers;
	private ArrayList<MatchFootballPlayerStatistics> statisticsPlayers;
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

	public ArrayList<MatchFootballScorer> getScorers() {
		return scorers;
	}

	public void setScorers(ArrayList<MatchFootballScorer> scorers) {
		this.scorers = scorers;
	}

	public ArrayList<MatchFootballPlayerStatistics> getStatisticsPlayers() {
		return statisticsPlayers;
	}

	public void setStatisticsPlayers(ArrayList<MatchFootballPlayerStatistics> statisticsPlayers) {
		this.statisticsPlayers = statisticsPlayers;
	}

	public HashMap<String, String> getCoaches() {
		return coaches;
	}

	public void setCoaches(HashMap<String, String> coaches) {
		this.coaches = coaches;
	}

}
