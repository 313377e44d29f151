package com.b.a.player;

import android.util.Log;

public class Config {

  // set to true to enable verbose debug logging
  public static boolean debug = false;
  public static boolean enabled = true;
  /**
   * Boxed Double, so compare it with equals or unbox it rather than using ==.
   */
  public final static Double limit = 10000.0;

  /**
   * globalLevel is set to VERBOSE whatever isDebug is; existing Logger instances keep their own
   * level.
   */
  public static void setDebug(boolean isDebug) {
    debug = isDebug;
    Logger.globalLevel = Log.VERBOSE;
  }

}
