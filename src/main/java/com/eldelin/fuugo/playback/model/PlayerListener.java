package com.eldelin.fuugo.playback.model;

/**
 * Listens to event arriving from {@link Player}.
 */
public interface PlayerListener {
  void attachPlayer(Player player);
  /**
   * isReAttach marks the attachment of a player that was attached before.
   */
  void attachPlayer(Player player, boolean isReAttach);
}
