package ru.vellavio.mailsport.beans;

import java.io.Serializable;

import ru.vellavio.mailsport.constants.LiveStatus;

/**
 * This is not a table. One match of a tour, kept in the serialized matches blob of
 * CompetMatchesBean. The matches adapter also builds date delimiter rows, with a null score and
 * the date text in team1name.
 */
public class CompetMatchesMatch implements Serializable {
	
	private static final long serialVersionUID = 4343435814187524605L;
	
	private long matchId;
	private LiveStatus status;
	private long date;
	private String score;
	private String team1name;
	private String team1image;
	private String team2name;
	private String team2image;
	
	public long getMatchId() {
		return matchId;
	}

	public void setMatchId(long matchId) {
		this.matchId = matchId;
	}

	public LiveStatus getStatus() {
		return status;
	}

	public void setStatus(LiveStatus status) {
		this.status = status;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getTeam1name() {
		return team1name;
	}

	public void setTeam1name(String team1name) {
		this.team1name = team1name;
	}

	public String getTeam1image() {
		return team1image;
	}

	public void setTeam1image(String team1image) {
		this.team1image = team1image;
	}

	public String getTeam2name() {
		return team2name;
	}

	public void setTeam2name(String team2name) {
		this.team2name = team2name;
	}

	public String getTeam2image() {
		return team2image;
	}

	public void setTeam2image(String team2image) {
		this.team2image = team2image;
	}

}
