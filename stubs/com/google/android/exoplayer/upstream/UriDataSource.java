/*
 * Stand-in for ExoPlayer r1's UriDataSource, written for this project's build and tests. It decodes
 * and renders nothing.
 */
package com.google.android.exoplayer.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the data at a Uri.
 */
public interface UriDataSource {

  /**
   * The caller closes the stream. Throws when the data cannot be opened.
   */
  InputStream open(Uri uri) throws IOException;
}
