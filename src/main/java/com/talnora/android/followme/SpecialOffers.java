/*
 * Lists the live coupon ads ordered by vendor and opens either the ad itself or the linked
 * exhibitor when one is tapped. The entry method returns null when there is no live coupon, so a
 * caller has to check before starting the activity. Ads come from the ad database and exhibitors
 * from the main database, joined in code through the ad's exhibitorId and the exhibitor's
 * serverId.
 */
package com.talnora.android.followme;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.talnora.android.followme.tandd2014.R;

import java.util.HashMap;

public class SpecialOffers extends TimedListActivity implements AdapterView.OnItemClickListener {

	/**
	 * Returns null instead of an intent when no ad of type coupon has a non-zero live flag.
	 */
	public static Intent handleSpecialOffersAction(Context ctx, HashMap<String, String> parameters) {

		boolean specialOffersAvailable = AdEngine.queryHasResults(ctx, "SELECT rowid FROM ads WHERE " +
				"type = 'coupon' AND live <> 0 LIMIT 1", null);

		if (specialOffersAvailable) {
			Intent intent = new Intent(ctx, SpecialOffers.class);
			return intent;
		} else {
			return null;
		}
	}

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setTimedAction("Special Offers");
		// Shares the exhibitor list layout; its search box is hidden below because this list
		// cannot be filtered.
		setContentView(R.layout.exhibitors_list);

		ActionBar actionBar = (ActionBar) findViewById(R.id.action_bar);
		actionBar.setText(SyncEngine.localizeString(this, "Special Offers"));
		actionBar.removeRightButtons();

		TextView nothing = (TextView) findViewById(android.R.id.empty);
		nothing.setText(SyncEngine.localizeString(this, "emptyAds", "There are no special offers currently available"));

		EditText searchBox = (EditText) findViewById(R.id.searchText);
		searchBox.setVisibility(View.GONE);

		SQLiteDatabase db = AdEngine.getDatabase(this);
		Cursor ads = db.rawQuery("SELECT rowid as _id, bannerImageURL FROM ads WHERE type = 'coupon' AND live <> 0 ORDER BY upper(vendor)", null);
		// The base adapter binds bannerImageURL to textView1; getView below also loads the banner
		// image from that same column.
		SpecialOfferListAdapter adapter = new SpecialOfferListAdapter(this, R.layout.special_offer_list_row, ads, new String[]{"bannerImageURL"}, new int[]{R.id.textView1});

		setListAdapter(adapter);
		getListView().setOnItemClickListener(this);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SQLiteDatabase db = AdEngine.getDatabase(this);
		// id is the _id (ads rowid) the cursor adapter reports for the tapped row.
		Cursor ad = db.rawQuery("SELECT landingPageURL, exhibitorId FROM ads WHERE rowid = ?", new String[]{Long.toString(id)});
		if (ad.moveToFirst()) {
			// A non-empty landing page wins; only when it is missing or empty is the exhibitor
			// link tried, and a tap on an ad with neither does nothing.
			if (ad.getString(0) != null && ad.getString(0).length() > 0) {
				Intent i = new Intent(this, FullScreenAdView.class);
				i.putExtra("ad", id);
				startActivity(i);
			} else if (ad.getString(1) != null && ad.getString(1).length() > 0) {
				db = FMDatabase.getDatabase(this);
				// exhibitorId holds the exhibitor's server id, so it is mapped to the local rowid
				// that ExhibitorDetail expects; with no match nothing opens.
				Cursor exhibitor = db.rawQuery("SELECT rowId FROM exhibitors WHERE serverId = ?",
						new String[]{ad.getString(1)});
				if (exhibitor.moveToFirst()) {
					Intent i = new Intent(this, ExhibitorDetail.class);
					i.putExtra("id", exhibitor.getLong(0));
					startActivity(i);
				}
				exhibitor.close();
			}
		}
		ad.close();
	}

	private static class SpecialOfferListAdapter extends SimpleCursorAdapter {

		public SpecialOfferListAdapter(Context ctx, int layout, Cursor c, String[] from, int[] to) {
			super(ctx, layout, c, from, to);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// super.getView moves the cursor to this position, so column 1 below is this row's
			// banner URL.
			View view = super.getView(position, convertView, parent);
			Cursor c = this.getCursor();
			ImageView image = (ImageView) view.findViewById(R.id.imageView1);
			image.setAdjustViewBounds(true);
			// The image is fetched on the calling thread, so strict mode is switched off before
			// it.
			FMApplication.disableStrictMode();
			Bitmap bmp = ImageCaching.imageForURL(view.getContext(), c.getString(1), true);
			// Declaring the bitmap as 72 dpi makes Android scale it up on denser screens rather
			// than draw it at its pixel size.
			bmp.setDensity(72);
			image.setImageBitmap(bmp);
			return view;
		}
	}

}
