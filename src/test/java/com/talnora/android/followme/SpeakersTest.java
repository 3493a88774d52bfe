/*
 * Tests the speaker entry, categories, list, search and detail against four speakers, one of them
 * with an empty name that no list shows. handleSpeakersAction chooses the screen. A type parameter
 * gives a Speakers intent carrying speakerType. Otherwise it gives SpeakerCategories when any
 * speakerTypes row exists, and Speakers when none does. Rows sit under the first letter of
 * sort_text.
 */
package com.talnora.android.followme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.talnora.android.followme.tandd2014.R;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;

public class SpeakersTest extends AppTest {

	@Before
	public void speakers() {
		sql("INSERT INTO speakers(name, sort_text, title, company, bio) VALUES ('Dana Diaz', 'Diaz', 'Keynote', 'Acme', 'Rigs')",
				"INSERT INTO speakers(name, sort_text, title, company, bio) VALUES ('Eli Evans', 'Evans', 'Panelist', 'Talnora', 'Lab')",
				"INSERT INTO speakers(name, sort_text, title, company, bio) VALUES ('', 'Zed', '', 'Acme', '')",
				"INSERT INTO speakers(name, sort_text, title, company, bio) VALUES ('Ada Acme', 'Acme', 'Writer', '', 'Books')");
	}


	@Test
	public void entryOpensTheTypeOrTheCategoriesOrAll() {
		HashMap<String, String> keynote = new HashMap<String, String>();
		keynote.put("type", "keynote");
		assertEquals("keynote", Speakers.handleSpeakersAction(app(), keynote).getStringExtra("speakerType"));
		assertEquals(Speakers.class.getName(), Speakers.handleSpeakersAction(app(), new HashMap<String, String>()).getComponent().getClassName());
		sql("INSERT INTO speakerTypes VALUES ('keynote', 1)");
		assertEquals(SpeakerCategories.class.getName(), Speakers.handleSpeakersAction(app(), new HashMap<String, String>()).getComponent().getClassName());
	}

	@Test
	public void categoriesOpenTheSpeakersOfEachType() {
		// Each speakerTypes row pairs a type with a speaker rowid: author is Ada (row 4), and the
		// two panelist rows are Dana and Eli. The categories list shows each type once, sorted.
		sql("INSERT INTO speakerTypes VALUES ('author', 4)", "INSERT INTO speakerTypes VALUES ('panelist', 2)",
				"INSERT INTO speakerTypes VALUES ('panelist', 1)");
		SpeakerCategories categories = open(SpeakerCategories.class, new Intent());
		assertEquals("[author, panelist]", shows(categories).toString());
		shadowOf(categories.getListView()).performItemClick(0);
		Speakers authors = next(categories, Speakers.class);
		assertEquals("Authors: [A, Ada Acme]", title(authors) + ": " + shows(authors));
		shadowOf(categories.getListView()).performItemClick(1);
		Speakers panelists = next(categories, Speakers.class);
		assertEquals("panelists: [D, Dana Diaz, E, Eli Evans]", title(panelists) + ": " + shows(panelists));

		((EditText) panelists.findViewById(R.id.searchText)).setText("acme");
		assertEquals("[D, Dana Diaz]", shows(panelists).toString());
	}

	@Test
	public void listsNamedSpeakersInSectionsWithPhotosOnlyWhenAnyHasOne() {
		Speakers speakers = open(Speakers.class, new Intent());
		assertEquals("Speakers: [A, Ada Acme, D, Dana Diaz, E, Eli Evans]", title(speakers) + ": " + shows(speakers));
		// Row 3 is Dana, after A, Ada and D, and the row carries her name as its content
		// description.
		assertEquals("Dana Diaz", speakers.getListAdapter().getView(3, null, speakers.getListView()).getContentDescription());

		// One speaker with a picture makes every row show an image.
		sql("UPDATE speakers SET picture = 'file:stubs/banner.png' WHERE name = 'Eli Evans'");
		speakers = open(Speakers.class, new Intent());
		assertEquals("[A, [image] Ada Acme, D, [image] Dana Diaz, E, [image] Eli Evans]", shows(speakers).toString());
	}

	@Test
	public void searchNarrowsAndAnEmptyBoxShowsAll() {
		Speakers speakers = open(Speakers.class, new Intent());
		EditText search = (EditText) speakers.findViewById(R.id.searchText);
		// "acme" matches Ada's name and Dana's company, but not the speaker with no name.
		search.setText("acme");
		assertEquals("[A, Ada Acme, D, Dana Diaz]", shows(speakers).toString());
		// "lab" matches Eli's bio, so the bio is searched too.
		search.setText("lab");
		assertEquals("[E, Eli Evans]", shows(speakers).toString());
		search.setText("");
		// Six rows: three letter headers and three named speakers.
		assertEquals(6, speakers.getListAdapter().getCount());
	}

	@Test
	public void rowsOpenTheirSpeaker() {
		Speakers speakers = open(Speakers.class, new Intent());
		// Row 5 is Eli; row 1 is Ada, whose empty company adds nothing to the detail.
		shadowOf(speakers.getListView()).performItemClick(5);
		SpeakerDetailHTML eli = next(speakers, SpeakerDetailHTML.class);
		assertEquals("Eli Evans: [Eli Evans Panelist Talnora Lab]", title(eli) + ": " + shows(eli));
		shadowOf(speakers.getListView()).performItemClick(1);
		assertEquals("[Ada Acme Writer Books]", shows(next(speakers, SpeakerDetailHTML.class)).toString());
	}
}
