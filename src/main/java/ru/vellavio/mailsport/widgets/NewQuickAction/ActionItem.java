package ru.vellavio.mailsport.widgets.NewQuickAction;

import android.graphics.drawable.Drawable;

/**
 * One action of a QuickAction popup: an id reported back on click, a title and an optional icon.
 * An item holds no view, so the same item can be added to several popups.
 */
public class ActionItem {
	private final int actionId;
	private final String title;
	private final Drawable icon;

	public ActionItem(int actionId, String title) {
		this(actionId, title, null);
	}

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}
}
