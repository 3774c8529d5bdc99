/*
 * Stand-in for ExoPlayer r1's SampleSource, written for this project's build and tests. It decodes
 * and renders nothing.
 */
package com.google.android.exoplayer;

import java.io.IOException;

/**
 * Media read by one or more renderers.
 */
public interface SampleSource {

  /**
   * Called by ExoPlayer.prepare on a background thread. Throws when the media cannot be opened.
   */
  void prepare() throws IOException;
}
