/*
 * Stand-in for ExoPlayer r1's TextRenderer, written for this project's build and tests. It decodes
 * and renders nothing.
 */
package com.google.android.exoplayer.text;

import java.util.List;

/**
 * Receives the cues of a TextTrackRenderer. Never called by this stand-in.
 */
public interface TextRenderer {

  void onCues(List<Cue> cues);
}
