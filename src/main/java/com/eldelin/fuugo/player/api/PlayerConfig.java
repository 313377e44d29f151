/*
 * Settings read by the player fragment: mode sets how system UI follows the controls, and index
 * sets whether the action bar follows screen mode or the controls. Subclasses supply kind, view
 * attachment and reset.
 */
package com.eldelin.fuugo.player.api;

public abstract class PlayerConfig {

    private boolean fullScreenOnly = false;
    private int mode = 0;
    private int index = 0;
    private boolean playable = true;

    public PlayerConfig setFullScreenOnly(boolean fullScreenOnly) {
        this.fullScreenOnly = fullScreenOnly;
        return this;
    }

    public PlayerConfig setPlayable(boolean playable) {
        this.playable = playable;
        return this;
    }

    public int getMode() {
        return mode;
    }

    public boolean isPlayable() {
        return playable;
    }

    public int getIndex() {
        return index;
    }

    public abstract int getKind();

    public abstract PlayerView attachView(PlayerView view);

    public abstract PlayerConfig reset();

}
