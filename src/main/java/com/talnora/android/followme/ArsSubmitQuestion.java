/*
 * Shows a question box and a localized Submit button. A press reads the box and passes the text,
 * with the schedule id, to Ars.submitQuestion, naming this screen as the listener. The screen
 * closes only in onQuestionReceived, so it stays open until that call comes.
 */
package com.talnora.android.followme;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talnora.android.followme.tandd2014.R;

/**
 * A form that sends a question for the "scheduleId" extra, and closes once the server has it.
 */
public class ArsSubmitQuestion extends Activity implements View.OnClickListener, Ars.ArsQuestionListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ars_question);
		((ActionBar) findViewById(R.id.action_bar)).setText(SyncEngine.localizeString(this, "Ask a Question"));
		Button submit = (Button) findViewById(R.id.submit);
		submit.setText(SyncEngine.localizeString(this, "Submit"));
		submit.setOnClickListener(this);
	}

	public void onClick(View v) {
		// The box is read at press time, so an empty box is passed on as an empty string.
		String question = ((EditText) findViewById(R.id.question)).getText().toString();
		Ars.submitQuestion(this, getIntent().getStringExtra("scheduleId"), question, this);
	}

	public void onQuestionReceived() {
		finish();
	}
}
