/*
 * The player lifecycle states that PlayerStateMachine checks transitions between.
 */
package com.b.a.player;

public enum PlayerState {
  START, LOADING_PLAYER, PLAYER_READY, PLAYER_LOADING_FAILURE, INITIAL_BUFFERING
  , FIRST_PLAY, PLAY
  , BUFFERING, PAUSED, SEEK_BUFFERING
  , STOP, COMPLETION
}
