/*
 * Subclasses call the two-argument onCreate with the name of a raw resource, fill the loaded jtpl
 * Template, then call finishParsingTemplate to show the result in the WebView. Polling is tied to
 * visibility: onResume runs the poll Runnable at once, and the Runnable keeps scheduling itself on
 * the handler. onPause removes the pending run, so no polls happen while the screen is hidden. The
 * status view gives a colored, localized connectivity message, and a dialog asks the user to fill
 * out their profile.
 */
package com.talnora.android.followme;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.talnora.android.followme.tandd2014.R;

import java.io.IOException;
import java.io.InputStreamReader;

import net.sf.jtpl.Template;

/**
 * An audience response screen rendered from a raw template. While shown it polls the server for
 * the "scheduleId" extra at once and every Ars.POLLING_TIMER ms; results go to onPollComplete.
 */
public abstract class ArsTemplate extends HTMLView implements Ars.ArsPollListener {

	protected Template tpl;
	protected String scheduleId;
	private Handler handler = new Handler();
	/**
	 * Each run posts itself again after Ars.POLLING_TIMER ms, so one call starts a chain that
	 * lasts until removeCallbacks.
	 */
	private Runnable poll = new Runnable() {
		public void run() {
			Ars.pollServer(ArsTemplate.this, ArsTemplate.this, scheduleId);
			handler.postDelayed(this, Ars.POLLING_TIMER);
		}
	};

	/**
	 * This is an overload, not an override; a subclass's onCreate must call it so that scheduleId
	 * and tpl get set.
	 */
	public void onCreate(Bundle savedInstanceState, String templateName) {
		super.onCreate(savedInstanceState);
		scheduleId = getIntent().getStringExtra("scheduleId");
		try {
			// The resource is looked up by name at run time. An unknown name gives id 0, and
			// openRawResource throws NotFoundException for that, which this catch does not cover.
			tpl = new Template(new InputStreamReader(getResources().openRawResource(
					getResources().getIdentifier(templateName, "raw", getPackageName())), "UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void finishParsingTemplate() {
		// Renders whatever the subclass has put into tpl so far, with no base URL.
		webView.loadDataWithBaseURL(null, tpl.out(), "text/html", "UTF-8", null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Calling run directly makes the first poll happen inside onResume rather than after a
		// delay.
		poll.run();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Drops only the pending delayed run; that stops the chain.
		handler.removeCallbacks(poll);
	}

	protected void setConnectivityIndicatiorGreen(String text) {
		setConnectivityIndicatior(text, Color.GREEN);
	}

	protected void setConnectivityIndicatiorYellow(String text) {
		setConnectivityIndicatior(text, Color.YELLOW);
	}

	protected void setConnectivityIndicatiorRed(String text) {
		setConnectivityIndicatior(text, Color.RED);
	}

	private void setConnectivityIndicatior(String text, int color) {
		TextView status = (TextView) findViewById(R.id.status);
		// text is treated as a localization key, so callers pass keys, not finished strings.
		status.setText(SyncEngine.localizeString(this, text));
		status.setBackgroundColor(color);
		status.setVisibility(View.VISIBLE);
	}

	protected void displayMyProfileRequiredDialog() {
		// The OK button has no listener, so pressing it only dismisses the dialog.
		new AlertDialog.Builder(this)
				.setMessage(SyncEngine.localizeString(this, "arsProfileRequired", "Please fill out your profile before answering."))
				.setPositiveButton(SyncEngine.localizeString(this, "OK"), null)
				.show();
	}
}
