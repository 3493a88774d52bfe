/*
 * Loads one exhibitors row by rowId and shows its name as the title and its name and description
 * as page text.
 */
package com.talnora.android.followme;

import android.database.Cursor;
import android.os.Bundle;

/**
 * One exhibitor ("id" extra, an exhibitors rowId): its name and description.
 */
public class ExhibitorDetail extends HTMLView {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTimedAction("Exhibitor Detail");
		Cursor exhibitor = FMDatabase.getDatabase(this).rawQuery("SELECT name, description FROM exhibitors WHERE rowId = ?",
				new String[] {Long.toString(getIntent().getLongExtra("id", -1))});
		if (exhibitor.moveToFirst()) {
			actionBar.setText(exhibitor.getString(0));
			showText(null, exhibitor.getString(0), exhibitor.getString(1));
		}
		exhibitor.close();
	}
}
