/*
 * Stand-in for ExoPlayer r1's TextTrackRenderer, written for this project's build and tests. It
 * decodes and renders nothing, and produces no cues.
 */
package com.google.android.exoplayer.text;

import android.os.Looper;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;

public final class TextTrackRenderer extends TrackRenderer {

  public TextTrackRenderer(SampleSource source, TextRenderer textRenderer, Looper textRendererLooper) {
    super(source);
  }
}
