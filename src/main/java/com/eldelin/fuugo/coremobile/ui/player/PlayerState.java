/*
 * Holds an ordered, duplicate-free list of curtain builder parameters and three boolean flags with
 * plain accessors. flagA starts false, flagB true and flagC false.
 */
package com.eldelin.fuugo.coremobile.ui.player;

import com.eldelin.fuugo.coremobile.ui.curtain.CurtainFactory.CurtainBuilderParams;

import java.util.Vector;

@Deprecated
public class PlayerState {

    private Vector<CurtainBuilderParams> playlist = new Vector<CurtainBuilderParams>();
    private boolean flagA = false;
    private boolean flagB = true;
    private boolean flagC = false;

    /**
     * Duplicates are found with contains, which compares by equals, so a parameter object equal to
     * one already stored is dropped. Insertion order is kept.
     */
    public void addCurtain(CurtainBuilderParams listener) {
        if (!playlist.contains(listener))
            playlist.add(listener);
    }

    /**
     * Returns the stored vector itself, so changes made by a caller change this state directly.
     */
    public Vector<CurtainBuilderParams> getPlaylist() {
        return playlist;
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

    public void setFlagC(boolean flagC) {
        this.flagC = flagC;
    }

    public boolean isFlagC() {
        return flagC;
    }
}
