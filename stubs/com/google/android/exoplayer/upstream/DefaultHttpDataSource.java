/*
 * Stand-in for ExoPlayer r1's DefaultHttpDataSource, written for this project's build and tests. It
 * decodes and renders nothing; it does open http(s) connections.
 */
package com.google.android.exoplayer.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public final class DefaultHttpDataSource implements UriDataSource {

  private static final int TIMEOUT_MILLIS = 8000;

  private final String userAgent;

  /**
   * contentTypePredicate must be null: any content type is accepted.
   */
  public DefaultHttpDataSource(String userAgent, Object contentTypePredicate) {
    this.userAgent = userAgent;
  }

  /**
   * Sends a GET with the User-Agent header. Throws an IOException for a URL that is not http(s)
   * and for a response code outside 2xx.
   */
  @Override
  public InputStream open(Uri uri) throws IOException {
    URLConnection urlConnection = new URL(uri.toString()).openConnection();
    if (!(urlConnection instanceof HttpURLConnection)) {
      throw new IOException("Not an http(s) URL: " + uri);
    }
    HttpURLConnection connection = (HttpURLConnection) urlConnection;
    connection.setConnectTimeout(TIMEOUT_MILLIS);
    connection.setReadTimeout(TIMEOUT_MILLIS);
    connection.setRequestProperty("User-Agent", userAgent);
    int responseCode = connection.getResponseCode();
    if (responseCode < 200 || responseCode > 299) {
      connection.disconnect();
      throw new IOException("Response code " + responseCode + " for " + uri);
    }
    return connection.getInputStream();
  }
}
