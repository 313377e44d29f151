/*
 * Measures how long the player spends in each buffering phase and reports it through the plugin's
 * EventReporter. A background thread wakes every 5000 ms and, while active is set, calls
 * recordElapsed. recordElapsed posts the time since lastCheck under the current state and then
 * moves lastCheck forward. setState posts a start event, and when the phase changes it first ends
 * the old one through stop, which posts the end event and a final slice. The totals and state are
 * static, so constructing a monitor resets them and, through current, retires the previous
 * monitor's thread.
 */
package com.b.a.player;

import com.b.a.report.EventProperties;
import com.b.a.report.EventReporter;
import com.syletra.events.SyletraPlugin;

public class BufferingMonitor {

  // 5 seconds
  private final long interval = 5000;
  /**
   * Running sum of Buffering slices in ms. It is static, so every monitor shares it and each
   * constructor zeroes it. recordElapsed compares it against the long-buffering cutoff.
   */
  private static long bufferingTotal;
  private static long seekBufferingTotal;
  private static long initialBufferingTotal;
  /**
   * Start of the slice not yet reported. recordElapsed and resetTime both move it forward.
   */
  private long lastCheck = Device.getInstance().now();
  private boolean running;
  private Thread thread;
  private SyletraPlugin context;
  private EventReporter reporter;
  private static BufferingState state;
  /**
   * The most recently created monitor; the poll thread of an older one ends once it is replaced.
   */
  private static volatile BufferingMonitor current;
  private Logger log = Logger.create("STLZ." + this.getClass().getSimpleName() + ":");

  public BufferingMonitor(SyletraPlugin context) {

    // These fields are static and shared, so a new monitor starts every total from zero and drops
    // any state left by an earlier monitor.
    bufferingTotal = 0;
    seekBufferingTotal = 0;
    initialBufferingTotal = 0;
    state = BufferingState.None;
    // Makes this the monitor whose thread keeps polling. An older thread notices the change at its
    // next loop check, after its current sleep finishes.
    current = this;
    this.context = context;
    this.reporter = context.messageMaker;
    this.thread = new Thread(new Runnable() {
      public void run() {
        // The loop stops when running is cleared by an interrupt, or when a newer monitor has
        // replaced current.
        while (running && current == BufferingMonitor.this) {
          try {
            Thread.sleep(interval);
            if (active)
              recordElapsed();
          } catch (InterruptedException e) {
            log.error("Buffering handler thread exception : " + e.getMessage());
            // An interrupt during sleep ends this loop for good, and nothing here starts the
            // thread again.
            running = false;
          }
        }
      }
    });

    running = true;
    active = false;
    thread.start();
  }

  private void resetTime() {
    lastCheck = Device.getInstance().now();
  }

  /**
   * Synchronized, so a poll-thread call and a call from stop run one after the other. The second
   * call sees lastCheck already moved and reports only the time that remains.
   */
  private synchronized void recordElapsed() {
    long now = Device.getInstance().now();
    // Example: lastCheck 10000 and now 15000 give an elapsed of 5000.
    int elapsed = Long.valueOf(now - lastCheck).intValue();
    switch (state) {
      case StartBuffering:
        initialBufferingTotal += elapsed;
        this.reporter.postInitialBuffering(now, elapsed);
        break;
      case Buffering:
        bufferingTotal += elapsed;
        // if this is a longbuffering, that is more than 7 min
        if (bufferingTotal < 7 * 60 * 1000) {
          this.reporter.postBuffering(now, this.context.getTimecode(), elapsed);
        } else {
          this.reporter.postLongBuffering(now, this.context.getTimecode(), elapsed);
        }
        break;
      case SeekBuffering:
        seekBufferingTotal += elapsed;
        this.reporter.postSeekBuffering(now, this.context.getTimecode(), elapsed);
        break;
      default:
        break;
    }
    lastCheck = now;
  }

  public enum BufferingState {
    None, StartBuffering, Buffering
    , SeekBuffering
  };

  /**
   * Inactive: sets the state and posts its start event. Active with a different state: stop ends
   * the old phase before the new start event. Active with the same state: posts nothing and only
   * restarts the slice at now.
   */
  public void setState(BufferingState newState) {
    if (!active) {
      state = newState;
      reportStart(newState);
    } else if (newState != state) {
      // This must run before state is overwritten below, so the end event and the last slice are
      // reported under the old phase.
      stop();
      reportStart(newState);
    }

    resetTime();
    state = newState;
    this.active = true;
  };

  /**
   * Posts the end event and the final slice only when active, so a second call does nothing.
   */
  public void stop() {
    if (this.active) {
      this.active = false;
      reportEnd(state);
      recordElapsed();
    }
    this.active = false;
  }

  /**
   * Maps a phase to its start event type. None posts nothing.
   */
  private void reportStart(BufferingState state) {
    switch (state) {
      case StartBuffering:
        this.reporter.postMediaPlayerEvent(Device.getInstance().now(),
            EventProperties.PlayerEventType.INITIAL_BUFFERING_START, context.getTimecode());
        break;
      case Buffering:
        this.reporter.postMediaPlayerEvent(Device.getInstance().now(),
            EventProperties.PlayerEventType.BUFFERING_START, context.getTimecode());
        break;
      case SeekBuffering:
        this.reporter.postMediaPlayerEvent(Device.getInstance().now(),
            EventProperties.PlayerEventType.SEEK_BUFFERING_START, context.getTimecode());
        break;
      default:
        break;
    }
  }

  private void reportEnd(BufferingState state) {
    switch (state) {
      case StartBuffering:
        this.reporter.postMediaPlayerEvent(Device.getInstance().now(),
            EventProperties.PlayerEventType.INITIAL_BUFFERING_END, context.getTimecode());
        break;
      case Buffering:
        this.reporter.postMediaPlayerEvent(Device.getInstance().now(),
            EventProperties.PlayerEventType.BUFFERING_END, context.getTimecode());
        break;
      case SeekBuffering:
        this.reporter.postMediaPlayerEvent(Device.getInstance().now(),
            EventProperties.PlayerEventType.SEEK_BUFFERING_END, context.getTimecode());
        break;
      default:
        break;
    }
  }

  /**
   * The poll thread reads this flag and skips recording while it is false. setState and stop
   * change it.
   */
  public boolean active;
}
