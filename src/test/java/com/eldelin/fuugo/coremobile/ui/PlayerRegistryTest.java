/*
 * Asks `PlayerRegistry` for the player of a clip and of a movie, both built from minimal JSON. It
 * expects the movie to get a separate, non-playable config, while the clip's config stays playable
 * when requested again.
 */
package com.eldelin.fuugo.coremobile.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.eldelin.fuugo.jce.JceMediaItemFactory;
import com.eldelin.fuugo.player.api.PlayerConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** PlayerActivity3 asks the registry for the player of an item; movies get their own copy. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerRegistryTest {

    @Test
    public void aMovieGetsAFullScreenCopyAndTheRegisteredPlayerStaysAsItWas() throws Exception {
        PlayerConfig clipPlayer = PlayerRegistry.getPlayer(
                JceMediaItemFactory.parseClip(new JSONObject().put("title", "clip")));
        PlayerConfig moviePlayer = PlayerRegistry.getPlayer(
                JceMediaItemFactory.parseMovie(new JSONObject().put("title", "movie")));

        // Different instances show that the movie received its own copy rather than the shared
        // config.
        assertNotSame(clipPlayer, moviePlayer);
        assertFalse(moviePlayer.isPlayable());
        // A fresh clip request still returns a playable config, so producing the movie's copy did
        // not change the registered player.
        assertTrue(PlayerRegistry.getPlayer(
                JceMediaItemFactory.parseClip(new JSONObject().put("title", "clip"))).isPlayable());
    }
}
