/*
 * Gives the app's Application class a helper that relaxes StrictMode.
 */
package com.talnora.android.followme;

import android.app.Application;
import android.os.StrictMode;

public class FMApplication extends Application {

	/**
	 * Lets the calling code use the network and disk on the main thread.
	 */
	public static void disableStrictMode() {
		// Thread policies are per thread, so only the thread that calls this is relaxed.
		StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
	}
}
