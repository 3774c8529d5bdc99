/*
 * Stand-in for ExoPlayer r1's MediaPresentationDescription, written for this project's build and
 * tests. It decodes and renders nothing, and holds no periods or representations.
 */
package com.google.android.exoplayer.dash.mpd;

public final class MediaPresentationDescription {

  MediaPresentationDescription() {
  }
}
