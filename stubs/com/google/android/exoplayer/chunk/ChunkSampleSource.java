/*
 * Stand-in for ExoPlayer r1's ChunkSampleSource, written for this project's build and tests. It
 * decodes and renders nothing, and loads no chunks.
 */
package com.google.android.exoplayer.chunk;

import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.SampleSource;

public final class ChunkSampleSource implements SampleSource {

  public ChunkSampleSource(ChunkSource chunkSource, DefaultLoadControl loadControl,
      int bufferSizeContribution) {
  }

  /**
   * Opens nothing: the manifest of the chunk source was already fetched.
   */
  @Override
  public void prepare() {
  }
}
