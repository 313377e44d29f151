/*
 * Base for the event reporters: each instance owns its own EventReporter, is bound to an Android
 * context by attach, and reads player timing through a callback listener that subclasses set.
 * Timecodes and the session id are written into the reporter's event model, and attach must run
 * before initSessionId because it needs the context.
 */
package com.syletra.events;

import android.content.Context;
import android.content.SharedPreferences;

import com.b.a.player.Device;
import com.b.a.player.Logger;
import com.b.a.report.EventReporter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public abstract class PluginBase {
	private Logger log = Logger.create("STLZ." + getClass().getSimpleName() + ":");
	volatile public EventReporter messageMaker = new EventReporter();
	protected Context context;
	protected SyletraPlugin.SyletraCallback listener;
	
	/**
	 * Reuses the id stored under "szrid" in private preferences, creating and committing a random
	 * UUID on first run, so the same value is set as the referral page across launches.
	 */
	protected void initSessionId(){
		
		SharedPreferences prefs = context.getSharedPreferences("szrid", Context.MODE_PRIVATE);
		String szrid = prefs.getString("szrid", ""); // 2nd param is default value

		if (null == szrid || szrid.equals("")) {
			SharedPreferences.Editor editor = prefs.edit();
			szrid = Device.getInstance().randomUuid();
			editor.putString("szrid", szrid);
			editor.commit();
		}
		messageMaker.getEventModel().setReferralPage(szrid);
		
	}
	
	/**
	 *
	 *  Configuration
	 *
	 */
	 
	public void sendJson(JSONObject jsonObject) {
		messageMaker.configure(jsonObject);
	}

	public void attach(Context context){
		this.context = context;
		messageMaker.getEventModel().setContext(context);
		Device.setContext(context);
	}
	/*
	 * GetTimeCode
	 */
	public String getTimecode() {
		String timecode = "";
		// equals compares values, so this matches any getLive() string whose value is "t".
		if("t".equals(messageMaker.getEventModel().getLive())) {	
			timecode = utcTimecode();
		} else {
			timecode = elapsedTimecode();
		} 
		return timecode;
	}

	public String utcTimecode() {

		long timestamp = Device.getInstance().now();
		Date date = new Date(timestamp);
		// The quoted L is literal, so 14:05 UTC formats as "L1405".
		SimpleDateFormat sdf = new SimpleDateFormat("'L'HHmm");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(date).toString();
	}

	private String elapsedTimecode() {
		String vTimecode = "V0000";
		// Without a listener the timecode falls back to "V0000" rather than calling getWallClock.
		if (listener == null) {
			log.error("Syletra.Callback is not registered");
			return vTimecode;
		}

		long millis = getWallClock();
		// Integer division truncates, so a wall clock of 754000 ms gives 12 minutes and "V0012".
		long m = millis / 1000 / 60; //minutes
		
		vTimecode = String.format("V%04d", m);
		return vTimecode;
	}

	public synchronized long getWallClock() {

		long wallclock = 0L;
		// When no callback is registered the call throws NullPointerException, which is logged and
		// leaves the result 0; the other getters below fall back the same way, with "Unset" for
		// the source name.
		try {
			wallclock = listener.getWallClock();
		} catch (NullPointerException e) {
			log.error(e.toString());
		}
		return wallclock;
	}

	public synchronized long getMediaTime() {
		long mediaTime = 0L;
		try {
			mediaTime = listener.getMediaTime();
		} catch (NullPointerException e) {
			log.error(e.toString());
		}
		return mediaTime;
	}
		
	public synchronized long getBufferTime() {
		long bufferTime = 0L;
		try {
			bufferTime = listener.getBufferTime();
		} catch (NullPointerException e) {
			log.error(e.toString());
		}
		return bufferTime;
	}
	public synchronized String getSourceName() {
		String sourceName = "Unset";
		try {
			sourceName = listener.getSourceName();
		} catch (NullPointerException e) {
			log.error(e.toString());
		}
		return sourceName;
	}
	
}
