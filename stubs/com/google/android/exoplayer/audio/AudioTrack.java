/*
 * Stand-in for ExoPlayer r1's AudioTrack, written for this project's build and tests. It decodes and
 * renders nothing; only its exception types are kept.
 */
package com.google.android.exoplayer.audio;

public final class AudioTrack {

  private AudioTrack() {
  }

  /**
   * Never thrown by this stand-in.
   */
  public static final class InitializationException extends Exception {
  }

  /**
   * Never thrown by this stand-in.
   */
  public static final class WriteException extends Exception {
  }
}
