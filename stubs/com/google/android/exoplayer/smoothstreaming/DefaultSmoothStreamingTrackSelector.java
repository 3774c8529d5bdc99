/*
 * Stand-in for ExoPlayer r1's DefaultSmoothStreamingTrackSelector, written for this project's build
 * and tests. It decodes and renders nothing, and selects no track.
 */
package com.google.android.exoplayer.smoothstreaming;

import android.content.Context;

public final class DefaultSmoothStreamingTrackSelector {

  private DefaultSmoothStreamingTrackSelector() {
  }

  public static DefaultSmoothStreamingTrackSelector newVideoInstance(Context context,
      boolean filterVideoRepresentations, boolean filterProtectedHdContent) {
    return new DefaultSmoothStreamingTrackSelector();
  }

  public static DefaultSmoothStreamingTrackSelector newAudioInstance() {
    return new DefaultSmoothStreamingTrackSelector();
  }

  public static DefaultSmoothStreamingTrackSelector newTextInstance() {
    return new DefaultSmoothStreamingTrackSelector();
  }
}
