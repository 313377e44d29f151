/*
 * Kinds of player a content item can be routed to, including unplayable.
 */
package com.eldelin.fuugo.player;

public enum PlayerType {
  NOT_PLAYABLE,
  YOUTUBE,
  MEDIA_PLAYER,
  OCTOSHAPE_MEDIA_PLAYER,
  AKAMAI_VOC
}
