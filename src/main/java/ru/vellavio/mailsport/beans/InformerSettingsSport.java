package ru.vellavio.mailsport.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This is not a table. A sport with its competitions in the informer settings, kept in the
 * serialized sports blob of InformerSettingsBean.
 */
public class InformerSettingsSport implements Serializable {
	
	private static final long serialVersionUID = -7599701803658429924L;
	
	private long sportId;
	private String name;
	private ArrayList<InformerSettingsCompetition> competitions;
	
	public long getSportId() {
		return sportId;
	}

	public void setSportId(long sportId) {
		this.sportId = sportId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<InformerSettingsCompetition> getCompetitions() {
		return competitions;
	}

	public void setCompetitions(ArrayList<InformerSettingsCompetition> competitions) {
		this.competitions = competitions;
	}

}
