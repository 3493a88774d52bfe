/*
 * Keeps its own handle to ads.db, separate from the event and user databases; FMDatabase.open
 * opens it and makes the ads table.
 */
package com.talnora.android.followme;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The ads database, filled by a sync.
 */
public class AdEngine {

	private static final String[] SCHEMA = {
		"CREATE TABLE IF NOT EXISTS ads(type TEXT, live INTEGER, vendor TEXT, bannerImageURL TEXT, landingPageURL TEXT, exhibitorId TEXT)"
	};

	/**
	 * Reassigned on every getDatabase call, so it holds whatever handle FMDatabase.open returned
	 * last.
	 */
	private static SQLiteDatabase db;

	public static SQLiteDatabase getDatabase(Context ctx) {
		return db = FMDatabase.open(ctx, db, "ads.db", SCHEMA);
	}

	public static boolean queryHasResults(Context ctx, String sql, String[] args) {
		return FMDatabase.queryHasResults(getDatabase(ctx), sql, args);
	}
}
