/*
 * Stand-in for ExoPlayer r1's ExtractorSampleSource, written for this project's build and tests. It
 * decodes and renders nothing: prepare only opens and closes the media.
 */
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.UriDataSource;

import java.io.IOException;

public final class ExtractorSampleSource implements SampleSource {

  private final Uri uri;
  private final UriDataSource dataSource;

  public ExtractorSampleSource(Uri uri, UriDataSource dataSource, DefaultAllocator allocator,
      int requestedBufferSize) {
    this.uri = uri;
    this.dataSource = dataSource;
  }

  /**
   * Throws when dataSource cannot open uri.
   */
  @Override
  public void prepare() throws IOException {
    dataSource.open(uri).close();
  }
}
