/*
 * Records when the screen becomes visible and, on pause, hands that time with the action and id to
 * UserDatabase.logVisit.
 */
package com.talnora.android.followme;

import android.app.ListActivity;

/**
 * A list screen whose visits are tracked: each visit is written to UserDatabase when the screen
 * pauses.
 */
public class TimedListActivity extends ListActivity {

	private String timedAction;
	private String timedId;
	private long shownAt;

	public void setTimedAction(String action) {
		timedAction = action;
	}

	public void setTimedId(String id) {
		timedId = id;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reset on every resume, so a visit spans one resume-to-pause interval.
		shownAt = System.currentTimeMillis();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Logged even if setTimedAction was never called, with a null action.
		UserDatabase.logVisit(this, timedAction, timedId, shownAt);
	}
}
