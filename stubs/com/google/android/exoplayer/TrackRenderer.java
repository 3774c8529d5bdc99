/*
 * Stand-in for ExoPlayer r1's TrackRenderer, written for this project's build and tests. It decodes
 * and renders nothing.
 */
package com.google.android.exoplayer;

/**
 * Renders one track of source. The player opens source in prepare.
 */
public abstract class TrackRenderer {

  final SampleSource source;

  protected TrackRenderer(SampleSource source) {
    this.source = source;
  }

  /**
   * Receives what ExoPlayer.sendMessage sends; ignored unless a subclass overrides this.
   */
  void handleMessage(int messageType, Object message) {
  }
}
