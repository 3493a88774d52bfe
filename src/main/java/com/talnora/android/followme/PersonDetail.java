/*
 * Loads one people row and shows its name, title, company and bio. When the row exists, it adds a
 * single star button at index 0 and listens for presses on it. Favorite state lives in
 * UserDatabase's userPersonTags table, keyed by name, and is read fresh from there each time.
 */
package com.talnora.android.followme;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.talnora.android.followme.tandd2014.R;

/**
 * One person ("id" extra, a people rowId). The star adds the person to the favorites in
 * userPersonTags or takes them out.
 */
public class PersonDetail extends HTMLView implements ActionBar.ActionBarOnItemPressedListener {

	/**
	 * Set only when the person is found; the star and the favorite queries depend on it.
	 */
	private String name;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTimedAction("Person Detail");
		Cursor person = FMDatabase.getDatabase(this).rawQuery("SELECT name, title, company, bio FROM people WHERE rowId = ?",
				new String[] {Long.toString(getIntent().getLongExtra("id", -1))});
		if (person.moveToFirst()) {
			name = person.getString(0);
			actionBar.setText(name);
			showText(null, name, person.getString(1), person.getString(2), person.getString(3));
			// The star is the only right button, so it always has index 0.
			actionBar.addRightButton(star(isFavorite()));
			actionBar.setOnItemPressedListener(this);
		}
		person.close();
	}

	private boolean isFavorite() {
		return FMDatabase.queryHasResults(UserDatabase.getDatabase(this), "SELECT name FROM userPersonTags WHERE name = ?", new String[] {name});
	}

	private Drawable star(boolean favorite) {
		return getResources().getDrawable(favorite ? R.drawable.favorite_selected_ab : R.drawable.favorite_ab);
	}

	public void onItemPressed(ActionBar actionBar, int index) {
		// The state is read from the table, not kept in a field, so the button always matches what
		// is stored.
		boolean favorite = isFavorite();
		if (favorite) {
			UserDatabase.getDatabase(this).delete("userPersonTags", "name = ?", new String[] {name});
		} else {
			// Runs only when the name is absent, so the PRIMARY KEY on name is never violated
			// here.
			UserDatabase.getDatabase(this).execSQL("INSERT INTO userPersonTags(name) VALUES (?)", new String[] {name});
		}
		// Shows the new state, the opposite of the one just read.
		actionBar.setRightButton(star(!favorite), 0);
	}
}
