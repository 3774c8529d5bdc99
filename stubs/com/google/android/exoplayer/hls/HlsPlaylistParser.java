/*
 * Stand-in for ExoPlayer r1's HlsPlaylistParser, written for this project's build and tests. It
 * decodes and renders nothing; it checks only the #EXTM3U header.
 */
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.upstream.UriLoadable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class HlsPlaylistParser implements UriLoadable.Parser<HlsPlaylist> {

  /**
   * Throws an IOException when the first line is not #EXTM3U.
   */
  @Override
  public HlsPlaylist parse(String connectionUrl, InputStream inputStream) throws IOException {
    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
    String firstLine = reader.readLine();
    // A byte order mark may precede the tag.
    if (firstLine == null || !firstLine.replace("\uFEFF", "").trim().startsWith("#EXTM3U")) {
      throw new IOException("Not an HLS playlist: " + connectionUrl);
    }
    return new HlsPlaylist();
  }
}
