package com.b.a.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayerStateMachineTest {

    @Test
    public void pauseIsLegalOnlyAfterPlayingHasBegun() {
        PlayerStateMachine machine = new PlayerStateMachine();
        assertTrue(machine.transition(PlayerState.LOADING_PLAYER));
        assertTrue(machine.transition(PlayerState.PLAYER_READY));

        assertFalse(machine.transition(PlayerState.PAUSED));
        // an illegal transition is reported but still taken
        assertEquals(PlayerState.PAUSED, machine.getCurrentState());
        assertEquals(PlayerState.PLAYER_READY, machine.getPreviousState());

        assertTrue(machine.transition(PlayerState.PLAY));
        assertTrue(machine.transition(PlayerState.PAUSED));
    }

    @Test
    public void loadingIsLegalOnlyAtStartOrAfterStop() {
        PlayerStateMachine machine = new PlayerStateMachine();
        machine.transition(PlayerState.LOADING_PLAYER);
        assertFalse(machine.transition(PlayerState.LOADING_PLAYER));
        machine.transition(PlayerState.STOP);
        assertTrue(machine.transition(PlayerState.LOADING_PLAYER));
    }
}
