/*
 * One static switch, off until setEnabled(true), gates messages to Android's info log.
 */
package com.galnelix.logger;

import android.util.Log;

/**
 * The SDK's log; it prints only while logging is on.
 */
public class AdsATALog {
  private static boolean enabled = false;

  public static void setEnabled(boolean enabled) {
    AdsATALog.enabled = enabled;
  }

  public static void i(String message) {
    if (enabled) {
      Log.i("AdsATALog", message);
    }
  }
}
