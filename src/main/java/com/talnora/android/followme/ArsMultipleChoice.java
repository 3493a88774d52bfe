/*
 * Audience clicker screen for one schedule. onCreate fills the "ars_multchoice" template with six
 * answer links, A to F, under a custom URL scheme. It adds an ask-question link only when the
 * session has questions enabled. The WebView link handler turns taps on these links into answer
 * submissions or opens the question screen. Poll results arriving in onPollComplete keep the
 * latest question id, which answers need, and drive a three-colour connectivity indicator.
 */
package com.talnora.android.followme;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

public class ArsMultipleChoice extends ArsTemplate {

	/**
	 * Stays null until a poll delivers a question id. Answers are dropped until then.
	 */
	private String currentQuestionId;
	String multiChoiceUrlScheme;
	int count = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState, "ars_multchoice");

        actionBar.setText(SyncEngine.localizeString(this,"Audience Response"));
        //screen tracking
        setTimedAction("ARS Clicker View");
        setTimedId(scheduleId);

        // Columns are read by index below: 0 is the session title and 2 is questionsEnabled.
        Cursor arsSession = FMDatabase.getDatabase(this).rawQuery("SELECT sessions.title, sessions.locationDescription, questionsEnabled, audienceResponseEnabled"
               + " FROM schedules"
               + " INNER JOIN sessions ON sessions.rowid = schedules.sessionId"
               + " WHERE schedules.serverId = ?"
               , new String[]{scheduleId});
        arsSession.moveToFirst();
        // Replaces the generic action bar text set above with the session title.
        actionBar.setText(SyncEngine.localizeString(this, arsSession.getString(0)));

	    multiChoiceUrlScheme = "arsmulti";

	    // Each link's host carries the answer letter that shouldOverrideUrlLoading submits.
	    tpl.assign("URLA", multiChoiceUrlScheme + "://A");
	    tpl.assign("LABELA", "A");
	    tpl.assign("URLB", multiChoiceUrlScheme + "://B");
	    tpl.assign("LABELB", "B");
	    tpl.assign("URLC", multiChoiceUrlScheme + "://C");
	    tpl.assign("LABELC", "C");
	    tpl.assign("URLD", multiChoiceUrlScheme + "://D");
	    tpl.assign("LABELD", "D");
	    tpl.assign("URLE", multiChoiceUrlScheme + "://E");
	    tpl.assign("LABELE", "E");
	    tpl.assign("URLF", multiChoiceUrlScheme + "://F");
	    tpl.assign("LABELF", "F");

        // The ask-question block is parsed only when questionsEnabled is nonzero.
        if (arsSession.getInt(2) != 0) {
            tpl.assign("ASKQUESTIONURL", "askquestion://");
            tpl.parse("main.askbutton");
        }

        // Runs after every assign and parse above, so all sections are in place.
        finishParsingTemplate();
        arsSession.close();
    }

	@Override
	public void onPollComplete(String status, String question_id, String title) {
		// A poll that returns no id keeps the previous question. An empty id overwrites it, and
		// submitResponse then ignores taps.
		if (question_id != null)
			currentQuestionId = question_id;

		// An error reply counts as connected with no question, which shows yellow.
		if (Ars.NO_OPEN_QUESTIONS.equals(status)) {
			setConnectivityStatus(true, false);
		} else {
			// For example, status "ok" with id "42" shows green, status "OK" with an empty id
			// shows yellow, and a failed request (null status) shows red.
			setConnectivityStatus(status != null && status.equalsIgnoreCase(Ars.POLLING_STATUS_OK), question_id != null && question_id.length() > 0);
		}
	}
	
    public void setConnectivityStatus(boolean connected, boolean hasQuestion) {
        if (connected) {
            if (hasQuestion) {
                setConnectivityIndicatiorGreen("Question Available");
            } else {
                setConnectivityIndicatiorYellow("Waiting for question");
            }
        } else {
            setConnectivityIndicatiorRed("Disconnected");
        }
    }

	@Override
	protected boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean handled = true;
	    Uri uri = Uri.parse(url);
	    if (uri.getScheme().equals(multiChoiceUrlScheme)) {
	    	// The profile requirement applies only when the feature flag is on; it defaults to
	    	// off.
	    	if (SyncEngine.isFeatureEnabled(this, "arsProfileRequired", false)
                && !MyProfile.profileFilledOut(this)) {
	    		displayMyProfileRequiredDialog();
	    	} else {
	    		submitResponse(uri.getHost());
	    	}
	    } else if (uri.getScheme().equals("askquestion")) {
            Intent i = new Intent(this, ArsSubmitQuestion.class);
            i.putExtra("scheduleId", scheduleId);
            startActivity(i);
            
	    } else {
	    	// Links with any other scheme are left to ArsTemplate.
	    	handled = super.shouldOverrideUrlLoading(view, url);
	    }
	    return handled;
	}

	private void submitResponse(String response) {
	    if (currentQuestionId != null && currentQuestionId.length() > 0) {
	    	Ars.submitResponse(this, currentQuestionId, response);
	    }
	}
}
