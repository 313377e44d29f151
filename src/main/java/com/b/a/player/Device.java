/*
 * Process-wide helpers: a shared instance, wall-clock milliseconds, random UUID strings, and the
 * carrier name. The carrier name is read through an Android Context, which setContext must store
 * before getNetworkOperator is called.
 */
package com.b.a.player;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class Device {
  static Device instance = new Device();
  static Context context;

  public static Device getInstance() {
    return instance;
  }

  public static long now() {
    return System.currentTimeMillis();
  };

  public static String randomUuid() {
    return UUID.randomUUID().toString();
  }

  public static void setContext(Context ctx) {
    context = ctx;
  }

  public static String getNetworkOperator() {
    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    return telephonyManager.getNetworkOperatorName();
  }

}
