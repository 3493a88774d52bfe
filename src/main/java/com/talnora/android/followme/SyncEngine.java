/*
 * Looks up localized strings and feature flags in the event database, which a sync fills.
 * Localized strings can embed other terms, and those terms are localized the same way. The install
 * id is created once and kept in the "SyncEngine" preferences. The event code is read from a
 * string resource.
 */
package com.talnora.android.followme;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.talnora.android.followme.tandd2014.R;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads what a sync keeps in the event database: localized strings and feature flags. Also holds
 * this install's id and the event's code.
 */
public class SyncEngine {

	/**
	 * The non-greedy group lets "%%a%% and %%b%%" match two terms instead of one.
	 */
	private static final Pattern TERM = Pattern.compile("%%(.+?)%%");

	public static String localizeString(Context ctx, String key) {
		return localizeString(ctx, key, null);
	}

	/**
	 * The event's text for key, else the default, else the key itself. Each %%term%% in it is
	 * replaced by the localized term.
	 */
	public static String localizeString(Context ctx, String key, String defaultValue) {
		// Precedence is the database row, then the default, then the key.
		String text = defaultValue != null ? defaultValue : key;
		Cursor c = FMDatabase.getDatabase(ctx).rawQuery("SELECT value FROM localizedStrings WHERE key = ?", new String[] {key});
		if (c.moveToFirst()) {
			text = c.getString(0);
		}
		c.close();
		Matcher m = TERM.matcher(text);
		StringBuffer localized = new StringBuffer();
		while (m.find()) {
			// Each term is looked up with no default, so an unknown term stays as its own name.
			// With Speakers stored as "Presenters", "Tap %%Speakers%%" becomes "Tap Presenters".
			// quoteReplacement keeps any $ or \ in values literal.
			m.appendReplacement(localized, Matcher.quoteReplacement(localizeString(ctx, m.group(1))));
		}
		return m.appendTail(localized).toString();
	}

	/**
	 * This install's id, made once at random and kept.
	 */
	public static String getFmid(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("SyncEngine", Context.MODE_PRIVATE);
		if (!prefs.contains("fmid")) {
			// commit writes synchronously, so the id is stored before it is read back below.
			prefs.edit().putString("fmid", UUID.randomUUID().toString()).commit();
		}
		return prefs.getString("fmid", null);
	}

	public static String abbreviation(Context ctx) {
		return ctx.getString(R.string.abbreviation);
	}

	public static boolean isFeatureEnabled(Context ctx, String name, boolean defaultValue) {
		Cursor c = FMDatabase.getDatabase(ctx).rawQuery("SELECT enabled FROM features WHERE name = ?", new String[] {name});
		// Any non-zero enabled value counts as on; a missing row gives defaultValue.
		boolean enabled = c.moveToFirst() ? c.getInt(0) != 0 : defaultValue;
		c.close();
		return enabled;
	}
}
