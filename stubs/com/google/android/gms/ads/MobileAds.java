/*
 * Stand-in for the Google Mobile Ads SDK's MobileAds (Google Play services), which no registry
 * here serves. Ads are not rebuilt: it only records that the SDK was initialised.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

  public static void initialize(Context context, String applicationCode) {
    Log.i("MobileAds", "initialized for " + applicationCode + "; this stand-in shows no ads");
  }
}
