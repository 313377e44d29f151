package com.eldelin.fuugo.coremobile.ui;

import java.util.Iterator;
import java.util.Vector;

import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.ContentItem.ContentType;
import com.eldelin.fuugo.player.PlayerType;
import com.eldelin.fuugo.player.api.PlayerConfig;
import com.eldelin.fuugo.player.api.LocalPlayerFragment;

public class PlayerRegistry {
	private static Vector<PlayerConfig> players = new Vector<PlayerConfig>();

	static {
		// The local player answers to player id 0 (getKind()).
		players.add(new LocalPlayerFragment.Factory());
	}
	
	/**
	 * Returns null when no matching player is registered. Movies get a copy set to fullscreen only
	 * and not playable (Back then leaves the player), so the registered config itself is never
	 * altered.
	 */
	public static PlayerConfig getPlayer(ContentItem item) {
		PlayerConfig player = findRegisteredPlayer(item);
		if (player != null && item.getType() == ContentType.MOVIE) {
			player = preparePlayer(player);
		}
		return player;
	}
	
	/**
	 * When several players share an id, the first one in registration order wins.
	 */
	private static PlayerConfig findRegisteredPlayer(ContentItem item) {
		// YouTube items use the player with id 1, all others the one with id 0
		if (item.getPlayability() == PlayerType.YOUTUBE) {
			for (PlayerConfig p : players) {
				if (p.getKind() == 1) {
					return p;
				}
			}
			return null;
		}
		PlayerConfig p = null;
		for (PlayerConfig p0 : players) {
			if (p0.getKind() == 0) {
				p = p0;
				break;
			}
		}
		return p;
	}
	
	private static PlayerConfig preparePlayer(PlayerConfig player) {
		// Changes go to a copy so later callers still see the registered settings.
		PlayerConfig player_ = player.reset();
		player_.setPlayable(false);
		player_.setFullScreenOnly(true);
		return player_;
	}
}
