package ru.vellavio.mailsport.beans;

import java.io.Serializable;

/**
 * This is not a table. One row of a biathlon race result, kept in the serialized results blob
 * of MatchBiathlon. names joins the athletes of the row with ", ".
 */
public class MatchBiathlonResult implements Serializable {
	
	private static final long serialVersionUID = -8826115154946614717L;
	
	private int place;
	private String country;
	private String names;
	private String result;
	
	public int getPlace() {
		return place;
	}

	public void setPlace(int place) {
		this.place = place;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getNames() {
		return names;
	}

	public void setNames(String names) {
		this.names = names;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

}
