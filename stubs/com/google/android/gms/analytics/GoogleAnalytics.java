/*
 * Stand-in for Google Analytics' GoogleAnalytics (Google Play services), which no registry here
 * serves. It makes trackers that send nothing anywhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

  private static GoogleAnalytics instance;

  private GoogleAnalytics() { }

  public static synchronized GoogleAnalytics getInstance(Context context) {
    if (instance == null) { instance = new GoogleAnalytics(); }
    return instance;
  }

  /** @param configResId the tracker's configuration; this stand-in reads none */
  public Tracker newTracker(int configResId) {
    return new Tracker();
  }
}
