/*
 * Joins texts into a comma-separated string and sets it as the given view's accessibility
 * description when complete is called.
 */
package com.talnora.android.followme;

import android.content.Context;
import android.view.View;

/**
 * Collects texts and sets them as a view's content description.
 */
public class ContentDescriptionManager {

	private View view;
	private StringBuilder description = new StringBuilder();

	public ContentDescriptionManager(Context ctx, View view) {
		this.view = view;
	}

	public void add(String text) {
		if (text != null) {
			// The separator goes only before texts after the first; add("a"), add(null), add("b")
			// gives "a, b".
			description.append(description.length() > 0 ? ", " : "").append(text);
		}
	}

	public void complete() {
		// Can be called more than once; each call sets everything collected so far.
		view.setContentDescription(description.toString());
	}
}
