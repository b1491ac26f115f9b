package ru.vellavio.mailsport.beans;

import java.io.Serializable;

/**
 * This is not a table. One line of a live text broadcast, kept in the serialized liveMsg blobs
 * of MatchFootball, MatchHockey and MatchBiathlon. Lines are ordered by num.
 */
public class MatchLiveMsg implements Serializable {
	
	private static final long serialVersionUID = 350321705533182797L;
	
	private int num;
	private String time;
	private String text;
	private String image;
	
	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

}
