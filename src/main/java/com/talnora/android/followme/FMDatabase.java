/*
 * Opens the event database and serves small query helpers over it. open is shared with AdEngine
 * and UserDatabase, and each keeps its own static handle, which it passes in and stores again.
 * Every table uses CREATE TABLE IF NOT EXISTS, so the schema runs on every reopen without harm.
 * For the same reason, a column added to a CREATE statement never changes a table that already
 * exists. Single lookups such as getTimeZone open a cursor, read the first row and close it before
 * returning.
 */
package com.talnora.android.followme;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.TimeZone;

/**
 * The event's database, filled by a sync.
 */
public class FMDatabase {

	/**
	 * Run in this order each time the file is opened; existing tables and their rows are left as
	 * they are.
	 */
	private static final String[] SCHEMA = {
		"CREATE TABLE IF NOT EXISTS schedules(serverId TEXT, sessionId INTEGER, date REAL, duration INTEGER, audienceResponseEnabled INTEGER DEFAULT 0)",
		"CREATE TABLE IF NOT EXISTS sessions(title TEXT, locationDescription TEXT, questionsEnabled INTEGER DEFAULT 0)",
		"CREATE TABLE IF NOT EXISTS people(name TEXT, title TEXT, company TEXT, bio TEXT, sortText TEXT, photoUrl TEXT, hide INTEGER DEFAULT 0)",
		"CREATE TABLE IF NOT EXISTS peopleGroups(groupName TEXT, personID INTEGER)",
		"CREATE TABLE IF NOT EXISTS speakers(name TEXT, sort_text TEXT, title TEXT, company TEXT, bio TEXT, picture TEXT)",
		"CREATE TABLE IF NOT EXISTS speakerTypes(type TEXT, speakerID INTEGER)",
		"CREATE TABLE IF NOT EXISTS exhibitors(serverId TEXT, name TEXT, description TEXT)",
		"CREATE TABLE IF NOT EXISTS localizedStrings(key TEXT PRIMARY KEY, value TEXT)",
		"CREATE TABLE IF NOT EXISTS features(name TEXT PRIMARY KEY, enabled INTEGER)",
		"CREATE TABLE IF NOT EXISTS settings(name TEXT PRIMARY KEY, value TEXT)"
	};

	/**
	 * Shared by every caller of getDatabase; open may close it and replace it.
	 */
	private static SQLiteDatabase db;

	public static SQLiteDatabase getDatabase(Context ctx) {
		return db = open(ctx, db, "event.db", SCHEMA);
	}

	/**
	 * Returns db while it is open on this context's file, else opens the file and makes any table
	 * of the schema that is missing.
	 */
	static SQLiteDatabase open(Context ctx, SQLiteDatabase db, String name, String[] schema) {
		String path = ctx.getDatabasePath(name).getPath();
		// A context whose database path differs makes the old handle close and a new one open in
		// its place.
		if (db == null || !db.isOpen() || !db.getPath().equals(path)) {
			if (db != null) {
				// Anyone still holding the old handle now holds a closed database.
				db.close();
			}
			db = ctx.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
			for (String sql : schema) {
				db.execSQL(sql);
			}
		}
		return db;
	}

	public static boolean queryHasResults(Context ctx, String sql, String[] args) {
		return queryHasResults(getDatabase(ctx), sql, args);
	}

	static boolean queryHasResults(SQLiteDatabase db, String sql, String[] args) {
		Cursor c = db.rawQuery(sql, args);
		// moveToFirst is true exactly when the query gave at least one row; the cursor is closed
		// before the result is returned.
		boolean hasResults = c.moveToFirst();
		c.close();
		return hasResults;
	}

	/**
	 * The event's time zone, else the device's.
	 */
	public static TimeZone getTimeZone(Context ctx) {
		Cursor c = getDatabase(ctx).rawQuery("SELECT value FROM settings WHERE name = 'timeZone'", null);
		// An id that TimeZone does not recognize gives GMT, not the device's zone; the device zone
		// is used only when the settings row is missing.
		TimeZone zone = c.moveToFirst() ? TimeZone.getTimeZone(c.getString(0)) : TimeZone.getDefault();
		c.close();
		return zone;
	}
}
