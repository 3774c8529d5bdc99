/*
 * Stand-in for ExoPlayer r1's ManifestFetcher, written for this project's build and tests. It
 * decodes and renders nothing; it does load and parse the manifest.
 */
package com.google.android.exoplayer.util;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.upstream.UriDataSource;
import com.google.android.exoplayer.upstream.UriLoadable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the manifest at manifestUrl through dataSource and parses it with parser.
 */
public class ManifestFetcher<T> {

  public interface ManifestCallback<T> {

    void onSingleManifest(T manifest);

    void onSingleManifestError(IOException e);
  }

  private final String manifestUrl;
  private final UriDataSource dataSource;
  private final UriLoadable.Parser<T> parser;

  public ManifestFetcher(String manifestUrl, UriDataSource dataSource, UriLoadable.Parser<T> parser) {
    this.manifestUrl = manifestUrl;
    this.dataSource = dataSource;
    this.parser = parser;
  }

  /**
   * Loads and parses the manifest on a new background thread, then calls callback exactly once on
   * callbackLooper. Any failure, including a runtime exception, arrives as an IOException.
   */
  public void singleLoad(Looper callbackLooper, final ManifestCallback<T> callback) {
    final Handler callbackHandler = new Handler(callbackLooper);
    Thread thread = new Thread("ManifestFetcher:singleLoad") {
      @Override
      public void run() {
        T manifest = null;
        IOException error = null;
        try {
          manifest = load();
        } catch (IOException e) {
          error = e;
        } catch (RuntimeException e) {
          error = new IOException(e);
        }
        final T loadedManifest = manifest;
        final IOException loadError = error;
        callbackHandler.post(new Runnable() {
          @Override
          public void run() {
            if (loadError == null) {
              callback.onSingleManifest(loadedManifest);
            } else {
              callback.onSingleManifestError(loadError);
            }
          }
        });
      }
    };
    thread.setDaemon(true);
    thread.start();
  }

  private T load() throws IOException {
    InputStream inputStream = dataSource.open(Uri.parse(manifestUrl));
    try {
      return parser.parse(manifestUrl, inputStream);
    } finally {
      inputStream.close();
    }
  }
}
