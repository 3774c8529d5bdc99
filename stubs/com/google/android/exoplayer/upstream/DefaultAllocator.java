/*
 * Stand-in for ExoPlayer r1's DefaultAllocator, written for this project's build and tests. It
 * decodes and renders nothing, and allocates no memory.
 */
package com.google.android.exoplayer.upstream;

public final class DefaultAllocator {

  public DefaultAllocator(int individualAllocationSize) {
  }
}
