/*
 * Holds a PlayerConfig and two boolean flags with plain getters and setters and no validation. The
 * config is null until set, flagA starts false and flagB starts true.
 */
package com.eldelin.fuugo.coremobile.ui.player;

import com.eldelin.fuugo.core.utils.PlayerConfig;

@Deprecated
public class PlayerSettings {

    private PlayerConfig playerConfig;
    private boolean flagA = false;
    private boolean flagB = true;

    public void setPlayerConfig(PlayerConfig playerConfig) {
        this.playerConfig = playerConfig;
    }

    public PlayerConfig getPlayerConfig() {
        return playerConfig;
    }

    public void setFlagA(boolean flagA) {
        this.flagA = flagA;
    }

    public boolean isFlagA() {
        return flagA;
    }

    public void setFlagB(boolean flagB) {
        this.flagB = flagB;
    }

    public boolean isFlagB() {
        return flagB;
    }
}
