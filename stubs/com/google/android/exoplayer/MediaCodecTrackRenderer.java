/*
 * Stand-in for ExoPlayer r1's MediaCodecTrackRenderer, written for this project's build and tests.
 * It decodes and renders nothing: no MediaCodec is created.
 */
package com.google.android.exoplayer;

public abstract class MediaCodecTrackRenderer extends TrackRenderer {

  MediaCodecTrackRenderer(SampleSource source) {
    super(source);
  }

  /**
   * Never thrown by this stand-in.
   */
  public static class DecoderInitializationException extends Exception {
  }
}
