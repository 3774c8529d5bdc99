/*
 * Stand-in for ExoPlayer r1's DefaultUriDataSource, written for this project's build and tests. It
 * decodes and renders nothing; it does open files, assets and http(s) URLs.
 */
package com.google.android.exoplayer.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens file:// (or scheme-less) paths, asset:///path from the context's assets, and http(s) URLs.
 */
public final class DefaultUriDataSource implements UriDataSource {

  private final Context context;
  private final DefaultHttpDataSource httpDataSource;

  public DefaultUriDataSource(Context context, String userAgent) {
    this(context, null, userAgent);
  }

  /**
   * bandwidthMeter is not told about transfers.
   */
  public DefaultUriDataSource(Context context, DefaultBandwidthMeter bandwidthMeter, String userAgent) {
    this.context = context;
    this.httpDataSource = new DefaultHttpDataSource(userAgent, null);
  }

  @Override
  public InputStream open(Uri uri) throws IOException {
    String scheme = uri.getScheme();
    if (scheme == null || "file".equals(scheme)) {
      return new FileInputStream(uri.getPath());
    }
    if ("asset".equals(scheme)) {
      String path = uri.getPath();
      return context.getAssets().open(path.startsWith("/") ? path.substring(1) : path);
    }
    if ("http".equals(scheme) || "https".equals(scheme)) {
      return httpDataSource.open(uri);
    }
    throw new IOException("Unsupported scheme: " + uri);
  }
}
