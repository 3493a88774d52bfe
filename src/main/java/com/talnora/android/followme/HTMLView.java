/*
 * Sets up the html_view layout, keeps the action bar and WebView for subclasses, and sends the
 * WebView's link decisions to one method that subclasses can override. showText builds a simple
 * page from encoded texts. Each resume starts a visit and each pause logs it to UserDatabase under
 * the timed action and id set by the subclass.
 */
package com.talnora.android.followme;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talnora.android.followme.tandd2014.R;

/**
 * A screen showing HTML in a WebView under an action bar. Links go to shouldOverrideUrlLoading
 * first. Visits are tracked like TimedListActivity's.
 */
public class HTMLView extends Activity {

	protected ActionBar actionBar;
	protected WebView webView;
	/**
	 * Stays null unless a subclass calls setTimedAction; the visit is then logged with a null
	 * action.
	 */
	private String timedAction;
	private String timedId;
	/**
	 * Reset on every onResume, so each logged visit covers one resume-to-pause span.
	 */
	private long shownAt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.html_view);
		actionBar = (ActionBar) findViewById(R.id.action_bar);
		webView = (WebView) findViewById(R.id.webView);
		// The client forwards to an overridable method, so subclasses change link handling without
		// replacing the client.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return HTMLView.this.shouldOverrideUrlLoading(view, url);
			}
		});
	}

	/**
	 * Returns true when the link was handled here; false lets the WebView load it.
	 */
	protected boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}

	/**
	 * Shows the image, when there is one, and the given texts as HTML paragraphs, encoded; null
	 * texts are left out.
	 */
	protected void showText(String imageUrl, String... texts) {
		StringBuilder html = new StringBuilder("<html><body>");
		if (imageUrl != null) {
			// htmlEncode escapes markup characters, so "a&b" is shown as a&b and is not read as
			// markup.
			html.append("<img src=\"").append(android.text.TextUtils.htmlEncode(imageUrl)).append("\" />");
		}
		for (String text : texts) {
			if (text != null) {
				html.append("<p>").append(android.text.TextUtils.htmlEncode(text)).append("</p>");
			}
		}
		// No base URL is given, so relative URLs in the page have nothing to resolve against.
		webView.loadDataWithBaseURL(null, html.append("</body></html>").toString(), "text/html", "UTF-8", null);
	}

	public void setTimedAction(String action) {
		timedAction = action;
	}

	public void setTimedId(String id) {
		timedId = id;
	}

	@Override
	protected void onResume() {
		super.onResume();
		shownAt = System.currentTimeMillis();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Logged on every pause, including when another screen is opened on top of this one.
		UserDatabase.logVisit(this, timedAction, timedId, shownAt);
	}
}
