package com.eldelin.fuugo.core.subscription;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.eldelin.fuugo.utils.http.HttpPostQuery;
import com.eldelin.fuugo.utils.http.HttpQuery;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class for interacting with the remote subscription tracking system.
 */
public class CsmTracker {

    private static CsmTracker instance;
    /**
     * A tag for logging purposes.
     */
    private String tag;
    /**
     * This is the interval, in millis, for committing play events to the CSM.
     */
    private int commitIntervalMs;
    /**
     * The max number of events to keep in the internal buffer.
     */
    private int bufferSize;
    /**
     * The CSM server url.
     */
    private String server;
    /**
     * The current CSM user.
     */
    private String user;
    /**
     * The id of the current device.
     */
    private String deviceId;
    /**
     * The authentication id associated with the current device.
     */
    private String authenticationId;
    /**
     * The buffer of play events. It gets periodically transmitted to the remote CSM.
     */
    private JSONArray events;
    /**
     * The current tracker state.
     */
    private TrackerState state;
    /**
     * An optional callback for notifying commit events.
     */
    private CommitCallback commitCallback;
    /**
     * Callbacks of commits asked for while another one was in progress; they get its result.
     */
    private final List<CommitCallback> waitingCallbacks = new ArrayList<>();
    private int playedTimeMs;
    private SharedPreferences prefs;

    /**
     * Checks if the tracker is already initialized.
     */
    public static boolean isInitialized() {
        return instance != null;
    }

    /**
     * Returns the {@link CsmTracker} instance.
     */
    public static CsmTracker getInstance() {

        if(instance == null) {
            throw new IllegalStateException("You must call enable() first!");
        }

        return instance;
    }

    /**
     * Creates the tracker, receiving events into an empty buffer; the application then sets its
     * server, user and limits.
     */
    public static void enable(String tag) {
        instance = new CsmTracker();
        instance.tag = tag;
        instance.events = new JSONArray();
        instance.state = TrackerState.RECEIVING_EVENTS;
    }

    /**
     * Returns how many millis of play time are given to one single push event.
     * For instance, if the player requests tracking events each 1s, instead of adding one second to
     * the play time with each push event, the tracker will add 5.
     */
    public static int getPlayEventIncrementMs() {
        // Kept in step with the 5000 added to playedTimeMs in addPlayEvent; the per-event
        // "duration" field instead grows by 5, so it counts seconds while playedTimeMs counts
        // millis.
        return 5000;
    }

    /**
     * Returns a tag string for logging purposes.
     */
    @Override
    public String toString() {
        return "Tracker@tag=" + tag + ", user=" + user;

    }

    /**
     * Sets the commit interval.
     * Event commits can also be triggered when the buffer is full or when commit() is called manually.
     */
    public void setCommitIntervalInMs(int commitIntervalInMs) {

        Log.i("CsmTracker", "setCommitIntervalInMs() - " + commitIntervalInMs);

        // Any value below 60000, including zero or negative ones, is replaced by a 60 s floor
        // rather than ignored.
        if(commitIntervalInMs >= 60000) {
            this.commitIntervalMs = commitIntervalInMs;
        }
        else {
            commitIntervalMs = 60000;
            Log.w("CsmTracker", "... - WARNING - rejected invalid commit interval. Using instead: " + 60000);
        }
    }

    /**
     * Sets the max number of events to keep in the buffer.
     */
    public void setBufferSize(int bufferSize) {

        Log.i("CsmTracker", "setBufferSize() - " + bufferSize);

        // Zero or negative sizes are ignored and the previous bufferSize is kept.
        if(bufferSize > 0) {
            this.bufferSize = bufferSize;
        }
        else {
            Log.w("CsmTracker", "... - WARNING - rejected invalid buffer size");
        }
    }

    /**
     * Sets the server url.
     */
    public void setServer(String server) {
        Log.i("CsmTracker", "setServer() - " + server);
        this.server = server;
    }

    /**
     * Sets the current user.
     */
    public void setUser(String user) {
        this.user = user;
    }

    /**
     * Sets the current device id.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Sets the authentication id associated with the current device.
     */
    public void setAuthenticationId(String authenticationId) {
        this.authenticationId = authenticationId;
    }

    /**
     * Enables the persistent storage of events.
     */
    public void enablePersistentStorage(Application app) {
        Log.i("CsmTracker", "enablePersistentStorage()");
        prefs = app.getSharedPreferences("tracker", Context.MODE_PRIVATE);
    }

