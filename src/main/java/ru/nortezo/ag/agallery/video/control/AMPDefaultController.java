/*
 * Drives the default control layout: a seek bar, position and duration labels, a play/pause button
 * and a buffering spinner, all found by id in the controller view. Player events and user input
 * (button clicks, seek bar drags, taps passed in through clickMediaPlayer) end in setState, which
 * shows or hides widgets, starts or cancels the two Handler tasks, and then tells the listener.
 * While playing, UpdateProgressTask re-posts itself every second to move the bar, and
 * HideControlsTask hides the controls after controlsTimeout ms. playWhenSeeked records whether
 * playback should resume once a seek completes.
 */
package ru.nortezo.ag.agallery.video.control;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Formatter;
import java.util.Locale;

import ru.nortezo.ag.agallery.R;

public class AMPDefaultController extends AMPController {

  /**
   * Milliseconds between progress refreshes while playing.
   */
  private static final long UPDATE_DELAY = 1000L;

  private final SeekBar seekBar;
  private final View controlPanel;
  private final TextView durationText;
  private final TextView positionText;
  private final ImageButton playButton;
  private final ProgressBar bufferingProgress;

  /**
   * Set by playbackFinished so the next play() seeks back to 0 instead of calling start on a
   * finished player.
   */
  private boolean playbackEnded = false;
  /**
   * Media length in ms; it is the seek bar maximum and the upper clamp in UpdateProgressTask.
   */
  private int duration;
  /**
   * Read by seekComplete: true starts the player after the seek, false leaves it ready but paused.
   */
  private boolean playWhenSeeked = false;

  private final HideControlsTask hideControlsTask;
  private final UpdateProgressTask updateProgressTask;

  public AMPDefaultController(Context context, View controllerView) {
    super(context, controllerView);

    // The controller layout must contain each of these ids, because the results are used without
    // null checks.
    bufferingProgress = (ProgressBar) controllerView.findViewById(R.id.amp_progressBar);

    seekBar = (SeekBar) controllerView.findViewById(R.id.amp_seekBar);
    // seekBarListener, playClickListener and handler are field initializers, which Java runs
    // before this constructor body, so they are already set here even though they are declared
    // further down.
    seekBar.setOnSeekBarChangeListener(seekBarListener);

    controlPanel = controllerView.findViewById(R.id.amp_controlPanel);

    durationText = (TextView) controllerView.findViewById(R.id.amp_textView_duration);
    durationText.setText("00:00");

    positionText = (TextView) controllerView.findViewById(R.id.amp_textView_current_position);
    positionText.setText("00:00");

    playButton = (ImageButton) controllerView.findViewById(R.id.amp_imageButton_play);
    playButton.setOnClickListener(playClickListener);

    // Value is getting after media be ready
    duration = 0;

    hideControlsTask = new HideControlsTask();
    updateProgressTask = new UpdateProgressTask();
  }

  /**
   * A repeated prepared event while playing or ready is ignored, so the bar and labels are not
   * reset mid-playback.
   */
  @Override
  public void readyToPlay(int duration) {
    if (mCurrentState == STATE_PLAY || mCurrentState == STATE_READY_TO_PLAY) {
      return;
    }

    // A prepared event during a seek finishes the seek rather than resetting the position to 0.
    if (mCurrentState == STATE_SEEKING) {
      seekComplete();
    } else {
      playbackEnded = false;
      // Zero is accepted. For 95000 the duration label becomes "01:35" and the bar runs from 0 to
      // 95000.
      if (duration >= 0) {
        this.duration = duration;
        durationText.setText(formatTime(duration));
        positionText.setText("00:00");
        seekBar.setMax(duration);
        seekBar.setProgress(0);
        setState(STATE_READY_TO_PLAY);
      } else {
        // kicks media player to error state
        setState(STATE_ERROR);
      }
    }
  }

  /**
   * Acts only while seeking. It calls start only if the player is not already running, so a second
   * seekComplete does not start it twice.
   */
  @Override
  public void seekComplete() {
    if (mCurrentState == STATE_SEEKING) {
      if (playWhenSeeked) {
        setState(STATE_PLAY);
        if (!mControllableMediaPlayer.isPlaying()) {
          mControllableMediaPlayer.start();
        }
      } else {
        setState(STATE_READY_TO_PLAY);
      }
    }
  }

  @Override
  public void playbackFinished() {
    setState(STATE_READY_TO_PLAY);
    playbackEnded = true;
  }

