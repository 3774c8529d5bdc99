/*
 * Stand-in for ExoPlayer r1's AudioCapabilities, written for this project's build and tests. It
 * decodes and renders nothing, and queries no device capability.
 */
package com.google.android.exoplayer.audio;

import android.content.Context;

public final class AudioCapabilities {

  private AudioCapabilities() {
  }

  public static AudioCapabilities getCapabilities(Context context) {
    return new AudioCapabilities();
  }
}
