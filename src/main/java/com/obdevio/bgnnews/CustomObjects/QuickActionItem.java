/*
 * A value holder read by QuickActionPopup.addActionItem, where a null icon or a null or empty
 * title hides that part of the row and the action id is passed back unchanged on a tap.
 */
package com.obdevio.bgnnews.CustomObjects;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickActionPopup: the id handed back on a tap, a title and an icon.
 */
public class QuickActionItem {
	private int actionId;
	private String title;
	private Drawable icon;

	public QuickActionItem(int actionId, String title, Drawable icon) {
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
