/*
 * Stand-in for ExoPlayer r1's SmoothStreamingManifest, written for this project's build and tests.
 * It decodes and renders nothing; it only tells whether the media is protected.
 */
package com.google.android.exoplayer.smoothstreaming;

public final class SmoothStreamingManifest {

  /**
   * Non-null when the manifest has a Protection element.
   */
  public final ProtectionElement protectionElement;

  SmoothStreamingManifest(ProtectionElement protectionElement) {
    this.protectionElement = protectionElement;
  }

  public static final class ProtectionElement {

    ProtectionElement() {
    }
  }
}
