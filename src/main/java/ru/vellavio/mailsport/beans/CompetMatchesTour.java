package ru.vellavio.mailsport.beans;

import java.io.Serializable;

/**
 * This is not a table. A tour of a competition stage for the tour selector, kept in the
 * serialized tours blob of CompetMatchesBean. id is the tour number.
 */
public class CompetMatchesTour implements Serializable {
	
	private static final long serialVersionUID = -1844345031201836019L;
	
	private long id;
	private String name;
	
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

}
