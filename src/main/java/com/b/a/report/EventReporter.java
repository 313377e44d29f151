/*
 * Turns player measurements into JSON event messages and hands them to MessageQueueSender. Each
 * post method needs eventModel.checkRequiredValues() to pass and then refreshes the session
 * through touchEvent. It creates an EventPayload from eventModel, writes the event's fields into
 * eventModel, and adds the core, user, player, service and browser groups plus event-specific
 * keys. It then enqueues the payload under the model's content key and records the timestamp in
 * lastEventTime. Posts that carry a duration must also pass validateTime. configure sets the URL
 * and debug logging before loading properties. setIndex and setBaseTime supply the required keys
 * and the loading-time reference.
 */
package com.b.a.report;

import com.b.a.player.Config;
import com.b.a.player.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventReporter {

  /**
   * Static, so a configure call on any reporter changes the URL that getMessageUrl returns for all
   * of them.
   */
  private static String messageUrl = "https://messages.example:8071";

  static {
    // Starts the shared sender when this class is first initialized, before any reporter is
    // constructed.
    MessageQueueSender.getInstance().start();
  }

  private Logger log = Logger.create("STLZ." + this.getClass().getSimpleName() + ":");

  /**
   * Private, so it is reached only through configure.
   */
  private void setMessageUrl(String url) {
    messageUrl = url;
  }

  public static String getMessageUrl() {
    return messageUrl;
  }

  private java.util.List<String> pending;
  private int lastIndex;
  private EventProperties eventModel;
  /**
   * Reference time that postPlayerReady subtracts to get the player loading time.
   */
  private long baseTime;
  /**
   * Timestamp of the last event that called setLastEventTime. validateTime measures durations
   * against it.
   */
  private long lastEventTime;
  private int counter;
  private String statusText;
  private String label;
  private String liveFlag;
  private EventProperties.PlayerEventType currentPhase = EventProperties.PlayerEventType.NONE;
  private EventProperties.PlayerEventType previousPhase = EventProperties.PlayerEventType.NONE;
  private boolean sent;
  private JSONObject lastPayload;
  private boolean ready;
  private boolean enabled;

  /**
   * lastEventTime starts at 0, so the first validateTime compares the duration against timestamp +
   * 10000.
   */
  public EventReporter() {
    pending = new ArrayList<String>();
    lastIndex = -1;
    eventModel = new EventProperties();
    lastEventTime = 0;
    counter = 0;
    sent = false;
    ready = false;
    statusText = "Unset";
    label = "Unset";
    baseTime = 0;
    liveFlag = "f";
    enabled = false;
  }

  /**
   * Config.setDebug also sets Logger.globalLevel, but each existing logger keeps the level it got
   * at construction.
   */
  private void setDebugMode(boolean debug) {
    Config.setDebug(debug);
  }

  private void setLastEventTime(long time) {
    this.lastEventTime = time;
    log.debug("lastEventTime: " + time);
  }

  public EventProperties getEventModel() {
    return eventModel;
  }


  public void setBaseTime(long time) {
    baseTime = time;
  }

  public void configure(JSONObject properties) {
    // The URL and debug keys are handled before the whole object is passed to the model below.
    if (properties.has("STLZ_MESSAGEFRONT_URL")) {
      log.debug("Debug mode may change messsage url");
      try {
        setMessageUrl(properties.getString("STLZ_MESSAGEFRONT_URL"));
      } catch (JSONException jsonException) {
        log.error("Fail to get STLZ_MESSAGEFRONT_URL");
      }
    }

    if (properties.has("STLZ_DEBUG_MODE")) {
      log.debug("Debug mode is set");
      String debugMode = null;
      try {
        debugMode = properties.getString("STLZ_DEBUG_MODE");
      } catch (JSONException jsonException) {
        log.error("Fail to get STLZ_DEBUG_MODE");
      }
      // Only the exact string "true" enables debug mode, and any other value disables it.
      if (debugMode.equals("true")) {
        setDebugMode(true);
      } else {
        setDebugMode(false);
      }
    }

    // The same object goes to the model, including the STLZ_ keys read above.
    eventModel.setProperties(properties);
  }

  /**
   * No validateTime check, because the loading time is derived here. Example: baseTime 1000 and
   * timestamp 3500 give 2500. If setBaseTime was never called, baseTime is 0 and the raw timestamp
   * is sent.
   */
  public void postPlayerReady(long timestamp) {
    if (eventModel.checkRequiredValues()) {
      long playerLoadingTime = timestamp - baseTime;
      touchEvent(timestamp);
      EventPayload payloadHolder = new EventPayload(this.eventModel);
      eventModel.setTimestamp(timestamp).setEventType(EventProperties.EventType.PLAYER_READY);
      try {
        payloadHolder.addCoreFields().addUserFields().addPlayerFields().addServiceFields()
            .addBrowserFields()
            .put(EventProperties.PropertyKey.THUMBNAIL_IMAGE_URL.toString(), eventModel.getThumbnailImage())
            .put(EventProperties.PropertyKey.PLAYER_LOADING_TIME.toString(), playerLoadingTime);
      } catch (JSONException jsonException) {
        jsonException.printStackTrace();
        log.error("Fail to post PlayerReady message - " + jsonException.toString());
      }

      sendReport(payloadHolder);
      setLastEventTime(timestamp);
    }
  }
  
  /**
   * The duration is sent as VIEWHOURS, and playerId is stored in the model and sent as
   * SYMBOLIC_POSITION.
   */
  public void postViewhours(long timestamp, String playerId,long duration) {
    if (eventModel.checkRequiredValues()) {
      log.debug("Viewhours posted - " + duration);
      // A rejected duration drops the event entirely and leaves lastEventTime unchanged, so the
      // next check still measures from the previous event.
      if (validateTime(timestamp, duration)) {
        touchEvent(timestamp);
        EventPayload payloadHolder = new EventPayload(this.eventModel);
        eventModel
            .setTimestamp(timestamp)
            .setPlayerId(playerId)
            .setDuration(duration)
            .setEventType(EventProperties.EventType.VIEWHOURS);
        try {
          payloadHolder.addCoreFields().addUserFields().addPlayerFields().addServiceFields()
              .addBrowserFields()
              .put(EventProperties.PropertyKey.SYMBOLIC_POSITION.toString(), eventModel.getPlayerId())
              .put(EventProperties.PropertyKey.DURATION.toString(), eventModel.getElapsedTime())
              .put(EventProperties.PropertyKey.BITRATE.toString(), eventModel.getBitRate())
              .put(EventProperties.PropertyKey.RESOLUTION.toString(), eventModel.getResolution())
              .put(EventProperties.PropertyKey.VIEWHOURS.toString(), eventModel.getDuration());
        } catch (JSONException jsonException) {
          jsonException.printStackTrace();
          log.error("Fail to post PlayerLoadingFailure message - " + jsonException.toString());
        }
        sendReport(payloadHolder);
        setLastEventTime(timestamp);
      }
    }
  }

  /**
   * Carries no player id or bitrate. Only the initial-buffering time is added to the common
   * groups.
   */
  public void postInitialBuffering(long timestamp, long duration) {
    if (eventModel.checkRequiredValues()) {
      log.debug("InitialBufferingTime: " + duration);
      if (validateTime(timestamp, duration)) {
        touchEvent(timestamp);
        EventPayload payloadHolder = new EventPayload(this.eventModel);
        eventModel.setTimestamp(timestamp)
            .setEventType(EventProperties.EventType.INITIAL_BUFFERING)
            .setInitialBufferingTime(duration);

        try {
          payloadHolder
              .addCoreFields()
              .addUserFields()
              .addPlayerFields()
              .addServiceFields()
              .addBrowserFields()
              .put(EventProperties.PropertyKey.INITIAL_BUFFERING_TIME.toString(),
                  eventModel.getInitialBufferingTime());
        } catch (JSONException jsonException) {
          jsonException.printStackTrace();
          log.error("Fail to post InitialBuffering message - " + jsonException.toString());
        }

        sendReport(payloadHolder);
        setLastEventTime(timestamp);
      }
    }
  }

  public void postSeekBuffering(long timestamp, String playerId, long duration) {
    if (eventModel.checkRequiredValues()) {
      log.debug("SeekBufferingTime: " + duration);
      if (validateTime(timestamp, duration)) {
        touchEvent(timestamp);
        EventPayload payloadHolder = new EventPayload(this.eventModel);
        eventModel
        .setTimestamp(timestamp)
        .setPlayerId(playerId)
        .setEventType(EventProperties.EventType.SEEK_BUFFERING)
            .setSeekBufferingTime(duration);
        try {
          payloadHolder.addCoreFields().addUserFields().addPlayerFields().addServiceFields()
          .addBrowserFields()
          .put(EventProperties.PropertyKey.SYMBOLIC_POSITION.toString(), eventModel.getPlayerId())
          .put(EventProperties.PropertyKey.BITRATE.toString(), eventModel.getBitRate())
          .put(EventProperties.PropertyKey.RESOLUTION.toString(), eventModel.getResolution())
          .put(EventProperties.PropertyKey.SEEK_BUFFERING_TIME.toString(), eventModel.getSeekBufferingTime());
        } catch (JSONException jsonException) {
          jsonException.printStackTrace();
          log.error("Fail to post Seekbuffering message - " + jsonException.toString());
        }
        
        sendReport(payloadHolder);
        setLastEventTime(timestamp);
      }
    }
  }
  
  /**
   * Used for buffering slices. The caller chooses between this and postLongBuffering, and
   * BufferingMonitor decides by its running total.
   */
  public void postBuffering(long timestamp, String playerId, long duration) {
    if (eventModel.checkRequiredValues()) {
      log.debug("Re-bufferingTime: " + duration);
      if (validateTime(timestamp, duration)) {
        touchEvent(timestamp);
        EventPayload payloadHolder = new EventPayload(this.eventModel);
        eventModel.setTimestamp(timestamp)
            .setEventType(EventProperties.EventType.BUFFERING)
            .setPlayerId(playerId)
            .setBufferingTime(duration);
        try {
          payloadHolder.addCoreFields().addUserFields().addPlayerFields().addServiceFields()
          .addBrowserFields()
          .put(EventProperties.PropertyKey.SYMBOLIC_POSITION.toString(), eventModel.getPlayerId())
          .put(EventProperties.PropertyKey.BITRATE.toString(), eventModel.getBitRate())
          .put(EventProperties.PropertyKey.RESOLUTION.toString(), eventModel.getResolution())
          .put(EventProperties.PropertyKey.BUFFERING_TIME.toString(), eventModel.getBufferingTime());
        } catch (JSONException jsonException) {
          jsonException.printStackTrace();
          log.error("Fail to post Seekbuffering message - " + jsonException.toString());
        }
        
        sendReport(payloadHolder);
        setLastEventTime(timestamp);
      }
    }
  }

  /**
   * Same payload shape as postBuffering, but with the LONG_BUFFERING event type and key.
   */
  public void postLongBuffering(long timestamp, String playerId, long duration) {
    if (eventModel.checkRequiredValues()) {
      log.debug("postLongBufferingTime : " + duration);
      if (validateTime(timestamp, duration)) {
        touchEvent(timestamp);
        EventPayload payloadHolder = new EventPayload(this.eventModel);
        eventModel.setTimestamp(timestamp)
        .setEventType(EventProperties.EventType.LONG_BUFFERING)
        .setPlayerId(playerId)
            .setLongBufferingTime(duration);
        try {
          payloadHolder.addCoreFields().addUserFields().addPlayerFields().addServiceFields()
          .addBrowserFields()
          .put(EventProperties.PropertyKey.SYMBOLIC_POSITION.toString(), eventModel.getPlayerId())
          .put(EventProperties.PropertyKey.BITRATE.toString(), eventModel.getBitRate())
          .put(EventProperties.PropertyKey.RESOLUTION.toString(), eventModel.getResolution())
          .put(EventProperties.PropertyKey.LONG_BUFFERING_TIME.toString(), eventModel.getLongBufferingTime());
        } catch (JSONException jsonException) {
          jsonException.printStackTrace();
          log.error("Fail to post Longbuffering message - " + jsonException.toString());
        }
        
        sendReport(payloadHolder);
        setLastEventTime(timestamp);
      }
    }
  }
  
  /**
   * Skips validateTime because start and end markers carry no duration. The payload holds both the
   * previous and current player event as read from the model.
   */
  public void postMediaPlayerEvent(long timestamp, EventProperties.PlayerEventType playerEvent, String playerId) {
    if (eventModel.checkRequiredValues()) {
      log.debug("postMediaPlayerEvent : " + playerEvent.toString());
      
      eventModel.setPlayerEvent(playerEvent);
      
      touchEvent(timestamp);
      EventPayload payloadHolder = new EventPayload(this.eventModel);
      eventModel.setTimestamp(timestamp)
      .setPlayerId(playerId)
      .setEventType(EventProperties.EventType.MEDIA_PLAYER_EVENT)
      .setPlayerEvent(playerEvent);
      try {
        payloadHolder
        .addCoreFields()
        .addUserFields()
        .addPlayerFields()
        .addServiceFields()
        .addBrowserFields()
        .put(EventProperties.PropertyKey.SYMBOLIC_POSITION.toString(), eventModel.getPlayerId())
        .put(EventProperties.PropertyKey.BITRATE.toString(), eventModel.getBitRate())
        .put(EventProperties.PropertyKey.RESOLUTION.toString(), eventModel.getResolution())
        .put(EventProperties.PropertyKey.PREVIOUS_MEDIA_PLAYER_EVENT.toString(), eventModel.getPreviousPlayerEvent())
        .put(EventProperties.PropertyKey.MEDIA_PLAYER_EVENT.toString(), eventModel.getPlayerEventName());
      } catch (JSONException jsonException) {
        jsonException.printStackTrace();
        log.error("Fail to post PlayerLoadingFailure message - " + jsonException.toString());
      }
      
      sendReport(payloadHolder);
      setLastEventTime(timestamp);
    }
  }
  /**
   * The error text is held in the model's streaming-server-name slot and read back from there as
   * ERROR_MESSAGE.
   */
  public void postError(long timestamp, String errorMessage) {
    if (eventModel.checkRequiredValues()) {
      log.debug("postMediaPlayerEvent");
      touchEvent(timestamp);
      EventPayload payloadHolder = new EventPayload(this.eventModel);
      eventModel.setTimestamp(timestamp)
      .setStreamingServerName(errorMessage)
      .setEventType(EventProperties.EventType.ERROR_MESSAGE);
      try {
        payloadHolder
        .addCoreFields()
        .addUserFields()
        .addPlayerFields()
        .addServiceFields()
        .addBrowserFields()
        .put(EventProperties.PropertyKey.ERROR_MESSAGE.toString(), eventModel.getStreamingServerName());
      } catch (JSONException jsonException) {
        jsonException.printStackTrace();
        log.error("Fail to post PlayerLoadingFailure message - " + jsonException.toString());
      }
      
      sendReport(payloadHolder);
      setLastEventTime(timestamp);
    }
  }

  /**
   * Picks the largest bucket the duration reaches. For example, 10000 maps to VIEWHOUR_10S and
   * 45000 to VIEWHOUR_30S. It never calls setLastEventTime, so it does not move the window that
   * validateTime uses.
   */
  public void postEffectiveView(long timestamp, String playerTime, int duration) {
    if (eventModel.checkRequiredValues()) {
      EventProperties.ViewHourInterval viewHourInterval = null;
      if (duration >= 60 * 1000) {
        viewHourInterval = EventProperties.ViewHourInterval.VIEWHOUR_60S;
      } else if (duration >= 30 * 1000) {
        viewHourInterval = EventProperties.ViewHourInterval.VIEWHOUR_30S;
      } else if (duration >= 10 * 1000) {
        viewHourInterval = EventProperties.ViewHourInterval.VIEWHOUR_10S;
      } else if (duration >= 5 * 1000) {
        viewHourInterval = EventProperties.ViewHourInterval.VIEWHOUR_5S;
      }
      // Durations under 5000 leave the bucket null, so there is no effective view to report.
      if (viewHourInterval == null) {
        return;
      }
      log.debug("postEffectiveView: " + viewHourInterval.toString());

      touchEvent(timestamp);
      EventPayload payloadHolder = new EventPayload(this.eventModel);
      eventModel.setTimestamp(timestamp)
          .setPlayerId(playerTime)
          .setViewHourInterval(viewHourInterval)
          .setEventType(EventProperties.EventType.EFFECTIVE_VIEW);

      try {
        payloadHolder
        .addCoreFields()
        .addUserFields()
        .addPlayerFields()
        .addServiceFields()
        .addBrowserFields()
          .put(EventProperties.PropertyKey.SYMBOLIC_POSITION.toString(), eventModel.getPlayerId())
          .put(EventProperties.PropertyKey.DURATION.toString(), eventModel.getElapsedTime())
          .put(EventProperties.PropertyKey.BITRATE.toString(), eventModel.getBitRate())
          .put(EventProperties.PropertyKey.RESOLUTION.toString(), eventModel.getResolution())
          .put(EventProperties.PropertyKey.EFFECTIVE_VIEW_EVENT.toString(),
              eventModel.getViewHourInterval());
      } catch (JSONException jsonException) {
        jsonException.printStackTrace();
        log.error("Fail to post postEffectiveView message - " + jsonException.toString());
      }

      sendReport(payloadHolder);
    }
  }

  /**
   * Accepts a positive duration smaller than the time since lastEventTime plus 10000. Example:
   * lastEventTime 100000 and sessionTime 105000 give 15000, so 5000 passes while 20000 and 0 fail.
   */
  private boolean validateTime(long sessionTime, long eventTime) {

    boolean valid = false;
    final int bufferOffset = 10 * 1000; /* 10 seconds of offset time to prevent an invalid time */

    valid = sessionTime - lastEventTime + bufferOffset > eventTime && eventTime > 0;
    if (valid == true) {
      log.debug("[validateTime:true] CaculatedTime: " + (sessionTime - lastEventTime + bufferOffset)
          + " / eventTime: " + eventTime);
    } else {
      log.debug("[validateTime:false] CaculatedTime: "
          + (sessionTime - lastEventTime + bufferOffset) + "/ eventTime: " + eventTime);
    }

    return valid;
  }

  /**
   * Every post calls this before building its payload, so the session is refreshed with the
   * event's timestamp.
   */
  private void touchEvent(long sessionTime) {
    eventModel.refreshSession(sessionTime);
  }

  /**
   * Passes the index to the model's required-key setup.
   */
  public void setIndex(int index) {
    this.eventModel.initRequiredKeys(index);
  }

  /**
   * Serializes the payload to a string and enqueues it on the shared sender, keyed by the model's
   * content key.
   */
  private void sendReport(JSONObject payload) {
    MessageQueueSender.getInstance().enqueue(this.eventModel.getContentKey(), payload.toString());
  }
}
