package ru.vellavio.mailsport.beans;

import java.io.Serializable;

/**
 * This is not a table. One standings of the biathlon overall selector, kept in the serialized
 * selectors blob of BiathlonOverall. personal is false for team standings.
 */
public class BiathlonOverallSelectors implements Serializable {
	
	private static final long serialVersionUID = -4262556644185574472L;
	
	private long id;
	private String name;
	private boolean personal;
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isPersonal() {
		return personal;
	}

	public void setPersonal(boolean personal) {
		this.personal = personal;
	}

}
