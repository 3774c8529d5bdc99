/*
 * Stand-in for ExoPlayer r1's DashChunkSource, written for this project's build and tests. It
 * decodes and renders nothing, and provides no chunks.
 */
package com.google.android.exoplayer.dash;

import com.google.android.exoplayer.chunk.ChunkSource;
import com.google.android.exoplayer.chunk.FormatEvaluator;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;
import com.google.android.exoplayer.upstream.UriDataSource;
import com.google.android.exoplayer.util.ManifestFetcher;

public final class DashChunkSource implements ChunkSource {

  public DashChunkSource(ManifestFetcher<MediaPresentationDescription> manifestFetcher,
      DefaultDashTrackSelector trackSelector, UriDataSource dataSource,
      FormatEvaluator adaptiveFormatEvaluator, long liveEdgeLatencyMs) {
  }
}
