/*
 * Tests the special offers entry and list against coupon rows in the AdEngine database, each with
 * a banner file copied from stubs/banner.png. Only live coupons count. With none,
 * handleSpecialOffersAction returns null and the launcher shows a toast. A coupon row opens its
 * landing page if it has one, else its exhibitor, else nothing.
 */
package com.talnora.android.followme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.talnora.android.followme.tandd2014.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SpecialOffersTest extends AppTest {

	/** A coupon whose banner is a small image file written for it. */
	private static void coupon(String vendor, int live, String landingPage, String exhibitorId) throws Exception {
		// Files.copy throws FileAlreadyExistsException when the target exists, so each vendor can
		// be added only once per test.
		File banner = new File(app().getFilesDir(), vendor + ".png");
		Files.copy(Paths.get("stubs/banner.png"), banner.toPath());
		AdEngine.getDatabase(app()).execSQL("INSERT INTO ads VALUES ('coupon', ?, ?, ?, ?, ?)",
				new Object[] {live, vendor, banner.toURI().toString(), landingPage, exhibitorId});
	}

	@Test
	public void entryNeedsALiveCouponElseTheLauncherSaysThereIsNone() throws Exception {
		coupon("Acme", 0, null, null);
		// A live banner ad is not a coupon, so it does not make the entry available.
		sql("INSERT INTO ads(type, live, vendor) VALUES ('banner', 1, 'Zeta')");
		assertNull(SpecialOffers.handleSpecialOffersAction(app(), new HashMap<String, String>()));
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		shadowOf(home.getListView()).performItemClick(2);
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals("There are no special offers currently available", ShadowToast.getTextOfLatestToast());

		coupon("Bolt", 1, null, null);
		shadowOf(home.getListView()).performItemClick(2);
		next(home, SpecialOffers.class);
	}

	@Test
	public void listsLiveCouponsByVendorWithCachedBanners() throws Exception {
		coupon("Zeta", 1, null, null);
		coupon("Acme", 1, null, null);
		coupon("Mid", 0, null, null);
		sql("INSERT INTO ads(type, live, vendor, bannerImageURL) VALUES ('banner', 1, 'Beta', 'file:stubs/banner.png')");
		SpecialOffers offers = open(SpecialOffers.class, new Intent());
		assertEquals("Special Offers", title(offers));
		assertEquals(View.GONE, offers.findViewById(R.id.searchText).getVisibility());
		assertNull(rightButton(offers, 0));
		// Only the two live coupons are listed. The item ids show Acme (row 2) before Zeta (row
		// 1), so rows follow vendor order, not insertion order.
		assertEquals("[[image], [image]]", shows(offers).toString());
		assertEquals(2, offers.getListAdapter().getItemId(0));
		assertEquals(1, offers.getListAdapter().getItemId(1));

		// The list still shows both images after Acme's banner file is deleted.
		new File(app().getFilesDir(), "Acme.png").delete();
		assertEquals("[[image], [image]]", shows(open(SpecialOffers.class, new Intent())).toString());
	}

	@Test
	public void couponsOpenTheirLandingPageOrExhibitorOrNothing() throws Exception {
		coupon("Acme", 1, "http://acme.example/deal", "x1");
		coupon("Bolt", 1, null, "x1");
		coupon("Cara", 1, "", null);
		sql("INSERT INTO exhibitors VALUES ('x0', 'Other Booth', 'Not this one')", "INSERT INTO exhibitors VALUES ('x1', 'Bolt Booth', 'Booth 12')");
		SpecialOffers offers = open(SpecialOffers.class, new Intent());
		// Acme has both a landing page and an exhibitor; the landing page wins and loads in
		// FullScreenAdView.
		shadowOf(offers.getListView()).performItemClick(0);
		FullScreenAdView page = next(offers, FullScreenAdView.class);
		assertEquals("http://acme.example/deal", shadowOf(page.webView).getLastLoadedUrl());
		shadowOf(offers.getListView()).performItemClick(1);
		assertEquals("[Bolt Booth Booth 12]", shows(next(offers, ExhibitorDetail.class)).toString());
		// Cara's empty landing page counts as none, and with no exhibitor the row starts nothing.
		shadowOf(offers.getListView()).performItemClick(2);
		assertNull(shadowOf(offers).getNextStartedActivity());
	}
}
