/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest (Google Play services), which no registry
 * here serves. It keeps the test devices that the builder is given; nothing is requested.
 */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public final class AdRequest {

  public static final String DEVICE_ID_EMULATOR = "emulator";

  private final List<String> testDevices;

  private AdRequest(List<String> testDevices) {
    this.testDevices = testDevices;
  }

  @Override
  public String toString() {
    return "AdRequest" + testDevices;
  }

  public static final class Builder {

    private final List<String> testDevices = new ArrayList<>();

    public Builder addTestDevice(String deviceId) {
      testDevices.add(deviceId);
      return this;
    }

    public AdRequest build() {
      return new AdRequest(new ArrayList<>(testDevices));
    }
  }
}
