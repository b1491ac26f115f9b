package ru.vellavio.mailsport.beans;

import java.io.Serializable;

/**
 * This is not a table. A competition row of the informer settings, kept inside
 * InformerSettingsSport. parentId is the id of its sport. The settings screen also builds a sport
 * header row, with the sport's id and name and parentId Long.MIN_VALUE.
 */
public class InformerSettingsCompetition implements Serializable {
	
	private static final long serialVersionUID = 6675435955298359328L;
	
	private long id;
	private String name;
	private long parentId;
	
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

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	/**
	 * True for a sport header row, which has no parent.
	 */
	public boolean isSportName() {
		return parentId == Long.MIN_VALUE;
	}

}
