/*
 * Abstract base that requires a title, an id and a date from each bean.
 */
package ru.vellavio.mailsport.beans;

public abstract class CommonBean  {
    public abstract String getTitle();
    public abstract long getId();
    public abstract long getDate();
}
