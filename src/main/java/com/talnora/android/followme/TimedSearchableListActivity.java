/*
 * Sets the generic_list_with_search layout, gives the search box a localized hint, and calls the
 * subclass's filterList after every edit; subclasses read the query back through getFilterText.
 */
package com.talnora.android.followme;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.talnora.android.followme.tandd2014.R;

/**
 * A timed list with a search box. Every change of the box calls filterList.
 */
public abstract class TimedSearchableListActivity extends TimedListActivity {

	private EditText searchText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses get this layout from super.onCreate and should not set another one that lacks
		// searchText.
		setContentView(R.layout.generic_list_with_search);
		searchText = (EditText) findViewById(R.id.searchText);
		searchText.setHint(SyncEngine.localizeString(this, "Search"));
		searchText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void afterTextChanged(Editable e) {
				// Runs after each change, clearing the box included, and getFilterText then gives
				// null.
				filterList();
			}
		});
	}

	public abstract void filterList();

	/**
	 * The search box's text, or null when it is empty.
	 */
	public String getFilterText() {
		String text = searchText.getText().toString();
		return text.length() > 0 ? text : null;
	}
}
