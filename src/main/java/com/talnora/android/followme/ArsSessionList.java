/*
 * Lists the schedules open for audience response right now. On an empty result it shows a dialog
 * whose OK button closes the activity. Tapping a row re-runs the same open-session query and reads
 * the question and response flags. It opens ArsSubmitQuestion for question-only sessions and
 * ArsMultipleChoice otherwise, passing the schedule's serverId. Each onStart starts a poll for
 * every open schedule. The adapter draws each row's title and end time itself.
 */
package com.talnora.android.followme;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnora.android.followme.tandd2014.R;

import java.text.DateFormat;
import java.util.ArrayList;

public class ArsSessionList extends TimedListActivity implements AdapterView.OnItemClickListener {
	
	public final String TAG = "ArsSessionList";
	ArrayList<String> arsScheduleIds;
	Context ctx;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateSessionsList();
		setContentView(R.layout.generic_list_with_search);
        getListView().setOnItemClickListener(this);
		((EditText) findViewById(R.id.searchText)).setVisibility(View.GONE);
		ActionBar actionBar = (ActionBar) findViewById(R.id.action_bar);
        actionBar.setText(SyncEngine.localizeString(this,"ARS"));
    }

    private void updateSessionsList() {
    	// Resets Ars's cached instant so the open-window test reflects now. This also starts a
    	// round of polls.
    	Ars.updateAvailableSessions(this);
        Cursor openSessions = Ars.getOngoingSessionsCursor(this);

        // Null means no open schedule ids. An empty cursor is treated the same way.
        if (openSessions == null || openSessions.getCount() == 0) {
            AlertDialog.Builder noSessions = new AlertDialog.Builder(this);
            noSessions.setTitle(SyncEngine.localizeString(this,"Audio Response System"));
            noSessions.setMessage(SyncEngine.localizeString(this,"arsNoOpenSessionsMessage"))
                    .setCancelable(true)
                    .setNeutralButton(SyncEngine.localizeString(this,"OK"), new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // With nothing to list, OK closes the activity. A back-press only
                            // dismisses the dialog.
                            finish();
                        }
                    });
                AlertDialog messageDialog = noSessions.create();
                messageDialog.show();
        } else {
            ArsSessionListAdapter adapter = new ArsSessionListAdapter(this,
                    R.layout.generic_list_row, openSessions,
                    new String[] {"title"}, new int [] {R.id.list_complex_title});
            setListAdapter(adapter);
        }

    }

    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A fresh cursor from the same query and ascending date order, so position lines up with
		// the adapter's rows while the cached instant is unchanged.
		Cursor c = Ars.getOngoingSessionsCursor(this);
		c.moveToPosition(position);
		// Column 6 is questionsEnabled. Both flags count as on only when equal to 1.
		boolean questionSubmittal = (c.getInt(6) == 1);
		boolean responseEnabled = (c.getInt(c.getColumnIndex("audienceResponseEnabled")) == 1);

        Intent i;
		// Question-only sessions go straight to the submit screen. ArsMultipleChoice itself shows
		// an ask link when questions are enabled.
		if (questionSubmittal && !responseEnabled) {
			i = new Intent(this, ArsSubmitQuestion.class);
		} else {
			i= new Intent(this, ArsMultipleChoice.class);
		}
		// Column 0 is serverId aliased as _id, which ArsMultipleChoice uses to look up the
		// schedule.
		i.putExtra("scheduleId", c.getString(0));
        c.close();
		startActivity(i);
	}

    private class ArsSessionListAdapter extends SimpleCursorAdapter {

        private LayoutInflater inflater;
        private Context ctx;
        DateFormat timeFormatter;

        public ArsSessionListAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
            super(context, layout, c, from, to);
            inflater = LayoutInflater.from(context);
            ctx = context;
            timeFormatter = Utils.getTimeFormat(ctx);
            // End times are formatted in the zone from FMDatabase.getTimeZone, not the device
            // default.
            timeFormatter.setTimeZone(FMDatabase.getTimeZone(ctx));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            // Recycled rows are reused as-is. Only a missing row is built from ListUtils.
            if (row == null)
                row = ListUtils.getListLayout(ctx);

            Cursor c = getCursor();
            c.moveToPosition(position);

            // Format title
            TextView title = (TextView) row.findViewById(R.id.list_complex_title);
            title.setText(c.getString(1));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
            // A value of 0 removes the centering rule, so the title sits above the caption.
            params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            title.setLayoutParams(params);

            // Format caption
            TextView subTitle = (TextView) row.findViewById(R.id.list_complex_caption);
            // Duration is in minutes and date in seconds. For example, date 3600 with duration 45
            // gives an end of 3,600,000 + 2,700,000 = 6,300,000 ms.
            long durationInMs = c.getLong(4) * 60 * 1000;
            long sessionEndTime = (c.getLong(3) * 1000) + durationInMs;
            subTitle.setVisibility(View.VISIBLE);

            // The "%@" placeholder in the localized text is replaced with the formatted end time.
            subTitle.setText(SyncEngine.localizeString(ctx, "Ends at %@").replace("%@", timeFormatter.format(sessionEndTime)));

            return row;
        }
    }

    @Override
    public void onStart() {
        // onStart runs each time the activity becomes visible, so the polls are repeated on every
        // return to this list.
        super.onStart();
        // Get started checking open sessions for available questions.
        Ars.refreshOpenQuestions(this);
    }
}
