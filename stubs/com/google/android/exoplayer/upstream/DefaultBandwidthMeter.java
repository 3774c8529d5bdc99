/*
 * Stand-in for ExoPlayer r1's DefaultBandwidthMeter, written for this project's build and tests. It
 * decodes and renders nothing, and measures nothing.
 */
package com.google.android.exoplayer.upstream;

import android.os.Handler;

public final class DefaultBandwidthMeter {

  /**
   * eventListener must be null: no event is reported.
   */
  public DefaultBandwidthMeter(Handler eventHandler, Object eventListener) {
  }
}
