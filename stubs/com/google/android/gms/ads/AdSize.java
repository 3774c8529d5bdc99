/*
 * Stand-in for the Google Mobile Ads SDK's AdSize (Google Play services), which no registry here
 * serves. Only the size that the library asks for.
 */
package com.google.android.gms.ads;

public final class AdSize {

  public static final AdSize SMART_BANNER = new AdSize();

  private AdSize() { }
}
