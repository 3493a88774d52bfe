/*
 * Shows one row per distinct group name from peopleGroups and opens People for the chosen group,
 * or for everyone through the "All Attendees" button. A row's id is the rowId of one peopleGroups
 * row in that group, so onItemClick looks up its groupName again and passes it as the "groupName"
 * extra that People reads.
 */
package com.talnora.android.followme;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.talnora.android.followme.tandd2014.R;

public class PeopleGroups extends TimedListActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Cursor group = FMDatabase.getDatabase(this).rawQuery("SELECT groupName FROM peopleGroups WHERE rowId = ?", new String[] {Long.toString(id)});
		group.moveToFirst();
		
		Intent i = new Intent(this, People.class);
		i.putExtra("groupName", group.getString(0));
		group.close();
		startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTimedAction("People Groups");
		this.setContentView(R.layout.people_groups);
		ActionBar actionBar = (ActionBar) findViewById(R.id.action_bar);
		actionBar.setText(SyncEngine.localizeString(this, "People"));
		
		((TextView) findViewById(R.id.btnAllPeople)).setText(SyncEngine.localizeString(this, "All Attendees"));
		((TextView) findViewById(R.id.btnAllPeople)).setOnClickListener(this);
		
		((TextView) findViewById(R.id.list_header_title)).setText(SyncEngine.localizeString(this, "Browse by %%Group%%"));
		((TextView) findViewById(R.id.list_header_title)).setBackgroundDrawable(ListUtils.getListSeparatorImage(this));
		
		this.getListView().setOnItemClickListener(this);
		
		// GROUP BY collapses repeated group names into one row, and the _id alias gives the cursor
		// adapter the id column it needs.
		Cursor c = FMDatabase.getDatabase(this).rawQuery("SELECT rowId as _id, groupName FROM peopleGroups GROUP BY groupName", null);
		// The activity takes over the cursor's lifecycle, so it is not closed here.
		startManagingCursor(c);
		this.setListAdapter(new SimpleCursorAdapter(this, R.layout.generic_list_row, c, new String[] {"groupName"}, new int[] {R.id.list_complex_title}));
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btnAllPeople) {
			// No "groupName" extra, so People lists everyone.
			Intent i = new Intent(this, People.class);
			startActivity(i);
		}
	}
}
