package ru.vellavio.mailnews.interfaces;

/**
 * One picture of a gallery or infographic, as the gallery screen shows it. The date is in
 * milliseconds; 0 means none.
 */
public interface IAmPhoto {

	String getTitle();

	String getDescription();

	String getSource();

	String getSourceUrl();

	String getImageUrl();

	long getDate();
}
