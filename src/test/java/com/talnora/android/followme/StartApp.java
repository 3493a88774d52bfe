/*
 * Runs each line of stubs/event.sql as one statement, then opens the four launcher entries in
 * turn. It follows each chain of list screens through their first usable row, printing every
 * screen's class, title and rows.
 */
package com.talnora.android.followme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.widget.ListAdapter;

import eventserver.EventServer;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The start example (README): loads stubs/event.sql as a sync would, starts the event servers'
 * stand-in, opens the launcher and each of its entries as a user would, and prints what they show.
 */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		for (String line : Files.readAllLines(Paths.get("stubs/event.sql"))) {
			sql(line);
		}
		EventServer.start();
		EventServer.openQuestion("201", "q1", "Which test runs first?");

		Home home = Robolectric.buildActivity(Home.class).setup().get();
		System.out.println("Launcher: " + shows(home));
		for (int entry = 0; entry < 4; entry++) {
			shadowOf(home.getListView()).performItemClick(entry);
			Activity screen = next(home);
			settle();
			// When an entry starts no screen, the line ends with the toast it showed instead.
			System.out.println("\n" + shows(home).get(entry) + (screen == null ? ": " + ShadowToast.getTextOfLatestToast() : ""));
			while (screen != null) {
				System.out.println("  " + screen.getClass().getSimpleName() + " \"" + title(screen) + "\": " + shows(screen));
				// Only list screens are followed; any other screen ends the chain.
				screen = screen instanceof ListActivity ? openFirstRow((ListActivity) screen) : null;
			}
		}
	}

	/**
	 * Returns the screen opened by the first enabled row, skipping disabled rows. It returns null
	 * when there is no adapter, no enabled row, or the click starts nothing.
	 */
	private Activity openFirstRow(ListActivity list) {
		ListAdapter rows = list.getListAdapter();
		for (int row = 0; rows != null && row < rows.getCount(); row++) {
			if (rows.isEnabled(row)) {
				shadowOf(list.getListView()).performItemClick(row);
				Activity screen = next(list);
				settle();
				return screen;
			}
		}
		return null;
	}
}
