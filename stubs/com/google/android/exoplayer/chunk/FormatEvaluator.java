/*
 * Stand-in for ExoPlayer r1's FormatEvaluator, written for this project's build and tests. It
 * decodes and renders nothing, and evaluates no format.
 */
package com.google.android.exoplayer.chunk;

import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;

public interface FormatEvaluator {

  final class AdaptiveEvaluator implements FormatEvaluator {

    public AdaptiveEvaluator(DefaultBandwidthMeter bandwidthMeter) {
    }
  }
}
