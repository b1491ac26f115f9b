/*
 * Abstract contract for beans that expose an id, title and date.
 */
package ru.pelraro.contentapps.engine.beans;

public abstract class CommonBean {

	public abstract long getId();

	public abstract String getTitle();

	public abstract long getDate();
}
