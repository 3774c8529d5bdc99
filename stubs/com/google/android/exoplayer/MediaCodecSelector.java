/*
 * Stand-in for ExoPlayer r1's MediaCodecSelector, written for this project's build and tests. It
 * decodes and renders nothing, so it selects no codec.
 */
package com.google.android.exoplayer;

public final class MediaCodecSelector {

  public static final MediaCodecSelector DEFAULT = new MediaCodecSelector();

  private MediaCodecSelector() {
  }
}
