/*
 * Checks AMPDefaultController's state changes, calls into the player and listener, seek bar
 * progress and duration text. setUp inflates the default control layout and wires in a fake player
 * and listener that log each call into calls. The playing and position fields let a test set what
 * the fake player reports. setUp leaves the controller in STATE_LOADING, and each test calls
 * readyToPlay from there.
 */
package ru.nortezo.ag.agallery.video.control;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.nortezo.ag.agallery.R;

@RunWith(RobolectricTestRunner.class)
public class AMPDefaultControllerTest {

    /**
     * Ordered log of fake player and listener calls, such as "seekTo 5000" or "onSeek 60000 0";
     * tests compare it with whole expected sequences, so clear it before starting a new phase.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Set by the fake start and pause and read back through isPlaying; a test may also set it
     * directly to make the player report that it has stopped.
     */
    private boolean playing;
    /**
     * Value the fake getCurrentPosition returns, in milliseconds.
     */
    private int position;
    private View view;
    private AMPDefaultController controller;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        view = LayoutInflater.from(context).inflate(R.layout.amp_layout_default_control, null);
        controller = new AMPDefaultController(context, view);
        controller.setControllable(new AMPControllable() {
            @Override public void start() { calls.add("start"); playing = true; }
            @Override public void pause() { calls.add("pause"); playing = false; }
            @Override public void release() { }
            @Override public void seekTo(int msec) { calls.add("seekTo " + msec); }
            // The fake reports a duration of 0, so any duration the controller uses comes from
            // readyToPlay.
            @Override public int getDuration() { return 0; }
            @Override public int getCurrentPosition() { return position; }
            @Override public boolean isPlaying() { return playing; }
        });
        controller.setControllerListener(new AMPController.AMPControllerListener() {
            @Override public void onClickPlay() { calls.add("onClickPlay"); }
            @Override public void onClickPause() { calls.add("onClickPause"); }
            @Override public void onSeek(int from, int to) { calls.add("onSeek " + from + " " + to); }
            @Override public void onStateChange(int newState) { }
        });
        // A second readyToPlay in a test is also preceded by setState(STATE_LOADING).
        controller.setState(AMPController.STATE_LOADING);
    }

    /** A seek while playing resumes, play after the end restarts at 0, a negative duration is an error. */
    @Test
    public void seekResumesEndRestartsAndNegativeDurationFails() {
        controller.readyToPlay(60000);
        // The state stays STATE_SEEKING until seekComplete; the expected log then holds only the
        // player's seekTo and start, with no onSeek listener call.
        controller.seekTo(5000, true);
        assertEquals(AMPController.STATE_SEEKING, controller.getState());
        controller.seekComplete();
        assertEquals(AMPController.STATE_PLAY, controller.getState());
        assertEquals(Arrays.asList("seekTo 5000", "start"), calls);

        calls.clear();
        // Makes the fake report that it is not playing, as it would at the end of playback.
        playing = false;
        controller.playbackFinished();
        // After playbackFinished, play is expected to seek to 0 and report onSeek from 60000, the
        // duration, to 0; start is logged only after seekComplete.
        controller.play();
        controller.seekComplete();
        assertEquals(AMPController.STATE_PLAY, controller.getState());
        assertEquals(Arrays.asList("seekTo 0", "onSeek 60000 0", "start"), calls);

        controller.setState(AMPController.STATE_LOADING);
        controller.readyToPlay(-1);
        assertEquals(AMPController.STATE_ERROR, controller.getState());
    }

    /** While playing, the seek bar shows the player's position. */
    @Test
    public void seekBarShowsThePlayersPosition() {
        controller.readyToPlay(60000);
        position = 3000;
        controller.play();
        // Runs the tasks queued on the main looper, so any progress update the controller posted
        // there has run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3000, ((SeekBar) view.findViewById(R.id.amp_seekBar)).getProgress());
    }

    /** The duration shows as mm:ss, with hours only when there are any. */
    @Test
    public void durationShowsHoursOnlyWhenNeeded() {
        TextView duration = view.findViewById(R.id.amp_textView_duration);
        controller.readyToPlay(75000);
        // 75000 ms is 75 s, that is 1 min 15 s; with no hours the text is mm:ss with both fields
        // zero-padded, "01:15".
        assertEquals("01:15", duration.getText().toString());
        controller.setState(AMPController.STATE_LOADING);
        controller.readyToPlay(3725000);
        // 3725000 ms is 3725 s, that is 1 h 2 min 5 s, shown as "1:02:05"; the hour is not padded.
        assertEquals("1:02:05", duration.getText().toString());
    }
}
