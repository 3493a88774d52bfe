/*
 * Backs the audience-response screens. It picks schedules that are running at a cached instant and
 * have questions or audience response enabled, polls the server for each one, and sends questions
 * and answers. All network work runs in AsyncTasks whose onPostExecute reports back on the UI
 * thread. Two static fields are shared: currentTime fixes the instant every open-window test uses
 * until updateAvailableSessions resets it, and schedulesWithOpenQuestions is replaced by
 * refreshOpenQuestions and then filled by poll callbacks. A failed request never throws out of a
 * task; it ends as a null JSON result, which becomes an all-null poll callback or an error Toast.
 */
package com.talnora.android.followme;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class Ars {

    /**
     * Poll status that counts as an open question; refreshOpenQuestions compares it
     * case-sensitively.
     */
    public static final String POLLING_STATUS_OK = "OK";
    public static final int POLLING_TIMER = 5000;
    /**
     * Status handed to poll listeners when the server reply has an "error" key; it is produced
     * here, not sent by the server.
     */
    public static final String NO_OPEN_QUESTIONS = "noopenquestions";

    /**
     * Null until the first refresh. Each refresh swaps in a new list, and poll callbacks add to it
     * later.
     */
    private static ArrayList<String> schedulesWithOpenQuestions;
    /**
     * Every open-window test in getOpenScheduleIds compares against this instant, not the live
     * clock, so results stay fixed until updateAvailableSessions is called again.
     */
    private static Date currentTime = null;

    public static void handleArsAction(final Context ctx) {
        // The session list is started only from the onConnectionEstablished callback.
        ConnectivityCheck.isConnected(ctx, new ConnectivityCheck.ConnectivityDeterminedListener() {
            @Override
            public void onConnectionEstablished() {
                Intent i = new Intent(ctx, ArsSessionList.class);
                ctx.startActivity(i);
            }
        });
    }

    public static void updateAvailableSessions(Context ctx) {
        // Reset the instant first, so the polls started by refreshOpenQuestions use schedules open
        // now.
        currentTime = new Date();
        refreshOpenQuestions(ctx);
    }

    public static void refreshOpenQuestions(Context ctx) {
        // With currentTime still null, this call reaches updateAvailableSessions and then this
        // method again. The inner pass finds currentTime set, so the recursion stops after one
        // level.
        ArrayList<String> openSchedules = getOpenScheduleIds(ctx);
        // The list is empty when this method returns. Entries appear only as each PollArs task
        // finishes on the UI thread, so callers reading it right away can see a partial list.
        schedulesWithOpenQuestions = new ArrayList<String>();
        for (final String schedule : openSchedules) {
            pollServer(ctx, new ArsPollListener() {
                @Override
                public void onPollComplete(String status, String question_id, String title) {
                    if (POLLING_STATUS_OK.equals(status)) {
                        schedulesWithOpenQuestions.add(schedule);
                    }
                }
            }, schedule);
        }
    }

    public static ArrayList<String> getSchedulesWithOpenQuestions() {
        return schedulesWithOpenQuestions;
    }
    
    public static ArrayList<String> getOpenScheduleIdsAfterRefresh(Context ctx) {
        // Restarts the polls as a side effect, then recomputes the ids against the new instant.
        updateAvailableSessions(ctx);
        return getOpenScheduleIds(ctx);
    }

    public static ArrayList<String> getOpenScheduleIds(Context ctx) {
    	ArrayList<String> openScheduleIds = new ArrayList<String>();
        // Lazily fixes the instant on first use. Note that this also starts a round of polls.
        if (currentTime == null) {
            // Get the current time and store in static variable. This is the current time with respect to whatever time zone is current.
            updateAvailableSessions(ctx);
        }
        Calendar c = Calendar.getInstance();
        // SQL keeps schedules that started before the cached instant, compared in seconds, with at
        // least one feature enabled. The end-of-window test is done in Java below.
        Cursor schedules = FMDatabase.getDatabase(ctx).rawQuery("SELECT schedules.date, schedules.duration, schedules.rowId FROM schedules"
                + " INNER JOIN sessions ON sessions.rowId = schedules.sessionId"
                + " WHERE date < ? AND (questionsEnabled <> 0 OR audienceResponseEnabled <> 0)"
                + " ORDER BY DATE desc",
                new String[]{ Long.toString(currentTime.getTime() / 1000L) });
        while (schedules.moveToNext()) {
                // The date column holds seconds, possibly fractional, so it is scaled to
                // milliseconds. For example, a date of 3600 and a duration of 30 minutes give an
                // end of 3,600,000 + 1,800,000 = 5,400,000 ms. That schedule is open if
                // currentTime is earlier.
                c.setTime(new Date((long)(schedules.getDouble(0) * 1000)));
                c.add(Calendar.MINUTE, schedules.getInt(1));
                if (c.getTimeInMillis() > currentTime.getTime())
                    openScheduleIds.add(schedules.getString(2));
        }
        schedules.close();
        return openScheduleIds;
    }

    /**
     * Returns null, not an empty cursor, when no schedule is open, so callers must check both
     * cases. Column order matters to ArsSessionList, which reads by index: 0 serverId as _id, 1
     * title, 3 date, 4 duration, 6 questionsEnabled.
     */
    public static Cursor getOngoingSessionsCursor(Context ctx) {
        Cursor c = null;
        ArrayList<String> arsScheduleIds = getOpenScheduleIds(ctx);
        if (arsScheduleIds.size() != 0) {
            // serverId is aliased to _id because Android cursor adapters require a column with
            // that name.
            StringBuilder query = new StringBuilder("SELECT schedules.serverId as _id, sessions.title as title, sessions.locationDescription,"
                    + " schedules.date, schedules.duration, schedules.audienceResponseEnabled, questionsEnabled, schedules.rowId"
                    + " FROM schedules"
                    + " INNER JOIN sessions ON sessions.rowid = schedules.sessionId"
                    + " WHERE "
            );
            // Builds "schedules.rowId = 'a' OR schedules.rowId = 'b' ..." with no OR after the
            // last id.
            for (int i = 0; i < arsScheduleIds.size(); i++) {
                query.append("schedules.rowId = '" + arsScheduleIds.get(i) + "' ");
                if (i != arsScheduleIds.size() - 1)
                    query.append(" OR ");
            }
            c = FMDatabase.getDatabase(ctx).rawQuery(query.toString() + " ORDER BY date asc", null);
        }
        return c;
    }

    /**
     * Runs one poll for one schedule. Its result reaches the listener through onPostExecute on the
     * UI thread.
     */
    private static class PollArs extends AsyncTask<Void, Void, JSONObject> {
        private ArsPollListener listener;
        private Context ctx;
        private String fmid;
        private String scheduleId;

        public PollArs(Context ctx, ArsPollListener listener, String scheduleId) {
            this.ctx = ctx;
            this.listener = listener;
            this.scheduleId = scheduleId;
            fmid = SyncEngine.getFmid(ctx);
        }

        @Override
        protected JSONObject doInBackground(Void ... params) {
            JSONObject result = null;
            try {
                // GET request with fmid and the schedule id in the query string. The connect
                // timeout is 10 s and the read timeout is 60 s.
                String url = "https://m.eventapp.example/" + SyncEngine.abbreviation(ctx)
                        + "/ars_poll?fmid=" + fmid
                        + "&schedule_id=" + scheduleId;
                URL u = new URL (url);
              HttpURLConnection c = (HttpURLConnection) u.openConnection();
              c.setConnectTimeout(10000);
              c.setReadTimeout(60*1000);
              c.setRequestMethod("GET");
              c.connect();
              StringBuilder sb = new StringBuilder();
              InputStream in = c.getInputStream();

                BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String line = null;
                // readLine strips line breaks, so the lines are joined without them. JSON parsing
                // does not depend on them.
                while ((line = br.readLine()) != null) {
                  sb.append(line);
                }
                String value = sb.toString();
                result = new JSONObject(value);
            } catch (UnknownHostException e) {
                // user is probably not connected to the web
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stays null on any failure, including unreachable host, HTTP error or unparseable
            // body.
            return result;
        }

        @Override
        public void onPostExecute(JSONObject result) {
            try {
                // On a null result from a failed request, this call throws, and the catch below
                // turns that into an all-null callback.
                if (result.has("error")) {
                    listener.onPollComplete(NO_OPEN_QUESTIONS, null, null);
                } else {
                    // Each missing field comes through as null, not as an empty string.
                    listener.onPollComplete(result.optString("status", null), result.optString("question_id", null), result.optString("title", null));
                }
            } catch (Exception e) {
                // connection error
                listener.onPollComplete(null, null, null);
            }

        }
    }

    public interface ArsPollListener {
        public void onPollComplete(String status, String question_id, String title);
    }

    public static void pollServer(Context ctx, ArsPollListener listener, String scheduleId) {
        new PollArs(ctx, listener, scheduleId).execute();
    }

    public static void submitResponse(Context ctx, String questionId, String response) {
        new SubmitArsResponse(ctx, questionId, response).execute();
    }

    private static void showArsConnectionError(Context ctx) {
        Toast.makeText(ctx, SyncEngine.localizeString(ctx, "arsConnectionError", "Error connecting to server. Please check your internet connection."), Toast.LENGTH_SHORT).show();
    }

    public interface ArsQuestionListener {
        public void onQuestionReceived();
    }

    /**
     * Posts an audience question for one schedule and shows progress while it runs. On the
     * server's success flag it shows a confirmation and notifies the optional listener.
     */
    public static class SubmitArsQuestion extends AsyncTask<Void, Void, JSONObject> {
        private Context ctx;
        private String question;
        private String scheduleId;
        private String fmid;
        private ArsQuestionListener listener;
        ProgressDialog pd;

        @Override
        public void onPreExecute() {
            // Runs on the UI thread before doInBackground. onPostExecute dismisses the dialog
            // whatever the outcome.
            pd = ProgressDialog.show(ctx, SyncEngine.localizeString(ctx, "Submitting Question"), SyncEngine.localizeString(ctx, "Please wait..."), false);
        }

        public SubmitArsQuestion(Context ctx, String scheduleId, String question, ArsQuestionListener listener) {
            this.ctx = ctx;
            this.question = question;
            this.scheduleId = scheduleId;
            fmid = SyncEngine.getFmid(ctx);
            this.listener = listener;
        }

        @Override
        protected JSONObject doInBackground(Void ... params) {

            try {
                // URLEncoder uses form encoding and turns spaces into "+", so those are rewritten
                // to "%20". For example, "Why not?" becomes "Why+not%3F" and then "Why%20not%3F".
                String url = "https://m.eventapp.example/"
                        + SyncEngine.abbreviation(ctx) + "/ars_ask_question?fmid="
                        + fmid + "&schedule_id="
                        + scheduleId + "&question=" 
                        + URLEncoder.encode(question, "utf-8").replace("+", "%20");
                
                URL u = new URL (url);
                HttpURLConnection c = (HttpURLConnection) u.openConnection();
                c.setConnectTimeout(10000);
                c.setReadTimeout(60*1000);
                // POST, but every parameter travels in the query string and no body is written.
                c.setRequestMethod("POST");
                c.connect();
                StringBuilder sb = new StringBuilder();
                InputStream in = c.getInputStream();

                BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String line = null;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                String value = sb.toString();
                return new JSONObject(value);

            } catch (UnknownHostException e) {
                // user is probably not connected to the web
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            // Success requires a parsed reply with "success" true. A null result, a missing key or
            // false all show the connection error.
            if (result != null && result.optBoolean("success", false)) {
                Toast.makeText(ctx, SyncEngine.localizeString(ctx, "arsReceivedQuestionConfirmation", "Your question has been received."), Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    listener.onQuestionReceived();
                }
            } else {
                showArsConnectionError(ctx);
            }
        }
    }

    public static void submitQuestion(Context ctx, String scheduleId, String question, ArsQuestionListener listener) {
        new SubmitArsQuestion(ctx, scheduleId, question, listener).execute();
    }

    /**
     * Posts the chosen answer for a question id. The flow mirrors SubmitArsQuestion, but there is
     * no listener and the confirmation text is different.
     */
    public static class SubmitArsResponse extends AsyncTask<Void, Void, JSONObject> {
        private Context ctx;
        private String response;
        private String questionId;
        private String fmid;
        ProgressDialog pd;

        @Override
        public void onPreExecute() {
            // Shown before the request; onPostExecute always dismisses it.
            pd = ProgressDialog.show(ctx, SyncEngine.localizeString(ctx, "Submitting Answer"), SyncEngine.localizeString(ctx, "Please wait..."), false);
        }

        public SubmitArsResponse(Context ctx, String questionId, String response) {
            this.ctx = ctx;
            this.response = response;
            this.questionId = questionId;
            fmid = SyncEngine.getFmid(ctx);
        }

        @Override
        protected JSONObject doInBackground(Void... params) {

            try {
                // The response value is appended as given. ArsMultipleChoice passes the letter
                // from its link, e.g. "C".
                String urlString =
                        "https://m.eventapp.example/"
                                + SyncEngine.abbreviation(ctx) + "/ars_submit?fmid="
                                + fmid + "&id="
                                + questionId + "&response="
                                + response;
                URL u = new URL (urlString);
              HttpURLConnection c = (HttpURLConnection) u.openConnection();
              c.setConnectTimeout(10000);
              c.setReadTimeout(60*1000);
              c.setRequestMethod("POST");
              c.connect();
              StringBuilder sb = new StringBuilder();
              InputStream in = c.getInputStream();

                BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String line = null;
                while ((line = br.readLine()) != null) {
                  sb.append(line);
                }
                String value = sb.toString();
                return new JSONObject(value);
            } catch (UnknownHostException e) {
                // user is probably not connected to the web
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            // Same success test as question submission.
            if (result != null && result.optBoolean("success", false)) {
                Toast.makeText(ctx, SyncEngine.localizeString(ctx, "arsReceivedAnswerConfirmation", "Your answer has been received. You may change your answer while the question remains open."), Toast.LENGTH_SHORT).show();
            } else {
                showArsConnectionError(ctx);
            }
        }
    }

	/**
	 * Looks up by serverId, not rowId, and returns null when no schedule matches.
	 */
	public static String getArsSessionTitle(Context ctx, String scheduleId) {
		String title = null;
		Cursor session = FMDatabase.getDatabase(ctx).rawQuery("SELECT sessions.title FROM sessions INNER JOIN schedules ON sessions.rowId = schedules.sessionId WHERE schedules.serverId = ?", new String[] {scheduleId});
		if (session.moveToFirst())
			title = session.getString(0);
		session.close();
		return title;
	}
}
