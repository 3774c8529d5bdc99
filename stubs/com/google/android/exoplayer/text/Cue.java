/*
 * Stand-in for ExoPlayer r1's Cue, written for this project's build and tests. It decodes and
 * renders nothing.
 */
package com.google.android.exoplayer.text;

/**
 * One subtitle cue. The stand-in produces none.
 */
public class Cue {
}
