/*
 * Creates four PluginBase subclasses, whose constructors set reporter indexes 0 to 3, and exposes
 * only the SyletraPlugin instance through getPlugin.
 */
package com.syletra;

import com.syletra.events.PlaybackEvents;
import com.syletra.events.SharedContentEvents;
import com.syletra.events.SyletraPlugin;
import com.syletra.events.UserDefinedEvents;

public class Syletra {
	private SyletraPlugin plugin = new SyletraPlugin();
	private UserDefinedEvents userEvents = new UserDefinedEvents();
	private PlaybackEvents playbackEvents = new PlaybackEvents();
	private SharedContentEvents sharedEvents = new SharedContentEvents();

	public SyletraPlugin getPlugin(){
		return plugin;
	}
	
}
