/*
 * Accumulates viewing time and reports it. A background thread calls accumulate every 60000 ms
 * while active. Each call posts the time since lastTime as a viewhours event and adds it to
 * totalViewTime. An effective-view event is posted once each time the total passes 5000, 10000,
 * 30000 or 60000 ms. start and stop toggle active. stop posts a last slice and ends the thread.
 * start creates a new thread when none is running. totalViewTime and lastTime are static, so every
 * tracker shares them.
 */
package com.b.a.player;

import com.b.a.report.EventReporter;
import com.syletra.events.SyletraPlugin;

public class ViewhourTracker {
  // 60 seconds
  private final long interval = 60 * 1000;
  private static long totalViewTime;
  private static long lastTime;
  private boolean running;
  private Thread thread;
  private Runnable task;
  private SyletraPlugin context;
  private EventReporter reporter;
  private boolean reached5s;
  private boolean reached10s;
  private boolean reached30s;
  private boolean reached60s;
  private Logger log = Logger.create("STLZ." + this.getClass().getSimpleName() + ":");

  private boolean active;

  public ViewhourTracker(SyletraPlugin context) {

    running = false;
    active = false;
    running = false;
    this.reporter = context.messageMaker;
    this.context = context;

    lastTime = Device.getInstance().now();

    this.task = new Runnable() {
      public void run() {
        // The identity check makes a thread left over from an earlier start exit once thread
        // points to a newer one.
        while (running && Thread.currentThread() == thread) {
          try {
            Thread.sleep(interval);
            if (active)
              accumulate();
          } catch (InterruptedException e) {
            // The interrupt sent by stop arrives here. The loop then sees running cleared and
            // exits.
            log.error("Viewhour handler thread exception : " + e.getMessage());
          }
        }
      }
    };
    this.thread = new Thread(task);


    // Zeroes the total and the milestone flags so each threshold can be reported again.
    reset();

    active = false;
    running = true;
    thread.start();
  }

  public void reset() {
    totalViewTime = 0;
    reached5s = false;
    reached10s = false;
    reached30s = false;
    reached60s = false;
  }

  private void updateLastTime() {
    lastTime = Device.getInstance().now();
  }

  public synchronized void accumulate() {
    long now = Device.getInstance().now();
    long elapsed = now - lastTime;

    String timecode = this.context.getTimecode();

    this.reporter.postViewhours(now, timecode, elapsed);

    totalViewTime += elapsed;

    // Thresholds are strict. With 60000 ms ticks, the first tick's total of 60000 passes 5s, 10s
    // and 30s but not 60s. The second tick, at 120000, reports 60s.
    if (!this.reached5s && totalViewTime > 5000) {
      this.reached5s = true;
      this.reporter.postEffectiveView(now, timecode, 5000);
    }
    if (!this.reached10s && totalViewTime > 10000) {
      this.reached10s = true;
      this.reporter.postEffectiveView(now, timecode, 10000);
    }
    if (!this.reached30s && totalViewTime > 30000) {
      this.reached30s = true;
      this.reporter.postEffectiveView(now, timecode, 30000);
    }
    if (!this.reached60s && totalViewTime > 60000) {
      this.reached60s = true;
      this.reporter.postEffectiveView(now, timecode, 60000);
    }
    lastTime = now;
    log.info("Viewhour task is running : Total viewhour =  " + String.valueOf(totalViewTime)
        + " elapsed time = " + String.valueOf(elapsed));
  }

  /**
   * Restarts the slice at now so that time spent inactive is not counted.
   */
  public void start() {
    this.updateLastTime();
    this.active = true;
    if (!running) {
      running = true;
      thread = new Thread(task);
      thread.start();
    }
  }

  /**
   * Posts a final slice only if active, then stops and interrupts the thread. Calling it twice
   * posts nothing more.
   */
  public void stop() {
    if (active) {
      this.active = false;
      accumulate();
    }
    this.active = false;
    running = false;
    thread.interrupt();
  }
}
