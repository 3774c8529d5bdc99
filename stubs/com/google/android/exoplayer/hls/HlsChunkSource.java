/*
 * Stand-in for ExoPlayer r1's HlsChunkSource, written for this project's build and tests. It decodes
 * and renders nothing, and provides no chunks.
 */
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.UriDataSource;

public final class HlsChunkSource {

  public HlsChunkSource(UriDataSource dataSource, String playlistUrl, HlsPlaylist playlist,
      DefaultBandwidthMeter bandwidthMeter) {
  }
}
