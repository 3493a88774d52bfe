/*
 * Loads one speakers row and shows its picture, name, title, company and bio, with the name as the
 * title.
 */
package com.talnora.android.followme;

import android.database.Cursor;
import android.os.Bundle;

/**
 * One speaker ("id" extra, a speakers rowid) with picture, title, company and bio.
 */
public class SpeakerDetailHTML extends HTMLView {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTimedAction("Speaker Detail");
		Cursor speaker = FMDatabase.getDatabase(this).rawQuery("SELECT name, title, company, bio, picture FROM speakers WHERE rowid = ?",
				new String[] {Long.toString(getIntent().getLongExtra("id", -1))});
		if (speaker.moveToFirst()) {
			actionBar.setText(speaker.getString(0));
			// The picture column is used as the image URL; a null picture leaves the image out.
			showText(speaker.getString(4), speaker.getString(0), speaker.getString(1), speaker.getString(2), speaker.getString(3));
		}
		speaker.close();
	}
}
