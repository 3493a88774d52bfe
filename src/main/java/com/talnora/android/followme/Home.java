/*
 * Shows a fixed list of four localized entries and maps the clicked position to the matching
 * screen. People, Speakers and SpecialOffers give back an Intent to start, or null; SpecialOffers'
 * null means a toast instead. The last entry is left entirely to Ars.handleArsAction.
 */
package com.talnora.android.followme;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.HashMap;

/**
 * The start: lists the app's parts and opens the one chosen.
 */
public class Home extends TimedListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTimedAction("Home");
		// The order of these entries must match the position branches in onListItemClick.
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new String[] {
				SyncEngine.localizeString(this, "People"), SyncEngine.localizeString(this, "Speakers"),
				SyncEngine.localizeString(this, "Special Offers"), SyncEngine.localizeString(this, "Audience Response")}));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent i = null;
		if (position == 0) {
			i = People.handlePeopleAction(this);
		} else if (position == 1) {
			// An empty map is passed, so no extra options are given for this action.
			i = Speakers.handleSpeakersAction(this, new HashMap<String, String>());
		} else if (position == 2) {
			i = SpecialOffers.handleSpecialOffersAction(this, new HashMap<String, String>());
			// Only the Special Offers branch reports a null intent; a null from People or Speakers
			// just does nothing.
			if (i == null) {
				Toast.makeText(this, SyncEngine.localizeString(this, "emptyAds", "There are no special offers currently available"), Toast.LENGTH_LONG).show();
			}
		} else {
			// No intent comes back here, so i stays null and nothing is started below.
			Ars.handleArsAction(this);
		}
		if (i != null) {
			startActivity(i);
		}
	}
}
