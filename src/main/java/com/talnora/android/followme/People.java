/*
 * Lists people from the people table of FMDatabase in alphabetical sections, optionally narrowed
 * to one group (the "groupName" intent extra), to people tagged in UserDatabase's userPersonTags,
 * and to a search string. Each search edit, favorites toggle or resume with search text calls
 * setupPeopleList. That method rebuilds the bookmark clause, runs getPeopleCursor and hands the
 * cursor to setupListAdapter. setupListAdapter reads the four columns in query order, sorts,
 * splits the rows into sections and fills rowIdMap so that onItemClick can turn a list position
 * into a person row id. PeopleAdapter draws each section and loads photos through the static
 * imageLoader, which onCreate must set up first.
 */
package com.talnora.android.followme;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnora.android.followme.DataTypes.SortableListData;
import com.talnora.android.followme.tandd2014.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class People extends TimedListActivity implements ActionBar.ActionBarOnItemPressedListener, AdapterView.OnItemClickListener {
	
	/**
	 * Map keys shared by createItem and PeopleAdapter.getView; each list row is a map from these
	 * keys to strings.
	 */
	public static final String ITEM_ROWID = "rowid";
	public static final String ITEM_TITLE = "title";
	public static final String ITEM_PHOTOURL = "photoUrl";
	
	/**
	 * One row copied from the cursor. name and sortText come from SortableListData, whose ordering
	 * Collections.sort uses and whose getSection gives the header the person is listed under.
	 */
	private class Person extends SortableListData{
		String photoUrl;
		String rowid;
		public Person(Context ctx) {
			super(ctx);
		}
	}
	
	/**
	 * Filled by setupListAdapter, mapping a position in the combined list to a people rowId;
	 * header positions have no entry.
	 */
	HashMap<Integer,Long> rowIdMap;
	/**
	 * First visible list position, saved in onPause and restored in onResume.
	 */
	int index = 0;
	boolean filterFavorites = false;
	/**
	 * Holds an SQL fragment of the form people.name IN('a','b') listing tagged names; built only
	 * while filterFavorites is set, otherwise null.
	 */
	StringBuilder bookmarks;
	String groupName = null;
	
    /**
     * Working state for setupListAdapter, compared by isPersonInNewSection.
     */
    String currentSection;
    String previousSection;
    
    EditText etSearchText;

	/**
	 * Opens PeopleGroups when peopleGroups has at least one row, otherwise this list; if the query
	 * throws, it also falls back to this list.
	 */
	public static Intent handlePeopleAction(Context ctx) {
		Intent i = null;
		
		try {
			if (FMDatabase.queryHasResults(ctx, "SELECT rowId FROM peopleGroups", null)) {
				i = new Intent(ctx, PeopleGroups.class);
			} else {
				i = new Intent(ctx, People.class);
			}
		} catch (Exception e) {
			i = new Intent(ctx, People.class);
		}
		
		return i;
	}
	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setTimedAction("People");
		this.setContentView(R.layout.generic_list_with_search);
		
		ActionBar actionBar = (ActionBar) findViewById(R.id.action_bar);
		actionBar.setText(SyncEngine.localizeString(this, "People"));
		actionBar.setOnItemPressedListener(this);
		actionBar.addRightButton(this.getResources().getDrawable(R.drawable.favorite_ab));
		
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		
		TextView nothing = (TextView) findViewById(android.R.id.empty);
		nothing.setText(SyncEngine.localizeString(this, "emptyPeople", "There are currently no %%people%% available"));
		
		etSearchText = ((EditText)findViewById(R.id.searchText));
		etSearchText.setHint(SyncEngine.localizeString(this, "Search"));
		
		etSearchText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			public void afterTextChanged(Editable e) {
				People.this.filterList(e.toString());
			}
		});
		

		setupPeopleList(null);
		
		
	}
	
	/**
	 * Re-reads the group from the launching intent on every rebuild, so searches and toggles stay
	 * within the same group; a null constraint means no search filter.
	 */
	private void setupPeopleList(String constraint) {
		Bundle extras = this.getIntent().getExtras();
		if (extras != null && extras.containsKey("groupName")) {
			groupName = extras.getString("groupName");
			this.setTimedId(groupName);
		} else {
			groupName = null;
		}
		
		// Example: tags O'Neil and Ann give people.name IN('O''Neil','Ann').
		if (filterFavorites) {
			Cursor c = UserDatabase.getDatabase(this).rawQuery("SELECT name FROM userPersonTags", null);
			bookmarks = new StringBuilder();
			bookmarks.append("people.name IN(");
			boolean first = true;
			while(c.moveToNext()) {
				if (first) {
					first = false;
				} else {
					bookmarks.append(',');
				}
				bookmarks.append('\'');
				// quotes inside the name are doubled for the SQL literal
				String name = c.getString(0);
				bookmarks.append(name != null ? name.replace("'", "''") : null);
				bookmarks.append('\'');
			}
			bookmarks.append(")");
			c.close();
		} else {
			bookmarks = null;
		}
		// Replaces the whole adapter; setupListAdapter closes the cursor once it has copied the
		// rows.
		this.setListAdapter(setupListAdapter(getPeopleCursor(constraint)));
		this.getListView().setOnItemClickListener(this);
	}
	
	public Map<String,String> createItem(String rowid, String title, String photoUrl) {
		Map<String,String> item = new HashMap<String,String>();
		item.put(ITEM_ROWID, rowid);
		item.put(ITEM_TITLE, title);
		item.put(ITEM_PHOTOURL, photoUrl);
		return item;
	}
	
	private boolean isPersonInNewSection() {
		// Compares with the shared collator rather than equals, so section names the collator
		// treats as equal stay in one section; it reads the fields, so currentSection must be set
		// before the call.
		return ListUtils.getCollator().compare(currentSection, previousSection) != 0;
	}
	
	private SeparatedListAdapter setupListAdapter(Cursor people) {
		// Copies every cursor row into a Person before sorting, because the sections depend on the
		// sorted order.
		ArrayList<Person> personsList = new ArrayList<Person>();
		
		while (people.moveToNext()) {
			Person person = new Person(this);
			
			// Column order matches every query in getPeopleCursor: _id, name, alpha, photoUrl.
			person.rowid = people.getString(0);
			person.name = people.getString(1);
			person.sortText = people.getString(2);
			person.photoUrl = people.getString(3);
			
			personsList.add(person);
		}
		
		people.close();
		
		Collections.sort(personsList);
		
		SeparatedListAdapter adapter = new SeparatedListAdapter(this);
		List<Map<String,String>> tempList = new LinkedList<Map<String,String>>();
		rowIdMap = new HashMap<Integer,Long>();
		// Positions start at 1 and skip one more at each new section, leaving a slot for each
		// section's header. Example: section A holds two people and B one, so A's go to 1 and 2, 3
		// is skipped and B's person goes to 4.
		int mapPosition = 1;
		
		// With no people the adapter gets no sections and rowIdMap stays empty.
		if(!personsList.isEmpty()) {
			Person person = personsList.get(0);
			currentSection = person.getSection();
			
			tempList.add(createItem(person.rowid, person.name, person.photoUrl));
			
			previousSection = currentSection;
			rowIdMap.put(mapPosition, Long.parseLong(person.rowid));
			mapPosition++;
		
			for (int i = 1; i < personsList.size(); i++) {
				Person nextPerson = personsList.get(i);
				
				currentSection = nextPerson.getSection();
			
				if(isPersonInNewSection()) {
					//add section for last (previous in holding) group
					adapter.addSection(previousSection, new PeopleAdapter(this, tempList));
					tempList = new LinkedList<Map<String,String>>();
					// Skips the position taken by the new section's header.
					mapPosition++;
				}
		
				previousSection = currentSection;
		
				tempList.add(createItem(nextPerson.rowid, nextPerson.name, nextPerson.photoUrl));
				rowIdMap.put(mapPosition, Long.parseLong(nextPerson.rowid));
				mapPosition++;
			}
			// The loop only closes a section when the next one starts, so the last section is
			// added here.
			adapter.addSection(previousSection, new PeopleAdapter(this, tempList));
		}
	
		return adapter;
	}
	
	/**
	 * Picks one of four queries: favorites restrict names to the bookmark list, and a group joins
	 * peopleGroups with groupName bound as a parameter. Search text is matched anywhere in name,
	 * title, company or bio. Every variant excludes hidden rows and sorts by sortText.
	 */
	private Cursor getPeopleCursor(CharSequence constraint) {
		
		String searchFilterText = "";
		if (constraint != null) {
			// quotes inside the search text are doubled for the SQL literal
			String escapedConstraint = constraint.toString().replace("'", "''");
			searchFilterText = "AND (people.name LIKE '%"+escapedConstraint+"%' OR people.title LIKE '%"+escapedConstraint+"%' OR people.company LIKE '%"+escapedConstraint+"%' OR people.bio LIKE '%"+escapedConstraint+"%')";
		}
		if (filterFavorites && bookmarks != null) {
			if (groupName == null) {
				return FMDatabase.getDatabase(this).rawQuery("SELECT rowId as _id, name, sortText as alpha, photoUrl FROM people WHERE " + bookmarks.toString() + " AND hide = 0 " + searchFilterText + " ORDER BY sortText", null);
			} else {
				return FMDatabase.getDatabase(this).rawQuery("SELECT people.rowId as _id, people.name, sortText as alpha, photoUrl FROM people,peopleGroups WHERE " + bookmarks.toString() + "AND people.hide = 0 AND people.rowId = peopleGroups.personID AND peopleGroups.groupName = ? " + searchFilterText + " ORDER BY sortText", new String[] {groupName});
			}
		} else {
			if (groupName == null) {
				return FMDatabase.getDatabase(this).rawQuery("SELECT rowId as _id, name, sortText as alpha, photoUrl FROM people WHERE hide = 0 " + searchFilterText + " ORDER BY sortText", null);
			} else {
				return FMDatabase.getDatabase(this).rawQuery("SELECT people.rowId as _id, people.name, sortText as alpha, photoUrl FROM people, peopleGroups WHERE people.rowId = peopleGroups.personID AND peopleGroups.groupName = ? AND hide = 0 " + searchFilterText + " ORDER BY people.sortText", new String[] {groupName});
			}
		}
	}
	
	/**
	 * position counts header rows too, which is why rowIdMap was filled with the skipped slots.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i = new Intent(this, PersonDetail.class);
		i.putExtra("id", rowIdMap.get(position));
		startActivity(i);
		parent.clearFocus();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	    
		// Re-applies search text typed before the pause, since filterList otherwise runs only when
		// the text changes.
		String existingText = etSearchText.getText().toString();
	    if(existingText != null && existingText.length() > 0)
	    	filterList(existingText);
	    
		this.getListView().setSelectionFromTop(index, 0);
	}
	
	static ImageLoader imageLoader;
	
	/**
	 * Adapter for a single section; items are the maps built by createItem. Each instance decodes
	 * its own placeholder bitmap.
	 */
	public static class PeopleAdapter extends BaseAdapter {
		Context ctx;
		List<Map<String, String>> items;
		Bitmap placeHolder;
		DisplayImageOptions options;

		public PeopleAdapter(Context ctx, List<Map<String,String>> items) {
			this.ctx = ctx;
			this.items = items;
			placeHolder = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.defaultprofilephoto);
			this.options = ListUtils.getListDisplayImageOptions();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ListViewHolder holder;
			
			// A recycled row keeps its ListViewHolder in the tag, so the view lookups run only
			// when a row is first inflated.
			if (convertView == null) {
				convertView = ListUtils.getListLayout(ctx);
				holder = new ListViewHolder();
				holder.listTitle = (TextView) convertView.findViewById(R.id.list_complex_title);
				holder.listImage = (ImageView) convertView.findViewById(R.id.button);
				convertView.setTag(holder);
			} else {
				holder = (ListViewHolder) convertView.getTag();
			}
			
			Map<String, String> map = items.get(position);
			holder.listTitle.setText(map.get(ITEM_TITLE));
			// A missing or empty photo URL shows the placeholder at once; otherwise the image
			// loader fetches the photo with the shared list display options.
			if (map.get(ITEM_PHOTOURL) == null || map.get(ITEM_PHOTOURL).length() <= 0) {
				holder.listImage.setImageBitmap(placeHolder);
			} else {
				People.imageLoader.displayImage(map.get(ITEM_PHOTOURL),holder.listImage, options);
			}
			holder.listImage.setVisibility(View.VISIBLE);
			
			convertView.setBackgroundColor(Color.TRANSPARENT);
			
			return convertView;
		}
	}

	/**
	 * Index 0 is the favorites button added in onCreate. Clearing the search text fires the text
	 * watcher, so the list is rebuilt with "" before the explicit rebuild with null.
	 */
	public void onItemPressed(ActionBar actionBar, int index) {
		if (index == 0) {
			filterFavorites = !filterFavorites;
			if (filterFavorites) {
				actionBar.setRightButton(this.getResources().getDrawable(R.drawable.favorite_selected_ab), 0);
			} else {
				actionBar.setRightButton(this.getResources().getDrawable(R.drawable.favorite_ab), 0);
			}
			
			if (etSearchText != null) {
				etSearchText.setText("");
			}
			
			this.setupPeopleList(null);
		}
	}
	
	private void filterList(String constraint) {
		this.setupPeopleList(constraint);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Saved so onResume can scroll back to the same row.
		index = getListView().getFirstVisiblePosition();
	}
}
