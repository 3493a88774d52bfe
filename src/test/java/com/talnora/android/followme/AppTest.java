/*
 * Gives tests a shared base on Robolectric. Each test holds AsyncTasks on a paused executor until
 * settle runs them and drains the main looper. Test data is written with sql straight into the
 * event or ads database. open builds a screen through its full startup. next follows the intent
 * the last screen started, and title, rightButton and shows read what a screen displays. title and
 * rightButton depend on ActionBar's child order: title first, then the button layout.
 */
package com.talnora.android.followme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.talnora.android.followme.tandd2014.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * What the tests share: event data in, the next screen the app starts, and what a screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** The app's AsyncTasks wait here until settle(). */
	final PausedExecutorService background = new PausedExecutorService();

	@Before
	public void holdNetworkTasks() {
		// Runs before each test, so no AsyncTask runs until settle is called.
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	/** Lets the network tasks started so far finish and their results arrive. */
	void settle() {
		// Two rounds, so a task started by a result delivered in the first round also finishes and
		// delivers its result.
		for (int i = 0; i < 2; i++) {
			background.runAll();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static FMApplication app() {
		// The cast holds only while the manifest names FMApplication as the application class.
		return (FMApplication) RuntimeEnvironment.getApplication();
	}

	/** Runs each statement on the event database, or on the ads database for the ads table. */
	static void sql(String... statements) {
		for (String statement : statements) {
			(statement.contains(" ads") ? AdEngine.getDatabase(app()) : FMDatabase.getDatabase(app())).execSQL(statement);
		}
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup runs create, start and resume, so onResume work such as ArsTemplate's first poll
		// has already happened.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens the screen that from started last, or gives null when it started none. */
	static Activity next(Activity from) {
		// Each call takes the next started intent off the queue, so a second call moves on to the
		// following one.
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			return intent == null ? null : open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens the screen that from started last, and checks that it is of the given class. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Activity started = next(from);
		if (!screen.isInstance(started)) {
			// A null started screen also fails here and shows up as "started null".
			throw new AssertionError("expected " + screen.getSimpleName() + ", started " + started);
		}
		return screen.cast(started);
	}

	static String title(Activity screen) {
		// Child 0 is the title TextView that ActionBar's constructor adds first.
		return String.valueOf(((TextView) ((ViewGroup) screen.findViewById(R.id.action_bar)).getChildAt(0)).getText());
	}

	/** The right button at index on the screen's action bar. */
	static View rightButton(Activity screen, int index) {
		// Child 1 is ActionBar's nested button layout, and index counts its buttons from 0.
		return ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.action_bar)).getChildAt(1)).getChildAt(index);
	}

	/** The texts of each list row, or the screen's web page as plain text. */
	static List<String> shows(Activity screen) {
		List<String> shown = new ArrayList<String>();
		if (screen instanceof ListActivity) {
			ListAdapter adapter = ((ListActivity) screen).getListAdapter();
			// A screen with no adapter gives an empty list.
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				// Passing null makes a fresh row view for each position, so nothing recycled leaks
				// between rows.
				shown.add(texts(adapter.getView(i, null, ((ListActivity) screen).getListView())).trim());
			}
		} else if (screen instanceof HTMLView) {
			TextView status = (TextView) screen.findViewById(R.id.status);
			// The status line is included only when shown, ahead of the page text.
			if (status.getVisibility() == View.VISIBLE) {
				shown.add(status.getText().toString());
			}
			String page = shadowOf(((HTMLView) screen).webView).getLastLoadDataWithBaseURL().data;
			// "<p>" becomes a space so paragraphs stay apart: "<p>Ann</p><p>Chair</p>" reads as
			// "Ann Chair".
			shown.add(Html.fromHtml(page.replaceAll("<p>", " ")).toString().replaceAll("\\s+", " ").trim());
		}
		return shown;
	}

	private static String texts(View view) {
		// Views that are invisible or gone add nothing, and neither do their children.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText() + " ";
		}
		// An ImageView with no drawable falls through; it is not a ViewGroup, so it gives "".
		if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			return "[image] ";
		}
		String text = "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text += texts(((ViewGroup) view).getChildAt(i));
		}
		return text;
	}
}
