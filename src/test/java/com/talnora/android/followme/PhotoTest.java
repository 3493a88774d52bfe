/*
 * Tests the photo screen, which builds a page from the img and caption extras and lets the user
 * report the photo to EventServer. Reporting asks through a dialog and then sends off the main
 * thread, so tests check the server both before and after settle.
 */
package com.talnora.android.followme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import eventserver.EventServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PhotoTest extends AppTest {

	private Photo photo;

	@Before
	public void showPhoto() throws Exception {
		EventServer.start();
		EventServer.flaggedPhotos.clear();
		photo = open(Photo.class, new Intent().putExtra("img", "http://cdn.example/photos/abc123.jpg").putExtra("caption", "Hall & stage"));
	}

	/** Answers the dialog on screen with the given button, and returns its title. */
	private static String answer(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(dialog).getTitle().toString();
	}

	@Test
	public void showsTheImageCaptionAndFlagLink() {
		// The caption is HTML-escaped. The flag link carries the image's file name without its
		// extension: abc123.jpg gives abc123, and a path with no extension keeps abc.
		String page = shadowOf(photo.webView).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("<img src=\"http://cdn.example/photos/abc123.jpg\"") && page.contains("<p>Hall &amp; stage</p>")
				&& page.contains("href=\"flag://abc123\""));
		Photo untitled = open(Photo.class, new Intent().putExtra("img", "abc"));
		// A missing caption still gives a paragraph holding one space.
		assertTrue(shadowOf(untitled.webView).getLastLoadDataWithBaseURL().data.contains("<p> </p>"));
		Photo noExtension = open(Photo.class, new Intent().putExtra("img", "http://cdn.example/photos/abc"));
		assertTrue(shadowOf(noExtension.webView).getLastLoadDataWithBaseURL().data.contains("href=\"flag://abc\""));
	}

	@Test
	public void reportingFromTheActionBarFlagsSendsAndCloses() {
		rightButton(photo, 0).performClick();
		// Declining leaves the photo open and sends nothing.
		assertEquals("Would you like to report this photo as inappropriate?", answer(AlertDialog.BUTTON_NEGATIVE));
		assertFalse(photo.isFinishing());
		assertEquals("[]", EventServer.flaggedPhotos.toString());

		rightButton(photo, 0).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(photo.isFinishing());
		assertEquals("sent off the main thread", "[]", EventServer.flaggedPhotos.toString());
		settle();
		assertEquals("[abc123]", EventServer.flaggedPhotos.toString());
		// Besides the id reaching the server, the full URL is stored in the user database's
		// flaggedPhotos table.
		assertTrue(FMDatabase.queryHasResults(UserDatabase.getDatabase(app()), "SELECT url FROM flaggedPhotos WHERE url = ?",
				new String[] {"http://cdn.example/photos/abc123.jpg"}));
	}

	@Test
	public void theFlagLinkSendsItsId() {
		// The in-page link is handled by the app and asks with its own title. It sends the id
		// taken from the link, not from the image URL.
		assertTrue(shadowOf(photo.webView).getWebViewClient().shouldOverrideUrlLoading(photo.webView, "flag://xyz9"));
		assertEquals("Would you like to flag this photo?", answer(AlertDialog.BUTTON_POSITIVE));
		assertEquals("sent off the main thread", "[]", EventServer.flaggedPhotos.toString());
		settle();
		assertEquals("[xyz9]", EventServer.flaggedPhotos.toString());
	}
}
