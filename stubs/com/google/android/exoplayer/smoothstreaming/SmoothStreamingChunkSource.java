/*
 * Stand-in for ExoPlayer r1's SmoothStreamingChunkSource, written for this project's build and
 * tests. It decodes and renders nothing, and provides no chunks.
 */
package com.google.android.exoplayer.smoothstreaming;

import com.google.android.exoplayer.chunk.ChunkSource;
import com.google.android.exoplayer.chunk.FormatEvaluator;
import com.google.android.exoplayer.upstream.UriDataSource;
import com.google.android.exoplayer.util.ManifestFetcher;

public final class SmoothStreamingChunkSource implements ChunkSource {

  public SmoothStreamingChunkSource(ManifestFetcher<SmoothStreamingManifest> manifestFetcher,
      DefaultSmoothStreamingTrackSelector trackSelector, UriDataSource dataSource,
      FormatEvaluator adaptiveFormatEvaluator, long liveEdgeLatencyMs) {
  }
}
