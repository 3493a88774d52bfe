/*
 * Shows the shared list-with-search layout, and sets its action bar text to the localized
 * "Audience Response System" string.
 */
package com.talnora.android.followme;

import android.os.Bundle;

import com.talnora.android.followme.tandd2014.R;

public class ArsListActivity extends TimedListActivity {

	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.generic_list_with_search);
        ActionBar ab = (ActionBar) findViewById(R.id.action_bar);
        ab.setText(SyncEngine.localizeString(this,"Audience Response System"));
	}
}