  /**
   * Only while playing, a tap reveals the controls. The pending hide is removed before a new one
   * is posted, so repeated taps push the hide back and only one hide stays queued.
   */
  @Override
  public void clickMediaPlayer() {
    if (mCurrentState == STATE_PLAY) {
      playButton.setVisibility(View.VISIBLE);
      controlPanel.setVisibility(View.VISIBLE);
      handler.removeCallbacks(hideControlsTask);
      handler.postDelayed(hideControlsTask, controlsTimeout);
    }
  }

  @Override
  public void error(String message) {
    Toast.makeText(mContext, "This media not supported", Toast.LENGTH_SHORT).show();
    setState(STATE_ERROR);
  }

  /**
   * Scales the percentage to the bar's range: with a maximum of 60000 and 25 percent, the
   * secondary progress is 15000.
   */
  @Override
  public void buffering(int percent) {
    seekBar.setSecondaryProgress((int) ((float) (seekBar.getMax() * percent) / 100));
  }

  /**
   * The new code is always stored. An unknown code returns from the switch before the listener is
   * called, so the listener only hears the five known states.
   */
  @Override
  public void setState(int state) {
    super.setState(state);
    switch (state) {
      case STATE_LOADING:
        // Loading hides every control behind the spinner and cancels both timed tasks.
        playbackEnded = false;
        handler.removeCallbacks(hideControlsTask);
        handler.removeCallbacks(updateProgressTask);
        controlPanel.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        bufferingProgress.setVisibility(View.VISIBLE);
        break;
      case STATE_ERROR:
        playbackEnded = false;
        handler.removeCallbacks(updateProgressTask);
        handler.removeCallbacks(hideControlsTask);
        // On error the panel stays visible but the seek bar is disabled and both labels read
        // "00:00".
        controlPanel.setVisibility(View.VISIBLE);
        controlPanel.setClickable(false);
        seekBar.setClickable(false);
        seekBar.setFocusable(false);
        seekBar.setEnabled(false);
        durationText.setVisibility(View.VISIBLE);
        positionText.setVisibility(View.VISIBLE);
        durationText.setText("00:00");
        positionText.setText("00:00");
        playButton.setVisibility(View.VISIBLE);
        playButton.setImageResource(R.drawable.play);
        bufferingProgress.setVisibility(View.GONE);
        break;
      case STATE_READY_TO_PLAY:
        // Both tasks are cancelled, so the controls stay visible and the bar stops moving while
        // paused or finished.
        handler.removeCallbacks(hideControlsTask);
        handler.removeCallbacks(updateProgressTask);
        controlPanel.setVisibility(View.VISIBLE);
        controlPanel.setClickable(true);
        seekBar.setClickable(true);
        seekBar.setFocusable(true);
        seekBar.setEnabled(true);
        durationText.setVisibility(View.VISIBLE);
        positionText.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        playButton.setImageResource(R.drawable.play);
        bufferingProgress.setVisibility(View.GONE);
        break;
      case STATE_PLAY:
        playbackEnded = false;
        // The button is hidden but given the pause icon, so it shows pause when a tap or the bar
        // reveals it during playback.
        playButton.setVisibility(View.GONE);
        playButton.setImageResource(R.drawable.pause);
        // The hide task is queued after controlsTimeout, and a progress update runs at once and
        // then re-posts itself.
        handler.postDelayed(hideControlsTask, controlsTimeout);
        handler.post(updateProgressTask);
        bufferingProgress.setVisibility(View.GONE);
        break;
      case STATE_SEEKING:
        playbackEnded = false;
        // Stopping progress updates keeps the bar from overwriting the position the user is
        // choosing.
        handler.removeCallbacks(hideControlsTask);
        handler.removeCallbacks(updateProgressTask);
        break;
      default:
        return;
    }
    if (mListener != null) {
      mListener.onStateChange(state);
    }
  }

  @Override
  public void pause() {
    // The state changes before the player pauses, so progress updates stop first.
    playWhenSeeked = false;
    setState(STATE_READY_TO_PLAY);
    mControllableMediaPlayer.pause();
    if (mListener != null) {
      mListener.onClickPause();
    }
  }

  @Override
  public void play() {
    playWhenSeeked = true;
    // After the end, playback restarts from 0 through a seek with playWhenSeeked true, and
    // seekComplete starts the player. The listener gets onSeek(duration, 0) instead of
    // onClickPlay.
    if (playbackEnded) {
      restartAt(0);
      if (mListener != null) {
        mListener.onSeek(duration, 0);
      }
    } else {
      setState(STATE_PLAY);
      mControllableMediaPlayer.start();
      if (mListener != null) {
        mListener.onClickPlay();
      }
    }
  }

  private void restartAt(int position) {
    seekTo(position, playWhenSeeked);
  }

