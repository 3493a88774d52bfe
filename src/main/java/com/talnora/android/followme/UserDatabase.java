/*
 * Opens user.db through FMDatabase.open with its own static handle, and writes flagged photos and
 * visit records.
 */
package com.talnora.android.followme;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The user's own data: favorite people, flagged photos and screen visits.
 */
public class UserDatabase {

	private static final String[] SCHEMA = {
		"CREATE TABLE IF NOT EXISTS userPersonTags(name TEXT PRIMARY KEY)",
		"CREATE TABLE IF NOT EXISTS flaggedPhotos(url TEXT PRIMARY KEY)",
		"CREATE TABLE IF NOT EXISTS timedVisits(action TEXT, id TEXT, time INTEGER, seconds INTEGER)"
	};

	private static SQLiteDatabase db;

	public static SQLiteDatabase getDatabase(Context ctx) {
		return db = FMDatabase.open(ctx, db, "user.db", SCHEMA);
	}

	public static void flagPhoto(Context ctx, String url) {
		ContentValues values = new ContentValues();
		values.put("url", url);
		// With url as PRIMARY KEY and CONFLICT_IGNORE, flagging the same URL twice keeps one row
		// and raises no error.
		getDatabase(ctx).insertWithOnConflict("flaggedPhotos", null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	/**
	 * Records one visit of a screen, shown from shownAt until now.
	 */
	static void logVisit(Context ctx, String action, String id, long shownAt) {
		ContentValues values = new ContentValues();
		values.put("action", action);
		values.put("id", id);
		// Stored in whole seconds since the epoch.
		values.put("time", shownAt / 1000);
		// Integer division truncates; shown at 90500 ms and paused at 95400 ms gives 4 seconds.
		values.put("seconds", (System.currentTimeMillis() - shownAt) / 1000);
		getDatabase(ctx).insert("timedVisits", null, values);
	}
}
