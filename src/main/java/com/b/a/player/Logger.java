/*
 * Thin wrapper over android.util.Log that drops messages below a per-instance level. That level is
 * fixed at construction: VERBOSE if Config.debug is set at that moment, otherwise WARN, which
 * suppresses debug and info.
 */
package com.b.a.player;

import android.util.Log;

public class Logger {

  public int level;
  public final String tag;
  public static int globalLevel = Log.VERBOSE;
  /**
   * Config.debug is read only here, so a logger created before debug is enabled keeps WARN.
   */
  private Logger(String tag) {
    if (Config.debug) {
      globalLevel = Log.VERBOSE;
      level = globalLevel;
    } else {
      level = Log.WARN;
    }
    this.tag = tag;
  }

  public static Logger create(String tag) {
    return new Logger(tag);
  }

  public void debug(String message) {
    if (level <= Log.DEBUG) {
      Log.d(tag, message);
    }
  }

  public void info(String message) {
    if (level <= Log.INFO) {
      Log.i(tag, message);
    }
  }

  public void error(String message) {
    if (level <= Log.ERROR) {
      Log.e(tag, message);
    }
  }
}
