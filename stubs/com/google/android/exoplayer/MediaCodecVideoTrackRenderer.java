/*
 * Stand-in for ExoPlayer r1's MediaCodecVideoTrackRenderer, written for this project's build and
 * tests. It decodes and renders nothing: the surface is only kept, and no event is reported.
 */
package com.google.android.exoplayer;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Handler;
import android.view.Surface;

public class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {

  /**
   * The message is the Surface to draw on.
   */
  public static final int MSG_SET_SURFACE = 1;

  public interface EventListener {

    void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e);

    void onCryptoError(MediaCodec.CryptoException e);

    void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs);

    void onDroppedFrames(int count, long elapsedMs);

    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

    void onDrawnToSurface(Surface surface);
  }

  private Surface surface;

  /**
   * Only source is used. drmSessionManager must be null: protected content is not supported.
   */
  public MediaCodecVideoTrackRenderer(Context context, SampleSource source,
      MediaCodecSelector mediaCodecSelector, int videoScalingMode, long allowedJoiningTimeMs,
      Object drmSessionManager, boolean playClearSamplesWithoutKeys, Handler eventHandler,
      EventListener eventListener, int maxDroppedFrameCountToNotify) {
    super(source);
  }

  @Override
  void handleMessage(int messageType, Object message) {
    if (messageType == MSG_SET_SURFACE) {
      surface = (Surface) message;
    }
  }
}
