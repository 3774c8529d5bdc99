/*
 * Stand-in for ExoPlayer r1's SubtitleLayout, written for this project's build and tests. It decodes
 * and renders nothing: the cues are kept but not drawn.
 */
package com.google.android.exoplayer.text;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public final class SubtitleLayout extends View {

  private List<Cue> cues;

  public SubtitleLayout(Context context) {
    super(context);
  }

  public SubtitleLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setCues(List<Cue> cues) {
    this.cues = cues;
    invalidate();
  }
}
