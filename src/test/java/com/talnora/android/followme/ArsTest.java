/*
 * Exercises the audience response screens against EventServer, a local server that the app polls
 * and posts to, using fixture rows written before each test. ArsMultipleChoice polls on the main
 * looper every Ars.POLLING_TIMER ms, so tests advance that clock and then settle to let the poll
 * finish. Tests read EventServer's static collections to see what reached the server.
 */
package com.talnora.android.followme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.talnora.android.followme.tandd2014.R;

import eventserver.EventServer;

import java.text.DateFormat;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ArsTest extends AppTest {

	/**
	 * Open now: 101 questions only, 102 audience response only, 106 both. Not open: 103 has
	 * ended, 104 has neither enabled.
	 */
	@Before
	public void sessions() throws Exception {
		// The collections cleared below are static, so they are emptied before every test or
		// entries from an earlier test would remain.
		EventServer.start();
		EventServer.openQuestions.clear();
		EventServer.responses.clear();
		EventServer.questions.clear();
		// Each schedule starts the given number of seconds before now and lasts 60 minutes, so 101
		// ends 3000 s from now and 103 ended an hour ago. A session's third value enables
		// questions and a schedule's last value enables audience response, matching the Javadoc's
		// pairing. End times are shown in the timeZone setting.
		sql("INSERT INTO sessions VALUES ('Keynote Q&A', 'Hall A', 1)", "INSERT INTO sessions VALUES ('Poll Session', 'Hall B', 0)",
				"INSERT INTO sessions VALUES ('Ended Talk', 'Hall C', 1)", "INSERT INTO sessions VALUES ('Plain Talk', 'Hall D', 0)",
				"INSERT INTO sessions VALUES ('Both', 'Hall E', 1)",
				"INSERT INTO schedules VALUES ('101', 1, strftime('%s', 'now') - 600, 60, 0)",
				"INSERT INTO schedules VALUES ('102', 2, strftime('%s', 'now') - 300, 60, 1)",
				"INSERT INTO schedules VALUES ('103', 3, strftime('%s', 'now') - 7200, 60, 1)",
				"INSERT INTO schedules VALUES ('104', 4, strftime('%s', 'now') - 600, 60, 0)",
				"INSERT INTO schedules VALUES ('106', 5, strftime('%s', 'now') - 100, 60, 1)",
				"INSERT INTO settings VALUES ('timeZone', 'Asia/Tokyo')");
	}

	private ArsMultipleChoice choices(String scheduleId) {
		ArsMultipleChoice screen = open(ArsMultipleChoice.class, new Intent().putExtra("scheduleId", scheduleId));
		settle();
		return screen;
	}

	/** Waits the polling interval, and lets the poll that it starts finish. */
	private void nextPoll() {
		// Advancing the clock by exactly one interval makes the scheduled poll come due.
		shadowOf(Looper.getMainLooper()).idleFor(Ars.POLLING_TIMER, TimeUnit.MILLISECONDS);
		settle();
	}

	/**
	 * A true result means the screen handled the URL itself rather than loading it.
	 */
	private static boolean click(HTMLView screen, String url) {
		return shadowOf(screen.webView).getWebViewClient().shouldOverrideUrlLoading(screen.webView, url);
	}

	@Test
	public void entryNeedsAConnection() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		shadowOf(home.getListView()).performItemClick(3);
		next(home, ArsSessionList.class);

		// Row 3 is Audience Response; without an active network the same click starts nothing.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		shadowOf(home.getListView()).performItemClick(3);
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals("No internet connection is available.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void listsOpenSessionsAndOpensTheirScreen() {
		ArsSessionList list = open(ArsSessionList.class, new Intent());
		DateFormat time = Utils.getTimeFormat(app());
		time.setTimeZone(java.util.TimeZone.getTimeZone("Asia/Tokyo"));
		// strftime('%s') stores whole seconds, so now is truncated the same way before the
		// expected offsets are added.
		long now = System.currentTimeMillis() / 1000 * 1000;
		assertEquals("[Keynote Q&A Ends at " + time.format(now + 3000000) + ", Poll Session Ends at " + time.format(now + 3300000)
				+ ", Both Ends at " + time.format(now + 3500000) + "]", shows(list).toString());
		// Row 0 is schedule 101, which takes only questions and opens the form. Row 1 is 102,
		// which takes only responses and opens the choices.
		shadowOf(list.getListView()).performItemClick(0);
		assertEquals("101", next(list, ArsSubmitQuestion.class).getIntent().getStringExtra("scheduleId"));
		shadowOf(list.getListView()).performItemClick(1);
		assertEquals("102", next(list, ArsMultipleChoice.class).scheduleId);

		// With only the ended schedule and the disabled one left, a dialog appears whose neutral
		// button finishes the list.
		sql("DELETE FROM schedules WHERE serverId <> '103' AND serverId <> '104'");
		ArsSessionList none = open(ArsSessionList.class, new Intent());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Audio Response System", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		settle();
		assertTrue(none.isFinishing());
	}

	@Test
	public void refreshKeepsTheOpenSchedulesWhosePollFoundAQuestion() {
		EventServer.openQuestion("5", "q5", "Which?");
		EventServer.openQuestion("103", "q3", "Late?");
		// "103" is dropped because that schedule ended before now.
		Ars.updateAvailableSessions(app());
		settle();
		assertEquals("[5]", Ars.getSchedulesWithOpenQuestions().toString());
	}

	@Test
	public void statusFollowsThePollsWhileShown() throws Exception {
		// A controller is kept so the test can pause the screen later. Schedule 106 takes
		// questions too, hence the ask link.
		ActivityController<ArsMultipleChoice> shown = Robolectric.buildActivity(ArsMultipleChoice.class, new Intent().putExtra("scheduleId", "106")).setup();
		ArsMultipleChoice screen = shown.get();
		settle();
		TextView status = (TextView) screen.findViewById(R.id.status);
		assertEquals("Both: [Waiting for question, A B C D E F Ask a question]", title(screen) + ": " + shows(screen));
		assertEquals(Color.YELLOW, ((ColorDrawable) status.getBackground()).getColor());

		EventServer.openQuestion("106", "q1", "Which?");
		nextPoll();
		assertEquals("Question Available", status.getText().toString());
		assertEquals(Color.GREEN, ((ColorDrawable) status.getBackground()).getColor());

		// The finally restarts the server even if the failed poll throws, so the later steps still
		// reach it.
		EventServer.stop();
		try {
			nextPoll();
		} finally {
			EventServer.start();
		}
		assertEquals("Disconnected", status.getText().toString());
		assertEquals(Color.RED, ((ColorDrawable) status.getBackground()).getColor());

		// While the screen is paused, no background work is queued. Schedule 102 takes no
		// questions, so its page has no ask link.
		shown.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Ars.POLLING_TIMER, TimeUnit.MILLISECONDS);
		assertFalse(background.hasQueuedTasks());
		assertEquals("[Waiting for question, A B C D E F]", shows(choices("102")).toString());
	}

	@Test
	public void answersGoToTheOpenQuestionOnly() {
		ArsMultipleChoice screen = choices("106");
		// The tap is handled, yet nothing is sent while no question is open.
		assertTrue(click(screen, "arsmulti://A"));
		settle();
		EventServer.openQuestion("106", "q7", "Which?");
		nextPoll();
		click(screen, "arsmulti://B");
		settle();
		assertEquals("[q7=B]", EventServer.responses.toString());
		assertEquals("Your answer has been received. You may change your answer while the question remains open.", ShadowToast.getTextOfLatestToast());

		// With arsProfileRequired set, the answer is held back and a dialog is shown instead.
		sql("INSERT INTO features VALUES ('arsProfileRequired', 1)");
		click(screen, "arsmulti://C");
		settle();
		assertEquals("[q7=B]", EventServer.responses.toString());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void questionsAreSentFromTheirForm() {
		ArsMultipleChoice screen = choices("106");
		assertTrue(click(screen, "askquestion://"));
		ArsSubmitQuestion form = next(screen, ArsSubmitQuestion.class);
		// An empty question is not sent; the form shows an error toast and stays open.
		form.findViewById(R.id.submit).performClick();
		settle();
		assertEquals("Error connecting to server. Please check your internet connection.", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());

		((EditText) form.findViewById(R.id.question)).setText("Why & how?");
		form.findViewById(R.id.submit).performClick();
		settle();
		assertEquals("[106=Why & how?]", EventServer.questions.toString());
		assertEquals("Your question has been received.", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());
	}

	@Test
	public void titlesComeFromTheSessions() {
		assertEquals("Audience Response System", title(open(ArsListActivity.class, new Intent())));
		assertEquals("Both", Ars.getArsSessionTitle(app(), "106"));
		assertNull(Ars.getArsSessionTitle(app(), "999"));
	}
}
