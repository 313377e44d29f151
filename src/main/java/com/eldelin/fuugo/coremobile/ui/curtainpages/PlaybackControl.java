package com.eldelin.fuugo.coremobile.ui.curtainpages;

/**
 * Interface to query the playback state of the fragment
 */
public interface PlaybackControl {

	/**
	 * Whether playback is running.
	 */
	public abstract boolean isPlaying();

	public abstract boolean isMuted();

}
