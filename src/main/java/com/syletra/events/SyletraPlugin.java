/*
 * Maps player callbacks onto a PlayerStateMachine and posts matching events through its reporter
 * at index 0. Play requests move the machine into initial or ordinary buffering through
 * startBuffering; onPlay and onPause leave those states and post PLAY, FIRST_PLAY or PAUSE with a
 * timecode, and onStop posts STOP; the buffering monitor is stopped whenever play or pause is
 * reported. The host app must call setCallback for timing values and attach before newSession, as
 * initSessionId reads the context.
 */
package com.syletra.events;

import android.content.Context;

import com.b.a.player.BufferingMonitor;
import com.b.a.player.Device;
import com.b.a.player.Logger;
import com.b.a.player.PlayerProperties;
import com.b.a.player.PlayerState;
import com.b.a.player.PlayerStateMachine;
import com.b.a.player.ViewhourTracker;
import com.b.a.report.EventProperties;

public class SyletraPlugin extends PluginBase {
	private Logger logger = Logger.create("STLZ." + getClass().getSimpleName() + ":");
	public PlayerStateMachine playerState = new PlayerStateMachine();
	public BufferingMonitor bufferMonitor;
	public ViewhourTracker timer;
	/**
	 * Mirrors listener; newSession checks this field, while the inherited getters read listener,
	 * so setCallback sets both together.
	 */
	protected SyletraCallback callback;
	
	public interface SyletraCallback {
		public long getWallClock();
		public long getMediaTime();
		public long getBufferTime();
		public String getSourceName();
	}

	public SyletraPlugin() {
		logger.info("Syletra Plugin Created");
		playerState.transition(PlayerState.LOADING_PLAYER);
		messageMaker.setIndex(0);
		bufferMonitor = new BufferingMonitor(this);
		timer = new ViewhourTracker(this);
		logger.info("Syletra Plugin : 0.9.7 Message spec : 0.9.7");
	}

	public void setProperty(PlayerProperties p) {
		if (p == null) {
			logger.error("Property is passed as null");
			return;
		}
		super.sendJson(p.getProperties());
	}

	@Override
	public void attach(Context context) {
		super.attach(context);
	}

	public void setCallback(SyletraCallback callback) {
	    this.listener = callback;
		this.callback = callback;
	}

	public void newSession() {
		EventProperties pro = messageMaker.getEventModel();
		// A fresh content type is set even when no callback is registered, but the session id is
		// only loaded once one is.
		pro.setContentType(Device.getInstance().randomUuid());
		if (callback == null) {
			logger.error("Callback is not registerd");
			return;
		} else {
			initSessionId();
		}
	}

	public void initialize() {

		messageMaker.setBaseTime(Device.getInstance().now());
		playerState.transition(PlayerState.LOADING_PLAYER);
		logger.debug("Call method: slMessageMaker.initialize()");
	}

	public void onPlayerReady() {

		playerState.transition(PlayerState.PLAYER_READY); 
		messageMaker.postPlayerReady(Device.getInstance().now());
		logger.debug("PostLog - OnPlayerLoaded");
	}

	public void onPlayRequested() {
		// Only a ready or paused player starts buffering; requests in any other state are ignored.
		switch (playerState.getCurrentState()) {
		case PLAYER_READY:
			startBuffering();
			break;
		case PAUSED:
			startBuffering();
			break;
		default:
			break;
		}
	}
	public void onPause() {
		stopBufferMonitor();
		// Returning here keeps repeated pause reports from posting a second PAUSE event.
		if (playerState.getCurrentState() == PlayerState.PAUSED) {
			return;
		}
		
		switch (playerState.getCurrentState()) {
			// A pause during seek buffering goes through onSeek, which stops the buffering monitor
			// again.
			case SEEK_BUFFERING:
				onSeek();
			break;
			default:
		}
		// Stop ViewingTime and Buffering Monitor 
		timer.stop();
		bufferMonitor.stop();

		messageMaker.postMediaPlayerEvent(Device.getInstance().now(), EventProperties.PlayerEventType.PAUSE,
				getTimecode());
		playerState.transition(PlayerState.PAUSED);
		logger.debug("PostLog - Paused");
	}

	public void onPlay() {

		stopBufferMonitor();
		// Already playing states return early so a repeated play report posts nothing and does not
		// start the timer again.
		if (playerState.getCurrentState() == PlayerState.FIRST_PLAY
				|| playerState.getCurrentState() == PlayerState.PLAY) {
			return;
		}

		switch (playerState.getCurrentState()) {
		// Only the first play after initial buffering is reported as FIRST_PLAY; every other state
		// posts PLAY.
		case INITIAL_BUFFERING:
			playerState.transition(PlayerState.FIRST_PLAY);
			messageMaker.postMediaPlayerEvent(Device.getInstance().now(), EventProperties.PlayerEventType.FIRST_PLAY,
					getTimecode());

			break;
		case BUFFERING:
			playerState.transition(PlayerState.PLAY);
			messageMaker.postMediaPlayerEvent(Device.getInstance().now(), EventProperties.PlayerEventType.PLAY,
					getTimecode());
			break;
		case SEEK_BUFFERING:
			onSeek();
			playerState.transition(PlayerState.PLAY);
			messageMaker.postMediaPlayerEvent(Device.getInstance().now(), EventProperties.PlayerEventType.PLAY,
					getTimecode());
			break;
		default:
			playerState.transition(PlayerState.PLAY);
			messageMaker.postMediaPlayerEvent(Device.getInstance().now(), EventProperties.PlayerEventType.PLAY,
					getTimecode());
			break;
		} 

    // Sending Bitrate, Resolution and reseting Elaspse Time 
		long bitrate = getBufferTime();
		String res = getSourceName();
		long et = getMediaTime();
		messageMaker.getEventModel().setBitRate(String.valueOf(bitrate));
		messageMaker.getEventModel().setResolution(res);
		messageMaker.getEventModel().setElapsedTime(et);
		// Start Viewing Time
		timer.start();
	}

	public void onSeek() {
		stopBufferMonitor();
	}

	public void startBuffering() {
		// While the monitor is active the call does nothing, leaving the player state unchanged.
		if (bufferMonitor.active == false) {
			switch (playerState.getCurrentState()) {
			// First buffering from a ready or loading player is INITIAL_BUFFERING, which onPlay
			// later turns into FIRST_PLAY.
			case PLAYER_READY:
			case LOADING_PLAYER:
				playerState.transition(PlayerState.INITIAL_BUFFERING);
				bufferMonitor.setState(BufferingMonitor.BufferingState.StartBuffering);
				break;
			case PAUSED:
			case PLAY:
			case FIRST_PLAY:
				playerState.transition(PlayerState.BUFFERING);
				bufferMonitor.setState(BufferingMonitor.BufferingState.Buffering);
				break;
			default:
				break;
			}
		}
	}

	public void stopBufferMonitor() {
		bufferMonitor.stop();
	}

	public void onError(String errorMessage) {
		messageMaker.postError(Device.getInstance().now(),  errorMessage);
		logger.error("PostLog - Call method: slMessageMaker.onError() :" + errorMessage);
		
	}

	public void onStop() {
		//stop ViewingTime && Buffering Monitor from below methods.
		timer.stop(); 
		bufferMonitor.stop();

		messageMaker.postMediaPlayerEvent(Device.getInstance().now(), EventProperties.PlayerEventType.STOP,
				getTimecode());
		playerState.transition(PlayerState.STOP);

		logger.debug("PostLog - Stop");

	}

}
