package com.b.a.player;

public class PlayerStateMachine {

  private PlayerState currentState;
  private PlayerState previousState;
  private static final Logger log = Logger.create("STLZ");

  public PlayerStateMachine() {
    // Default state
    currentState = PlayerState.START;
    previousState = PlayerState.START;
    transition(PlayerState.START);
  }

  /**
   * Always moves to nextState even when the transition is illegal; the return value only reports
   * legality.
   */
  public boolean transition(PlayerState nextState) {
    boolean legitimate = true;
    // The returned value is discarded; the call has no effect.
    getPreviousState();
    // previousState is overwritten here, so every check below compares against the state being
    // left.
    setPreviousState(currentState);
    switch (nextState) {
      case LOADING_PLAYER:
        if (previousState != PlayerState.START && previousState != PlayerState.STOP) {
          // Expected previous state or equals to START or STOP
          legitimate = false;
        }
        break;
      case PLAYER_READY:
        if (previousState != PlayerState.LOADING_PLAYER) {
          // Expected previous state equals to LOADING_PLAYER
          legitimate = false;
        }
        break;
      case PLAYER_LOADING_FAILURE:
        if (previousState != PlayerState.LOADING_PLAYER) {
          // Expected previous state equals to LOADING_PLAYER
          legitimate = false;
        }
        break;
      case INITIAL_BUFFERING:
        // you can start initial buffering after player ready or when replay streaming
        if (previousState != PlayerState.PLAYER_READY && previousState != PlayerState.STOP) {
          // Expected previous state equals to PLAYER_READY or STOP
          legitimate = false;
        }
        break;
      case FIRST_PLAY:
        if (previousState != PlayerState.STOP) {
          // Expected previous state equals to STOP
          legitimate = false;
        }
        break;

      // PLAY from BUFFERING, INITIAL_BUFFERING or FIRST_PLAY is reported as illegal, though it
      // still happens.
      case PLAY:
        if (previousState != PlayerState.COMPLETION && previousState != PlayerState.STOP
            && previousState != PlayerState.PAUSED && previousState != PlayerState.SEEK_BUFFERING) {
          // Expected previous state equals to COMPLETION or STOP or PAUSED or SEEK_BUFFERING
          legitimate = false;
        }
        break;
      case PAUSED:
        // you can pause when you were playing or first play or during initial buffering or
        // seeking
        if (previousState != PlayerState.FIRST_PLAY && previousState != PlayerState.PLAY
            && previousState != PlayerState.INITIAL_BUFFERING
            && previousState != PlayerState.SEEK_BUFFERING) {
          // Expected previous state equals to FIRST_PLAY or PLAY or INITIAL_BUFFERING or
          // SEEK_BUFFERING
          legitimate = false;
        }
        break;
      // These states are accepted from any previous state.
      case START:
      case SEEK_BUFFERING:
      case STOP:
      case COMPLETION:
        // There are no expected previous state
        break;
      // Only BUFFERING reaches this; no rule allows it.
      default:
        legitimate = false;
    }
    this.currentState = nextState;
    log.debug("CurrentState : " + nextState);
    return legitimate;
  }

  public PlayerState getCurrentState() {
    return currentState;
  }

  private void setPreviousState(PlayerState state) {
    this.previousState = state;
  }

  public PlayerState getPreviousState() {
    return previousState;
  }

}
