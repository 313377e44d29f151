package com.eldelin.fuugo.coremobile.ui;

import java.util.Iterator;
import java.util.Vector;

import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.ContentItem.ContentType;
import com.eldelin.fuugo.player.PlayerType;
import com.eldelin.fuugo.player.api.PlayerConfig2;

public class PlayerRegistry {
	private static Vector<PlayerConfig2> players = new Vector<PlayerConfig2>();
	
	/**
	 * Returns null when no matching player is registered. Movies get a copy set to fullscreen with
	 * looping off, so the registered config itself is never altered.
	 */
	public static PlayerConfig2 getPlayer(ContentItem item) {
		PlayerConfig2 player = findRegisteredPlayer(item);
		if (player != null && item.getContentType() == ContentType.MOVIE) {
			player = preparePlayer(player);
		}
		return player;
	}
	
	/**
	 * When several players share an id, the first one in registration order wins.
	 */
	private static PlayerConfig2 findRegisteredPlayer(ContentItem item) {
		// YouTube items use the player with id 1, all others the one with id 0
		if (item.getPlayerType() == PlayerType.YOUTUBE) {
			for (PlayerConfig2 p : players) {
				if (p.getPlayerId() == 1) {
					return p;
				}
			}
			return null;
		}
		PlayerConfig2 p = null;
		for (PlayerConfig2 p0 : players) {
			if (p0.getPlayerId() == 0) {
				p = p0;
				break;
			}
		}
		return p;
	}
	
	private static PlayerConfig2 preparePlayer(PlayerConfig2 player) {
		// Changes go to a copy so later callers still see the registered settings.
		PlayerConfig2 player_ = player.copy();
		player_.setLooping(false);
		player_.setFullscreen(true);
		return player_;
	}
}
