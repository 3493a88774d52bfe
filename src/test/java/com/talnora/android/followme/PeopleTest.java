/*
 * Tests the people list, its groups, search and favorites against five fixture people, one of them
 * hidden. Staff holds rows 1, 3 and 5 and Guests holds row 2. Rows sit under the first letter of
 * sortText, so Cleo O'Brien appears under O. Changing the search text reruns the query, and tests
 * also use this to refresh after changing the data.
 */
package com.talnora.android.followme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talnora.android.followme.tandd2014.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PeopleTest extends AppTest {

	@Before
	public void people() {
		sql("INSERT INTO people(name, title, company, bio, sortText, hide) VALUES ('Ann Archer', 'Chair', 'Talnora', 'Opens', 'Archer', 0)",
				"INSERT INTO people(name, title, company, bio, sortText, hide) VALUES ('Bob Brown', 'Engineer', 'Acme', 'Builds', 'Brown', 0)",
				"INSERT INTO people(name, title, company, bio, sortText, hide) VALUES ('Cleo O''Brien', 'Analyst', 'Acme', 'Reads', 'OBrien', 0)",
				"INSERT INTO people(name, title, company, bio, sortText, hide) VALUES ('Amy Hidden', '', '', '', 'Ahidden', 1)",
				"INSERT INTO people(name, title, company, bio, sortText, hide) VALUES ('Al Adams', '', 'Acme', '', 'Adams', 0)",
				"INSERT INTO peopleGroups VALUES ('Staff', 1)", "INSERT INTO peopleGroups VALUES ('Staff', 3)",
				"INSERT INTO peopleGroups VALUES ('Guests', 2)", "INSERT INTO peopleGroups VALUES ('Staff', 5)");
	}

	/**
	 * Limits the list to one group through the groupName extra.
	 */
	private static People group(String name) {
		return open(People.class, new Intent(app(), People.class).putExtra("groupName", name));
	}

	private static void search(People people, String text) {
		((EditText) people.findViewById(R.id.searchText)).setText(text);
	}

	@Test
	public void groupsOpenTheirPeopleOrEveryone() {
		PeopleGroups groups = open(PeopleGroups.class, new Intent());
		assertEquals("Browse by Group", ((TextView) groups.findViewById(R.id.list_header_title)).getText().toString());
		// Groups come back sorted by name, so row 1 is Staff: Ann, Cleo and Al.
		assertEquals("[Guests, Staff]", shows(groups).toString());
		shadowOf(groups.getListView()).performItemClick(1);
		assertEquals("[A, [image] Al Adams, [image] Ann Archer, O, [image] Cleo O'Brien]", shows(next(groups, People.class)).toString());
		// The all-people button drops the group filter, which adds Bob from Guests but never the
		// hidden Amy.
		groups.findViewById(R.id.btnAllPeople).performClick();
		assertEquals("[A, [image] Al Adams, [image] Ann Archer, B, [image] Bob Brown, O, [image] Cleo O'Brien]", shows(next(groups, People.class)).toString());
	}

	@Test
	public void listsVisiblePeopleInSectionsOrSaysThereAreNone() {
		People people = open(People.class, new Intent());
		assertEquals("People", title(people));
		assertEquals("[A, [image] Al Adams, [image] Ann Archer, B, [image] Bob Brown, O, [image] Cleo O'Brien]", shows(people).toString());
		sql("DELETE FROM people");
		// An empty search reruns the query, so the deleted rows vanish and the empty view's text
		// shows.
		search(people, "");
		assertEquals("There are currently no people available", ((TextView) people.findViewById(android.R.id.empty)).getText().toString());
		assertEquals(0, people.getListAdapter().getCount());
	}

	@Test
	public void searchNarrowsByAnyFieldQuotesIncludedAndClears() {
		People people = open(People.class, new Intent());
		search(people, "acme");
		// "acme" matches the company field, so Ann, who is at Talnora, drops out.
		assertEquals("[A, [image] Al Adams, B, [image] Bob Brown, O, [image] Cleo O'Brien]", shows(people).toString());
		// The apostrophe in the search text still matches Cleo's name.
		search(people, "O'B");
		assertEquals("[O, [image] Cleo O'Brien]", shows(people).toString());
		search(people, "");
		// Seven rows: three letter headers plus the four visible people.
		assertEquals(7, people.getListAdapter().getCount());

		People staff = group("Staff");
		search(staff, "acme");
		// Within Staff the search keeps the group filter, so Bob from Guests stays out.
		assertEquals("[A, [image] Al Adams, O, [image] Cleo O'Brien]", shows(staff).toString());
	}

	@Test
	public void starTogglesFavoritesAlsoWithinAGroup() {
		sql("DELETE FROM people WHERE rowId = 4");
		UserDatabase.getDatabase(app()).execSQL("INSERT INTO userPersonTags VALUES ('Cleo O''Brien'), ('Bob Brown')");
		People people = open(People.class, new Intent());
		// Action-bar button 0 is the star. Selecting it limits the list to the people tagged in
		// userPersonTags, here Bob and Cleo, and selecting it again restores all seven rows.
		ImageButton star = (ImageButton) rightButton(people, 0);
		assertEquals(R.drawable.favorite_ab, shadowOf(star.getDrawable()).getCreatedFromResId());
		star.performClick();
		assertEquals(R.drawable.favorite_selected_ab, shadowOf(star.getDrawable()).getCreatedFromResId());
		assertEquals("[B, [image] Bob Brown, O, [image] Cleo O'Brien]", shows(people).toString());
		star.performClick();
		assertEquals(R.drawable.favorite_ab, shadowOf(star.getDrawable()).getCreatedFromResId());
		assertEquals(7, people.getListAdapter().getCount());

		People staff = group("Staff");
		rightButton(staff, 0).performClick();
		// Inside Staff the favorites filter also keeps the group, leaving only Cleo.
		assertEquals("[O, [image] Cleo O'Brien]", shows(staff).toString());
	}

	@Test
	public void rowsOpenTheirPersonWhoseStarMakesAFavorite() {
		People people = open(People.class, new Intent());
		// Row 6 is Cleo, after A, Al, Ann, B, Bob and O; row 4 is Bob.
		shadowOf(people.getListView()).performItemClick(6);
		PersonDetail cleo = next(people, PersonDetail.class);
		assertEquals("[Cleo O'Brien Analyst Acme Reads]", shows(cleo).toString());
		shadowOf(people.getListView()).performItemClick(4);
		assertEquals("[Bob Brown Engineer Acme Builds]", shows(next(people, PersonDetail.class)).toString());

		// The star on Cleo's detail screen tags her, so the list's favorites filter shows her
		// alone. Untagging her leaves that filter with no one, and the empty search then refreshes
		// the list to zero rows.
		rightButton(cleo, 0).performClick();
		rightButton(people, 0).performClick();
		assertEquals("[O, [image] Cleo O'Brien]", shows(people).toString());
		rightButton(cleo, 0).performClick();
		search(people, "");
		assertEquals(0, people.getListAdapter().getCount());
	}

	@Test
	public void returningToTheListKeepsItsScrollPosition() {
		// Thirty extra rows make the list long enough to scroll to position 12.
		for (int i = 10; i < 40; i++) {
			sql("INSERT INTO people(name, title, company, bio, sortText, hide) VALUES ('Zed " + i + "', '', '', '', 'Zed " + i + "', 0)");
		}
		ActivityController<People> controller = Robolectric.buildActivity(People.class, new Intent()).setup();
		controller.get().getListView().setSelection(12);
		shadowOf(Looper.getMainLooper()).idle();
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(12, controller.get().getListView().getFirstVisiblePosition());
	}
}
