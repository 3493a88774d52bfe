/*
 * Shows the event's speakers as an alphabetised list split into sections, optionally limited to
 * one speaker type and narrowed by the search text. Each build queries the speakers table, turns
 * the rows into sortable entries, sorts them and groups neighbours whose section keys match into
 * one SpeakersListAdapter per section inside a SeparatedListAdapter. While building, rowIdMap
 * records which list position holds which speaker row, and onItemClick reads it to open that
 * speaker's detail page. The static photo flag and image loader are set in onCreate and read by
 * the static adapter when it draws rows.
 */
package com.talnora.android.followme;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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

public class Speakers extends TimedSearchableListActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Null means every speaker is listed; otherwise only speakers joined to this speakerTypes.type
	 * value.
	 */
	String speakerType = null;
	/**
	 * Section keys of the previous and current speaker, shared between setupListAdapter and
	 * isSpeakerInNewSection while a list is built.
	 */
	String previousSection, currentSection;
	SQLiteDatabase db;
	Bundle extras;
	/**
	 * List position to speaker rowid, rebuilt on every list build and read on click.
	 */
	HashMap<Integer, Long> rowIdMap;
	/**
	 * True when at least one speaker has a picture; when false, rows leave the image view as it
	 * is.
	 */
	public static boolean displaySpeakerPhotos;
	public static final String ITEM_ROWID = "rowid";
	public static final String ITEM_TITLE = "title";
	public static final String ITEM_IMAGEURL = "imageUrl";
	static ImageLoader imageLoader;

	/**
	 * Picks the screen for a speakers link: an explicit "type" parameter opens a filtered list,
	 * otherwise the category picker when any speaker types exist, otherwise the full list.
	 */
	public static Intent handleSpeakersAction(Context ctx,
			HashMap<String, String> parameters) {

		Intent intent;
		if (parameters.containsKey("type")) {
			intent = new Intent(ctx, Speakers.class);
			intent.putExtra("speakerType", parameters.get("type"));
		} else if (FMDatabase.queryHasResults(ctx,
				"SELECT rowid as _id FROM speakerTypes", null)) {
			intent = new Intent(ctx, SpeakerCategories.class);
		} else {
			intent = new Intent(ctx, Speakers.class);
		}
		return intent;
	}

	public void onCreate(Bundle savedInstanceState) {
		// Reset before setup so a missing or unmatched extra always yields the unfiltered list.
		speakerType = null;
		super.onCreate(savedInstanceState);
		setTimedAction("Speakers");
		db = FMDatabase.getDatabase(this);
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		displaySpeakerPhotos = FMDatabase.queryHasResults(this,
				"SELECT rowId FROM speakers WHERE picture IS NOT NULL LIMIT 1;", null);

		extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("speakerType")) {
			speakerType = extras.getString("speakerType");
		} else if (extras != null && extras.containsKey("speakerTypeId")) {
			Cursor c = db.rawQuery(
					"SELECT type FROM speakerTypes WHERE rowId = ? LIMIT 1",
					new String[] { Long
							.toString(extras.getLong("speakerTypeId")) });
			if (c.moveToNext()) {
				speakerType = c.getString(0);
			}
			c.close();
		}

		ActionBar ab = (ActionBar) findViewById(R.id.action_bar);
		// Titles other than "author" are pluralised by appending "s", so a type "Keynote" becomes
		// "Keynotes".
		if (speakerType != null && speakerType.equals("author")) {
			ab.setText(SyncEngine.localizeString(this, "Authors"));
		} else if (speakerType != null) {
			ab.setText(speakerType + "s");
		} else {
			ab.setText(SyncEngine.localizeString(this, "Speakers"));
		}

		setupSpeakersList();
	}

	public void onResume() {
		super.onResume();
	}

	/**
	 * Called when the search text changes; runs every query again and replaces the adapter and
	 * rowIdMap.
	 */
	public void filterList() {
		setupSpeakersList();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i = new Intent(this, SpeakerDetailHTML.class);
		// The position is the row index in the whole separated list, which is why rowIdMap skips
		// slots between sections.
		i.putExtra("id", rowIdMap.get(position));
		startActivity(i);
		parent.clearFocus();
	}

	private void setupSpeakersList() {
		String constraint = getFilterText();
		Cursor speakers = getSpeakersCursor(constraint);
		SeparatedListAdapter adapter = setupListAdapter(speakers);
		setListAdapter(adapter);
		getListView().setOnItemClickListener(this);
	}

	/**
	 * Chooses one of four queries by whether a type and a search text are set; the search text is
	 * bound as a parameter and matched as a substring of name, title, company or bio. Every query
	 * drops speakers with an empty name.
	 */
	private Cursor getSpeakersCursor(CharSequence constraint) {
		Cursor speakers;
		if (speakerType == null) {
			if (constraint == null) {
				speakers = db
						.rawQuery(
								"SELECT rowid as _id,  name as name, speakers.sort_text as sort_text, picture FROM speakers WHERE length(name) > 0 ",
								null);
			} else {
				String filter = constraint.toString();
				speakers = db.rawQuery(
						"SELECT rowid as _id,  name as name, speakers.sort_text as sort_text, picture FROM speakers WHERE (name LIKE '%' || ? || '%'"
								+ " OR title LIKE '%' || ? || '%'"
								+ " OR company LIKE '%' || ? || '%'"
								+ "  OR bio LIKE '%' || ? || '%') AND length(name) > 0 ",
						new String[] { filter, filter, filter, filter });
			}
		} else {
			if (constraint == null) {
				speakers = db.rawQuery(
						"SELECT speakers.rowid as _id,  speakers.name as name, speakers.sort_text as sort_text, picture FROM speakers INNER JOIN speakerTypes ON speakerTypes.speakerID = speakers.rowid WHERE speakerTypes.type = ? AND length(name) > 0",
						new String[] { speakerType });
			} else {
				String filter = constraint.toString();
				speakers = db.rawQuery(
						"SELECT speakers.rowid as _id,  speakers.name as name, speakers.sort_text as sort_text, picture FROM speakers INNER JOIN speakerTypes ON speakerTypes.speakerID = speakers.rowid WHERE speakerTypes.type = ? AND length(name) > 0 AND (name LIKE '%' || ? || '%'"
								+ " OR title LIKE '%' || ? || '%'"
								+ " OR company LIKE '%' || ? || '%'"
								+ "  OR bio LIKE '%' || ? || '%') ",
						new String[] { speakerType, filter, filter, filter, filter });

			}
		}
		return speakers;
	}

	private SeparatedListAdapter setupListAdapter(Cursor speakers) {

		ArrayList<Speaker> speakersList = new ArrayList<Speaker>();
		// sort_text is upper-cased so section keys and sorting do not depend on letter case.
		while (speakers.moveToNext()) {
			Speaker s = new Speaker(this);
			s.rowid = speakers.getString(speakers.getColumnIndex("_id"));
			s.name = speakers.getString(speakers.getColumnIndex("name"));
			s.sortText = speakers.getString(
					speakers.getColumnIndex("sort_text")).toUpperCase();
			s.picture = speakers.getString(speakers.getColumnIndex("picture"));
			speakersList.add(s);
		}
		speakers.close();

		// Uses the ordering SortableListData defines; sections are only grouped correctly when
		// entries with equal section keys end up next to each other.
		Collections.sort(speakersList);

		SeparatedListAdapter adapter = new SeparatedListAdapter(this);
		List<Map<String, String>> tempList = new LinkedList<Map<String, String>>();
		rowIdMap = new HashMap<Integer, Long>();
		// Starts at 1 and advances one extra position at each new section, leaving position 0 and
		// the slot before every later section with no rowid. For speakers Adams, Allen, Baker in
		// sections A, A, B: Adams is 1, Allen is 2, slot 3 is skipped, Baker is 4.
		int mapPosition = 1;

		if (!speakersList.isEmpty()) {
			Speaker speaker = speakersList.get(0);
			currentSection = speaker.getSection();
			tempList.add(createItem(speaker.rowid, speaker.name,
					speaker.picture));
			previousSection = currentSection;
			rowIdMap.put(mapPosition, Long.parseLong(speaker.rowid));
			mapPosition++;

			for (int i = 1; i < speakersList.size(); i++) {
				Speaker nextSpeaker = speakersList.get(i);
				currentSection = nextSpeaker.getSection();
				// When the key changes, the speakers collected so far are closed off as a section
				// under the previous key before the current speaker starts a new list.
				if (isSpeakerInNewSection()) {
					adapter.addSection(previousSection, new SpeakersListAdapter(
							this, tempList));
					tempList = new LinkedList<Map<String, String>>();
					mapPosition++;
				}
				previousSection = currentSection;
				tempList.add(createItem(nextSpeaker.rowid, nextSpeaker.name,
						nextSpeaker.picture));
				rowIdMap.put(mapPosition, Long.parseLong(nextSpeaker.rowid));
				mapPosition++;
			}
			// The last section is never closed inside the loop, so it is added here; an empty
			// result adds no sections at all.
			adapter.addSection(previousSection, new SpeakersListAdapter(this,
					tempList));
		}
		return adapter;
	}

	/**
	 * Builds the key-value row that SpeakersListAdapter reads; imageURL may be null, which selects
	 * the default photo.
	 */
	public Map<String, String> createItem(String rowid, String title,
			String imageURL) {
		Map<String, String> item = new HashMap<String, String>();
		item.put(ITEM_ROWID, rowid);
		item.put(ITEM_TITLE, title);
		item.put(ITEM_IMAGEURL, imageURL);
		return item;
	}

	private boolean isSpeakerInNewSection() {
		// Compared with the shared collator rather than equals, so keys the collator ranks as
		// equal stay in one section.
		return ListUtils.getCollator().compare(currentSection, previousSection) != 0;
	}

	private class Speaker extends SortableListData {
		String rowid;
		String picture;

		public Speaker(Context ctx) {
			super(ctx);
		}
	}

	/**
	 * Draws the speakers of one section; getItemId returns the position inside that section, not a
	 * database id.
	 */
	public static class SpeakersListAdapter extends BaseAdapter {

		Context ctx;
		List<Map<String, String>> items;
		ContentDescriptionManager cdm;
		DisplayImageOptions options;

		public SpeakersListAdapter(Context context,
				List<Map<String, String>> tempList) {

			ctx = context;
			items = tempList;
			options = ListUtils.getListDisplayImageOptions();
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int i) {
			return items.get(i);
		}

		public long getItemId(int i) {
			return i;
		}

		public View getView(int position, View view, ViewGroup container) {
			ListViewHolder holder = null;
			// Reuses a recycled row and its cached views when one is passed in; otherwise inflates
			// the list layout and stores a holder in its tag.
			if (view == null) {
				view = ListUtils.getListLayout(ctx);
				holder = new ListViewHolder();
				holder.listTitle = (TextView) view
						.findViewById(R.id.list_complex_title);
				holder.listImage = (ImageView) view.findViewById(R.id.button);
				view.setTag(holder);
			} else {
				holder = (ListViewHolder) view.getTag();
			}
			// The accessibility description is rebuilt for every bind because a recycled view may
			// still carry the text of another speaker.
			ContentDescriptionManager cdm = new ContentDescriptionManager(ctx, view);

			Map<String, String> map = items.get(position);
			cdm.add(map.get(ITEM_TITLE));
			cdm.complete();

			holder.listTitle.setText(map.get(ITEM_TITLE));

			if (displaySpeakerPhotos) {
				final ImageView listImage = holder.listImage;
				listImage.setVisibility(View.VISIBLE);
				// Speakers without a picture get the bundled profile image, decoded again on each
				// bind; others are loaded from their URL by the shared loader.
				if (map.get(ITEM_IMAGEURL) == null) {
					Bitmap myImage = BitmapFactory.decodeResource(
							ctx.getResources(), R.drawable.defaultprofilephoto);
					listImage.setImageBitmap(myImage);
				} else {
					imageLoader.displayImage(map.get(ITEM_IMAGEURL), listImage,
							options);
				}
			}
			view.setBackgroundColor(Color.TRANSPARENT);
			return view;
		}
	}
}
