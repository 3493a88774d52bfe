/*
 * Checks the launcher's four entries. People opens the plain list while no group exists, but opens
 * the group list once peopleGroups has a row.
 */
package com.talnora.android.followme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends AppTest {

	@Test
	public void listsTheFourPartsAndOpensPeople() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		assertEquals("[People, Speakers, Special Offers, Audience Response]", shows(home).toString());

		shadowOf(home.getListView()).performItemClick(0);
		assertEquals("[]", shows(next(home, People.class)).toString());

		// One person in one group is enough to switch the entry.
		sql("INSERT INTO people(name, sortText) VALUES ('Ann', 'Ann')", "INSERT INTO peopleGroups VALUES ('Staff', 1)");
		shadowOf(home.getListView()).performItemClick(0);
		assertEquals("[Staff]", shows(next(home, PeopleGroups.class)).toString());
	}
}
