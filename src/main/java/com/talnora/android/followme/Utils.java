/*
 * Returns the device's time format through Android's DateFormat helper.
 */
package com.talnora.android.followme;

import android.content.Context;

import java.text.DateFormat;

public class Utils {

	/**
	 * The device's time format, 12 or 24 hours as the user set it.
	 */
	public static DateFormat getTimeFormat(Context ctx) {
		return android.text.format.DateFormat.getTimeFormat(ctx);
	}
}
