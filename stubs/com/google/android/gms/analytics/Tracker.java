/*
 * Stand-in for Google Analytics' Tracker (Google Play services), which no registry here serves.
 * send writes the hit, with the tracker's screen name, to the log under the tag "Tracker", and
 * sends nothing anywhere.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {

  private String screenName;

  Tracker() { }

  public void setScreenName(String screenName) {
    this.screenName = screenName;
  }

  public void send(Map<String, String> params) {
    Map<String, String> hit = new TreeMap<>(params);
    if (screenName != null) { hit.put("&cd", screenName); }
    Log.i("Tracker", "hit " + hit);
  }
}
