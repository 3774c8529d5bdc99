/*
 * Stand-in for ExoPlayer r1's DefaultDashTrackSelector, written for this project's build and tests.
 * It decodes and renders nothing, and selects no track.
 */
package com.google.android.exoplayer.dash;

import android.content.Context;

public final class DefaultDashTrackSelector {

  private DefaultDashTrackSelector() {
  }

  public static DefaultDashTrackSelector newVideoInstance(Context context,
      boolean filterVideoRepresentations, boolean filterProtectedHdContent) {
    return new DefaultDashTrackSelector();
  }

  public static DefaultDashTrackSelector newAudioInstance() {
    return new DefaultDashTrackSelector();
  }

  public static DefaultDashTrackSelector newTextInstance() {
    return new DefaultDashTrackSelector();
  }
}
