/*
 * Holds what every playback control UI shares: the view it drives, the player it commands through
 * AMPControllable, an optional listener and the current state code. Subclasses supply the user
 * actions (play, pause, seekTo) and the handlers for player events (readyToPlay, seekComplete,
 * playbackFinished, error, buffering). The constructor leaves the player null, so setControllable
 * has to run before any subclass code calls into it.
 */
package ru.nortezo.ag.agallery.video.control;

import android.content.Context;
import android.view.View;

public abstract class AMPController {
  /**
   * State codes stored by setState and read back through getState and mCurrentState.
   */
  public static final int STATE_ERROR = -1;
  public static final int STATE_LOADING = 0;
  public static final int STATE_READY_TO_PLAY = 1;
  public static final int STATE_PLAY = 2;
  public static final int STATE_SEEKING = 3;

  protected final Context mContext;
  protected final View mControllerView;
  protected AMPControllable mControllableMediaPlayer;
  protected AMPControllerListener mListener;
  protected int mCurrentState;

  protected AMPController(Context context, View controllerView) {
    mContext = context;
    mControllerView = controllerView;
    mControllableMediaPlayer = null;
    mListener = null;
  }

  public void setControllable(AMPControllable controllable) {
    mControllableMediaPlayer = controllable;
  }

  public View getControllerView() {
    return mControllerView;
  }

  public void setControllerListener(AMPControllerListener listener) {
    mListener = listener;
  }

  /**
   * Here the code is only stored; subclasses override this to update their views and notify the
   * listener.
   */
  public void setState(int state) {
    mCurrentState = state;
  }

  public int getState() {
    return mCurrentState;
  }

  public abstract void play();

  public abstract void pause();

  public abstract void seekTo(int position, boolean startAfter);

  public abstract void readyToPlay(int duration);

  public abstract void clickMediaPlayer();

  public abstract void error(String message);

  public abstract void buffering(int percent);

  public abstract void seekComplete();

  public abstract void playbackFinished();

  /**
   * Tells outside code about user actions and state changes.
   */
  public interface AMPControllerListener {
    void onClickPlay();

    void onClickPause();

    void onSeek(int fromPosition, int toPosition);

    void onStateChange(int newState);
  }
}
