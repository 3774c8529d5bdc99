/*
 * Stand-in for ExoPlayer r1's DefaultLoadControl, written for this project's build and tests. It
 * decodes and renders nothing, and controls no loading.
 */
package com.google.android.exoplayer;

import com.google.android.exoplayer.upstream.DefaultAllocator;

public final class DefaultLoadControl {

  public DefaultLoadControl(DefaultAllocator allocator) {
  }
}