    /**
     * Adds the given mediaId to the play counter of the internal buffer.
     * If not found, an event is created with the first play and propagated to the buffer.
     */
    public void addPlayEvent(String mediaId) {

        // Events that arrive while a commit is in progress or while offline are dropped, not
        // queued.
        if(state == TrackerState.RECEIVING_EVENTS) {
            try {
                // Events are merged by exact url match, so repeated pushes for the same media grow
                // one event instead of appending new ones.
                JSONObject event = findPlayEvent(mediaId);

                if (event == null) {
                    // brand new event
                    event = new JSONObject();
                    event.put("type", "play");
                    event.put("url", mediaId);
                    event.put("duration", 0);
                    events.put(event);
                }

                // update an existing or a newly created event
                event.remove("time");
                event.put("time", System.currentTimeMillis()); // adds current time to event

                // each push event adds 5 seconds to the event's duration
                int updatedDuration = event.getInt("duration") + 5;
                event.remove("duration");
                event.put("duration", updatedDuration);

                // increase the global played time used for the commit interval check
                playedTimeMs += 5000;

                Log.i("CsmTracker", "addPlayEvent() - " + event.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // if a commit conditions are met, commit now
            if(shouldCommitNow()) {
                commit(commitCallback);
            }
        }
        else {
            Log.i("CsmTracker", "addPlayEvent() - event ignored: " + state);
        }
    }

    /**
     * Tries to find an existing play event with the given mediaId.
     */
    private JSONObject findPlayEvent(String mediaId) {

        try {
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = (JSONObject) events.get(i);
                String url = (String) event.get("url");

                if (url.compareTo(mediaId) == 0) {
                    return event;
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Checks if a commit should take place at this time.
     */
    private boolean shouldCommitNow() {

        boolean shouldCommit = false;
        // An empty buffer never commits, whatever the played time.
        if(events.length() != 0) {

            // The buffer limit counts distinct media events, not pushes.
            if (events.length() >= bufferSize) {
                Log.i("CsmTracker", "shouldCommitNow() - triggered by buffer size");
                shouldCommit = true;
            }
            else if (playedTimeMs >= commitIntervalMs) {
                Log.i("CsmTracker", "shouldCommitNow() - triggered by commit interval");
                Log.i("CsmTracker", "... played time: " + playedTimeMs);
                Log.i("CsmTracker", "... commit interval: " + commitIntervalMs);
                shouldCommit = true;
            }
        }

        return shouldCommit;
    }

    /**
     * Commits the buffered events to the remote CSM.
     */
    public void commit2() {
        commit((CommitCallback)null);
    }

    /**
     * Commits the buffered events to the remote CSM.
     * In the case of an error (either http or due to the response), the events are written to
     * persistent storage (if enabled) and may be included in a next commit attempt.
     * Stored events are cleared once they have been added to the commit payload.
     * @param callback an optional callback to monitor commit events
     */
    public void commit(CommitCallback callback) {

        Log.i("CsmTracker", "commit()");
        if(state == TrackerState.COMMIT_IN_PROGRESS) {
            Log.w("CsmTracker", "commit() - WARNING - a commit is already in progress");
            if(callback != null) {
                waitingCallbacks.add(callback);
            }
            return;
        }
        // Set first so addPlayEvent drops events until the callback restores RECEIVING_EVENTS.
        state = TrackerState.COMMIT_IN_PROGRESS;

        if(server != null) {
            HttpPostQuery query = new HttpPostQuery(server);
            // Stored events are merged into the buffer before the payload is built, and storage is
            // cleared straight after; if the request then fails, storeEvents writes them back.
            appendRestoredEvents();
            String data = collectPayload();
            clearStoredEvents();
            query.addParam("data", data);

            // prepare the callback
            HttpQuery.HttpQueryListener listener = new HttpQuery.HttpQueryListener() {
                @Override
                public void onQueryFinished(HttpQuery httpQuery, boolean success) {

                    // require a valid http response AND csm response in order to delete the buffer
                    // if any of them fails, save events data to the persistent storage (if enabled),
                    // and then reset the buffer
                    boolean realSuccess;

                    if (success) {
                        // server has response
                        if (CsmTracker.validateResponse(httpQuery.getResponse())) {
                            Log.i("CsmTracker", "onFinished() - commit was successful");
                            realSuccess = true;
                            resetEvents();
                        }
                        else {
                            Log.e("CsmTracker", "onFinished() - ERROR - failed due to invalid response: " + httpQuery.getResponse());
                            realSuccess = false;
                            // Must run before resetEvents, because it writes out the current
                            // buffer.
                            storeEvents();
                            resetEvents();
                        }
                    }
                    else {
                        Log.e("CsmTracker", "onFinished() - ERROR - failed due to http error: " + httpQuery.describe());
                        realSuccess = false;
                        storeEvents();
                        resetEvents();
                    }

                    // restore initial state
                    playedTimeMs = 0;
                    state = TrackerState.RECEIVING_EVENTS;

                    if(callback != null) {
                        callback.onFinished(realSuccess);
                    }
                    List<CommitCallback> waiting = new ArrayList<>(waitingCallbacks);
                    waitingCallbacks.clear();
                    for (CommitCallback waiter : waiting) {
                        waiter.onFinished(realSuccess);
                    }
                }
            };

            query.start(listener);
        }
        else {
            Log.e("CsmTracker", "commit - ERROR - server not set!");
            // Without a server the buffer is kept as is and nothing is written to storage.
            state = TrackerState.RECEIVING_EVENTS;

            if(callback != null) {
                callback.onFinished(false);
            }
        }
    }

    /**
     * Save events to persistent storage for later recovery.
     */
    private void storeEvents() {

        Log.i("CsmTracker", "storeEvents()");

        if(prefs != null) {
            // Stored events are merged in first so that overwriting the "ev" key keeps them.
            appendRestoredEvents();
            String payload = events.toString();

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("ev", payload);
            // Written synchronously so the data is on disk before the buffer is reset.
            editor.commit();
        }
        else {
            Log.e("CsmTracker", "... - ERROR - persistent storage disabled!");
        }
    }

    /**
     * Appends, to the current event's buffer, the events found in persistent storage.
     * Should be called just before storing new events, so that the persistent storage always has
     * the most recent data, but also avoids losing data due to possible previous errors.
     */
    private void appendRestoredEvents() {

        JSONArray previousEvents = restoreEvents();

        if (previousEvents != null) {
            Log.i("CsmTracker", "appendRestoredEvents() - found: " + previousEvents.toString());
            // append any existing persistent event
            for (int i = 0; i < previousEvents.length(); i++) {
                try {
                    JSONObject event = (JSONObject) previousEvents.get(i);
                    events.put(event);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Tries to read previously stored data from the persistent storage.
     * @return a json array with previously stored events
     */
    private JSONArray restoreEvents() {

        JSONArray result = null;

        if(prefs != null) {
            String payload = prefs.getString("ev", "");

            // An empty or unparseable stored value is treated as no stored events.
            if (!payload.isEmpty()) {
                try {
                    result = new JSONArray(payload);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        else {
            Log.e("CsmTracker", "restoreEvents() - ERROR - persistent storage disabled!");
        }

        return result;
    }

    /**
     * Clears the persistent storage.
     */
    private void clearStoredEvents() {

        Log.i("CsmTracker", "clearStoredEvents()");

        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            // Clears every key in the "tracker" preferences file, not only "ev".
            editor.clear();
            editor.commit();
        }
    }

    /**
     * Checks if the given json response is valid.
     * @param response the response json
     * @return true = valid response
     */
    private static boolean validateResponse(String response) {

        boolean result = false;
        JSONObject jso = null;
        try {
            jso = new JSONObject(response);
            Log.i("CsmTracker", "validate() - " + jso);

            // A missing "status" or a non-JSON body throws and is reported as invalid, not
            // propagated.
            String status = jso.getString("status");
            if(status.compareTo("ok") == 0) {
                result = true;
            }
        }
        catch (JSONException e) {
            Log.w("CsmTracker", "validate() -  WARNING - " + response);
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Creates the payload for pushing subscription signals from this device:
     * a "user" object (username, device_id, authentication_id) and the "events" array.
     */
    private String collectPayload() {

        JSONObject payload = new JSONObject();

        // user object
        JSONObject userObj = new JSONObject();
        try {
            userObj.put("username", user);
            userObj.put("device_id", deviceId);
            userObj.put("authentication_id", authenticationId);
            payload.put("user", userObj);

            // The buffer itself is added, not a copy, so it must not change until the string below
            // is built.
            payload.put("events", events);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i("CsmTracker", "collect() - " + payload.toString());
        return payload.toString();
    }

    /**
     * Makes the internal event buffer to be empty.
     */
    private void resetEvents() {
        events = new JSONArray();
    }

    /**
     * The possible valid values for a tracker state.
     */
    public enum TrackerState {

        OFFLINE,
        RECEIVING_EVENTS,
        COMMIT_IN_PROGRESS
    }

    public interface CommitCallback {

        void onFinished(boolean success);
    }
}
