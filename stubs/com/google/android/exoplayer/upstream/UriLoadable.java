/*
 * Stand-in for ExoPlayer r1's UriLoadable, written for this project's build and tests. It decodes
 * and renders nothing; only its Parser type is kept.
 */
package com.google.android.exoplayer.upstream;

import java.io.IOException;
import java.io.InputStream;

public final class UriLoadable {

  private UriLoadable() {
  }

  /**
   * Turns loaded data into an object, for example a manifest.
   */
  public interface Parser<T> {

    /**
     * Throws an IOException when the data is not of the expected kind.
     */
    T parse(String connectionUrl, InputStream inputStream) throws IOException;
  }
}