  /**
   * Labels and bar move to the target at once. The player is asked to seek last, and the SEEKING
   * state lasts until seekComplete or readyToPlay reports back.
   */
  @Override
  public void seekTo(int position, boolean startAfter) {
    playWhenSeeked = startAfter;
    setState(STATE_SEEKING);
    durationText.setText(formatTime(duration));
    seekBar.setMax(duration);
    seekBar.setProgress(position);
    positionText.setText(formatTime(position));
    mControllableMediaPlayer.seekTo(position);
  }

  /**
   * 3725000 ms gives 3725 s, hence 1 h, 2 min and 5 s, formatted as "1:02:05". 95000 ms has no
   * hours and gives "01:35". formatBuilder is cleared first because the Formatter appends to it.
   */
  private String formatTime(int timeMs) {
    int totalSeconds = timeMs / 1000;
    int seconds = totalSeconds % 60;
    int minutes = totalSeconds / 60 % 60;
    int hours = totalSeconds / 3600;
    formatBuilder.setLength(0);
    return hours > 0
            ? formatter.format("%d:%02d:%02d", Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(seconds)).toString()
            : formatter.format("%02d:%02d", Integer.valueOf(minutes), Integer.valueOf(seconds)).toString();
  }

  private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

    // The bar's position when the touch starts, or the last one picked by dragging. The player
    // seeks to it when the touch ends.
    private int selectedPosition;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      if (fromUser) {
        positionText.setText(formatTime(progress));
        selectedPosition = progress;
      }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
      selectedPosition = seekBar.getProgress();
      if (mCurrentState == STATE_PLAY) {
        playWhenSeeked = true;
      } else {
        playWhenSeeked = false;
      }
      setState(STATE_SEEKING);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
      mControllableMediaPlayer.seekTo(selectedPosition);
      if (mListener != null) {
        mListener.onSeek(mControllableMediaPlayer.getCurrentPosition(), selectedPosition);
      }
    }
  };

  /**
   * The button pauses while playing and plays while ready. During loading or seeking a click does
   * nothing, and without an attached player it is ignored.
   */
  private final View.OnClickListener playClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      int id = v.getId();
      if (mControllableMediaPlayer != null && id == R.id.amp_imageButton_play) {
        if (mCurrentState == STATE_PLAY) {
          pause();
        } else if (mCurrentState == STATE_READY_TO_PLAY) {
          play();
        } else if (mCurrentState == STATE_ERROR) {
          Toast.makeText(mContext, "This media not supported", Toast.LENGTH_SHORT).show();
        }
      }
    }
  };

  /**
   * Built with no Looper argument, so it posts to the looper of the thread that creates the
   * controller.
   */
  private final Handler handler = new Handler();

  /**
   * Hides the button and the panel. It is queued by setState(STATE_PLAY) and clickMediaPlayer.
   */
  private final class HideControlsTask implements Runnable {
    @Override
    public void run() {
      if (playButton != null && controlPanel != null) {
        playButton.setVisibility(View.GONE);
        controlPanel.setVisibility(View.GONE);
      } else {
        Log.e("AMPDefaultController", "Can't hide control view!");
      }
    }
  }

  /**
   * Re-posts itself only while the state is STATE_PLAY. A position past the duration pins the
   * label and bar at the end, and a negative one is only logged. In both cases the loop stops.
   */
  private final class UpdateProgressTask implements Runnable {
    @Override
    public void run() {
      if (mControllableMediaPlayer != null) {
        int position = mControllableMediaPlayer.getCurrentPosition();
        if (position >= 0 && position <= duration) {
          if (positionText != null && seekBar != null) {
            positionText.setText(formatTime(position));
            seekBar.setProgress(position);
            if (mCurrentState == STATE_PLAY) {
              handler.postDelayed(this, UPDATE_DELAY);
            }
          } else {
            Log.e("AMPDefaultController", "Can't check time.Control view is null.");
          }
        } else {
          if (position > duration) {
            if (positionText != null && seekBar != null) {
              positionText.setText(formatTime(duration));
              seekBar.setProgress(duration);
            }
          } else {
            Log.e("AMPDefaultController", "Can't check time.Invalid current position value.");
          }
        }
      } else {
        Log.e("AMPDefaultController", "Can't check time.Media player is null.");
      }
    }
  }

  /**
   * Shared by formatTime: the Formatter writes into this builder using the default locale.
   */
  private final StringBuilder formatBuilder = new StringBuilder();
  private final Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
  /**
   * Milliseconds the controls stay visible during playback before HideControlsTask hides them.
   */
  private int controlsTimeout = 4000;
}
