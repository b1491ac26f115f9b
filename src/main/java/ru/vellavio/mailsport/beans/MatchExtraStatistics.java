package ru.vellavio.mailsport.beans;

import java.io.Serializable;

/**
 * This is not a table. One title/value row of match info (country, city, stadium, a referee),
 * kept in the serialized extraSt blobs of MatchFootball and MatchHockey, so changing these fields
 * or the serialVersionUID breaks loading of saved matches.
 */
public class MatchExtraStatistics implements Serializable {
	
	private static final long serialVersionUID = 5936206671140740117L;
	
	private String title;
	private String value;
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
