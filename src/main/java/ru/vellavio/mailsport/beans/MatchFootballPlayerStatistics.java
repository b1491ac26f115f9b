package ru.vellavio.mailsport.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This is not a table. A player of a football team with his events (goals, cards,
 * substitutions), kept inside MatchFootballTeam.
 */
public class MatchFootballPlayerStatistics implements Serializable {
	
	private static final long serialVersionUID = -6052735409131186932L;
	
	private String name;
	private ArrayList<MatchPlayerStatisticsEvent> events;
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<MatchPlayerStatisticsEvent> getEvents() {
		return events;
	}

	public void setEvents(ArrayList<MatchPlayerStatisticsEvent> events) {
		this.events = events;
	}

}
