/*
 * Loads one ads row by rowid and opens its landing page URL in the WebView, under a localized
 * "Special Offers" title.
 */
package com.talnora.android.followme;

import android.database.Cursor;
import android.os.Bundle;

/**
 * An ad's landing page ("ad" extra, an ads rowid).
 */
public class FullScreenAdView extends HTMLView {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTimedAction("Full Screen Ad");
		actionBar.setText(SyncEngine.localizeString(this, "Special Offers"));
		// A missing "ad" extra becomes -1, which matches no row, so no page is loaded.
		Cursor ad = AdEngine.getDatabase(this).rawQuery("SELECT landingPageURL FROM ads WHERE rowid = ?",
				new String[] {Long.toString(getIntent().getLongExtra("ad", -1))});
		if (ad.moveToFirst()) {
			// Links on the loaded page go to shouldOverrideUrlLoading, which this class leaves
			// returning false, so the WebView follows them itself.
			webView.loadUrl(ad.getString(0));
		}
		ad.close();
	}
}
