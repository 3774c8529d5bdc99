/*
 * Stand-in for ExoPlayer r1's HlsSampleSource, written for this project's build and tests. It
 * decodes and renders nothing, and loads no segments.
 */
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.SampleSource;

public final class HlsSampleSource implements SampleSource {

  public HlsSampleSource(HlsChunkSource chunkSource, DefaultLoadControl loadControl,
      int bufferSizeContribution) {
  }

  /**
   * Opens nothing: the playlist was already fetched.
   */
  @Override
  public void prepare() {
  }
}
