/*
 * Stand-in for ExoPlayer r1's ExoPlayer, written for this project's build and tests. It decodes and
 * renders nothing: prepare only checks that the renderers' sources can be opened.
 */
package com.google.android.exoplayer;

/**
 * Player driven by TrackRenderers. Listeners are called on the Looper of the thread that called
 * Factory.newInstance (the main Looper if that thread has none).
 */
public interface ExoPlayer {

  int STATE_IDLE = 1;
  int STATE_PREPARING = 2;
  int STATE_BUFFERING = 3;
  int STATE_READY = 4;
  int STATE_ENDED = 5;

  /**
   * Returned by getDuration when the duration is not known, which is always the case here.
   */
  long UNKNOWN_TIME = -1;

  final class Factory {

    private Factory() {
    }

    /**
     * rendererCount is not checked: any number of renderers can be passed to prepare.
     */
    public static ExoPlayer newInstance(int rendererCount) {
      return new ExoPlayerImpl();
    }
  }

  interface Listener {

    void onPlayerStateChanged(boolean playWhenReady, int playbackState);

    /**
     * Never called by this stand-in.
     */
    void onPlayWhenReadyCommitted();

    void onPlayerError(ExoPlaybackException error);
  }

  void addListener(Listener listener);

  /**
   * Moves to STATE_PREPARING, then opens the source of every renderer on a background thread.
   * Afterwards, through the player's Handler, the listeners get STATE_READY, or onPlayerError
   * followed by STATE_IDLE when a source cannot be opened. A later prepare, stop or release drops
   * the result of an earlier prepare.
   */
  void prepare(TrackRenderer... renderers);

  /**
   * Hands the message to target at once, on the calling thread.
   */
  void sendMessage(TrackRenderer target, int messageType, Object message);

  /**
   * When the value changes, the listeners are told at once with the current state.
   */
  void setPlayWhenReady(boolean playWhenReady);

  boolean getPlayWhenReady();

  /**
   * Only stores the position, which getCurrentPosition returns.
   */
  void seekTo(long positionMs);

  /**
   * Moves to STATE_IDLE.
   */
  void stop();

  /**
   * Drops the listeners and any pending prepare result.
   */
  void release();

  long getDuration();

  long getCurrentPosition();

  /**
   * Always 0, as the duration is unknown.
   */
  int getBufferedPercentage();
}
