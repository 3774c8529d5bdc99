/*
 * Stand-in for ExoPlayer r1's ExoPlayerImpl, written for this project's build and tests. It decodes
 * and renders nothing: prepare only opens and closes the renderers' sources.
 */
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * State is read and written only on the Looper the player was created on; the background thread of
 * prepare posts its result there.
 */
final class ExoPlayerImpl implements ExoPlayer {

  private final Handler handler;
  private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();
  private boolean playWhenReady;
  private int playbackState = STATE_IDLE;
  private long positionMs;
  /**
   * Counts prepare, stop and release calls, so the result of a superseded prepare is dropped.
   */
  private int generation;

  ExoPlayerImpl() {
    Looper looper = Looper.myLooper();
    handler = new Handler(looper != null ? looper : Looper.getMainLooper());
  }

  @Override
  public void addListener(Listener listener) {
    listeners.add(listener);
  }

  @Override
  public void prepare(TrackRenderer... renderers) {
    final int preparedGeneration = ++generation;
    // Renderers may share a source; each one is opened once.
    final Set<SampleSource> sources = new LinkedHashSet<SampleSource>();
    for (TrackRenderer renderer : renderers) {
      if (renderer != null && renderer.source != null) {
        sources.add(renderer.source);
      }
    }
    setState(STATE_PREPARING);
    Thread thread = new Thread("ExoPlayerImpl:prepare") {
      @Override
      public void run() {
        Exception failure = null;
        for (SampleSource source : sources) {
          try {
            source.prepare();
          } catch (Exception e) {
            failure = e;
            break;
          }
        }
        final Exception error = failure;
        handler.post(new Runnable() {
          @Override
          public void run() {
            if (preparedGeneration != generation) {
              return;
            }
            if (error == null) {
              setState(STATE_READY);
            } else {
              ExoPlaybackException exception = new ExoPlaybackException(error);
              for (Listener listener : listeners) {
                listener.onPlayerError(exception);
              }
              setState(STATE_IDLE);
            }
          }
        });
      }
    };
    thread.setDaemon(true);
    thread.start();
  }

  @Override
  public void sendMessage(TrackRenderer target, int messageType, Object message) {
    target.handleMessage(messageType, message);
  }

  @Override
  public void setPlayWhenReady(boolean playWhenReady) {
    if (this.playWhenReady != playWhenReady) {
      this.playWhenReady = playWhenReady;
      notifyListeners();
    }
  }

  @Override
  public boolean getPlayWhenReady() {
    return playWhenReady;
  }

  @Override
  public void seekTo(long positionMs) {
    this.positionMs = positionMs;
  }

  @Override
  public void stop() {
    generation++;
    setState(STATE_IDLE);
  }

  @Override
  public void release() {
    generation++;
    handler.removeCallbacksAndMessages(null);
    listeners.clear();
    playbackState = STATE_IDLE;
  }

  @Override
  public long getDuration() {
    return UNKNOWN_TIME;
  }

  @Override
  public long getCurrentPosition() {
    return positionMs;
  }

  @Override
  public int getBufferedPercentage() {
    return 0;
  }

  private void setState(int state) {
    if (playbackState != state) {
      playbackState = state;
      notifyListeners();
    }
  }

  private void notifyListeners() {
    for (Listener listener : listeners) {
      listener.onPlayerStateChanged(playWhenReady, playbackState);
    }
  }
}
