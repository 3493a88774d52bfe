/*
 * Lists each distinct speaker type from speakerTypes in a cursor list and opens Speakers for the
 * clicked row. It reuses the search layout but hides the search box.
 */
package com.talnora.android.followme;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.talnora.android.followme.tandd2014.R;

/**
 * One row per speaker type; a row opens Speakers for that type.
 */
public class SpeakerCategories extends TimedListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTimedAction("Speaker Categories");
		setContentView(R.layout.generic_list_with_search);
		((ActionBar) findViewById(R.id.action_bar)).setText(SyncEngine.localizeString(this, "Speakers"));
		// The shared layout has a search box that this screen does not use.
		findViewById(R.id.searchText).setVisibility(View.GONE);
		// SimpleCursorAdapter needs an _id column, so rowid is aliased. GROUP BY gives one row per
		// type, and its rowid comes from one of that type's rows.
		Cursor c = FMDatabase.getDatabase(this).rawQuery("SELECT rowid as _id, type FROM speakerTypes GROUP BY type ORDER BY type", null);
		setListAdapter(new SimpleCursorAdapter(this, R.layout.generic_list_row, c, new String[] {"type"}, new int[] {R.id.list_complex_title}));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent i = new Intent(this, Speakers.class);
		// The extra carries that row's rowid, not the type text.
		i.putExtra("speakerTypeId", id);
		startActivity(i);
	}
}
