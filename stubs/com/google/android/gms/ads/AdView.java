/*
 * Stand-in for the Google Mobile Ads SDK's AdView (Google Play services), which no registry here
 * serves. Ads are not rebuilt: it is an empty view that loads and shows no ad, and it logs each
 * call it is given under the tag "AdView".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View {

  private static final String TAG = "AdView";

  public AdView(Context context) {
    super(context);
  }

  public void setAdSize(AdSize adSize) { }

  public void setAdUnitId(String adUnitId) {
    Log.i(TAG, "ad unit " + adUnitId);
  }

  public void loadAd(AdRequest adRequest) {
    Log.i(TAG, "loadAd " + adRequest + ": no ad in this stand-in");
  }

  public void pause() {
    Log.i(TAG, "pause");
  }

  public void resume() {
    Log.i(TAG, "resume");
  }

  public void destroy() {
    Log.i(TAG, "destroy");
  }
}
