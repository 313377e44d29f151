/*
 * Builds a JSON object of player and session properties. It starts from preset defaults: mostly
 * "Unset", but abTestMark "A", live "f" and bitRate "0". Callers then override single keys through
 * chained put calls.
 */
package com.b.a.player;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerProperties {
  private JSONObject properties;

  private Logger log = Logger.create("STLZ." + this.getClass().getSimpleName() + ":");

  public PlayerProperties() {
    properties = new JSONObject();
    try {
      // A JSONObject keeps one value per key, so a later put with any of these keys replaces the
      // default.
      properties.put("customerKey", "ExampleVendor")
          .put("userType", "Unset")
          .put("userId", "Unset")
          .put("userEmail", "Unset")
          .put("yearOfBirth", "Unset")
          .put("gender", "Unset")
          .put("serviceType", "Unset")
          .put("sessionId", "Unset")
          .put("streamingServerName", "Unset")
          .put("abTestMark", "A")
          .put("live", "f")
          .put("thumbnailImage", "Unset")
          .put("seriesId", "Unset")
          .put("seriesName", "Unset")
          .put("seasonId", "Unset")
          .put("seasonName", "Unset")
          .put("episodeId", "Unset")
          .put("episodeName", "Unset")
          .put("liveChannelID", "Unset")
          .put("liveChannelName", "Unset")
          .put("movieId", "Unset")
          .put("movieName", "Unset")
          .put("movieCategory", "Unset")
          .put("movieSubcategory", "Unset")
          .put("movieContentsProvider", "Unset")
          .put("movieRate", "Unset")
          .put("audioLanguage", "Unset")
          .put("subtitleLanguage", "Unset")
          .put("playerPlatformVersion", "Unset")
          .put("mediaPlayerVersion", "Unset")
          .put("platformName", "Unset")
          .put("applicationName", "Unset")
          .put("applicationVersion", "Unset")
          .put("bitRate", "0")
          .put("resolution", "Unset");

    } catch (JSONException jsonException) {
      log.error("Property set up error : " + jsonException.toString());
      // A JSON failure is rethrown unchecked, so the constructor never returns a partly filled
      // object.
      throw new RuntimeException(jsonException);
    }

  }

  /**
   * Returns this so calls can be chained. Like the constructor, it rethrows a JSONException as a
   * RuntimeException.
   */
  public PlayerProperties put(String key, String value) {
    try {
      this.properties.put(key, value);
    } catch (JSONException jsonException) {
      log.error("Property put error : " + jsonException.toString());
      throw new RuntimeException(jsonException);
    }
    return this;
  }

  /**
   * Returns the object this instance holds, not a copy, so a caller's changes also show up here.
   */
  public JSONObject getProperties() {
    return properties;
  }


}
