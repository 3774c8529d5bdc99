/*
 * Stand-in for ExoPlayer r1's HlsPlaylist, written for this project's build and tests. It decodes
 * and renders nothing, and holds no playlist entries.
 */
package com.google.android.exoplayer.hls;

public final class HlsPlaylist {

  HlsPlaylist() {
  }
}
