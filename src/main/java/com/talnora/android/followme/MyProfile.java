/*
 * Reads the profile fields from the "MyProfile" preferences.
 */
package com.talnora.android.followme;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's own profile, kept in SharedPreferences.
 */
public class MyProfile {

	public static boolean profileFilledOut(Context ctx) {
		SharedPreferences profile = ctx.getSharedPreferences("MyProfile", Context.MODE_PRIVATE);
		// A missing key counts as "", so the profile is filled out only when both name and email
		// are non-empty.
		return profile.getString("name", "").length() > 0 && profile.getString("email", "").length() > 0;
	}
}
