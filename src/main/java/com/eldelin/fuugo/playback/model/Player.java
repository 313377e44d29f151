/*
 * Declares a player's lifecycle and access points: it is initialized with a context and listener,
 * then exposes a session, credentials, a cache of media items and readiness, and it is released
 * when done.
 */
package com.eldelin.fuugo.playback.model;

import android.content.Context;
import android.util.Pair;

import java.util.Set;

public interface Player {
  public void initialize(Context context, PlayerListener listener);
  public void release();
  public String getPlayerId();
  @Deprecated
  public String getVersion();
  public PlayerSession getSession();
  public Pair<String, String> getCredentials();
  public void setCredentials(Pair<String, String> credentials);
  public void stop(PlayerListener listener);
  public long getPositionOf(String externalId);
  public Set<MediaItem> getVideoCache();
  public boolean isReady();
  public void startPlayback(MediaItem video, String liveThumbUrl, String liveCode);
  public boolean isPlaying();
}
