/*
 * Stand-in for ExoPlayer r1's ExoPlaybackException, written for this project's build and tests. It
 * decodes and renders nothing.
 */
package com.google.android.exoplayer;

/**
 * Reported through ExoPlayer.Listener.onPlayerError. The message is the cause's toString().
 */
public final class ExoPlaybackException extends Exception {

  public ExoPlaybackException(Throwable cause) {
    super(cause);
  }
}
