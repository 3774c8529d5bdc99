/*
 * Shows one AGVideo as a pager slide and plays it through the AMPMediaPlayer that onAttach gets
 * from AGFragmentSlider.getMediaPlayerInstance. The player is bound only while the slide is
 * visible and its surface exists. setUserVisibleHint and surfaceCreated each call setSurfaceHolder
 * and setUrl, whichever runs second, and becoming hidden resets and unbinds the player. Player
 * events flow through mediaPlayerListener into AMPDefaultController, which drives the player back
 * through controllable. The playback position and playing flag are saved across recreation and
 * reapplied in onPrepared.
 */
package ru.nortezo.ag.agallery.fragment.slider;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.SubtitleLayout;

import java.util.List;

import ru.nortezo.ag.agallery.R;
import ru.nortezo.ag.agallery.data.item.ext.AGVideo;
import ru.nortezo.ag.agallery.video.AMPMediaPlayer;
import ru.nortezo.ag.agallery.video.control.AMPControllable;
import ru.nortezo.ag.agallery.video.control.AMPController;
import ru.nortezo.ag.agallery.video.control.AMPDefaultController;

public class AGFragmentSliderVideo extends Fragment {

    private AGFragmentSlider.AGSliderListener sliderListener = null;
    private AMPMediaPlayer mediaPlayer;
    /**
     * Position in milliseconds. It is restored in onCreate, updated on pause, saved in
     * onSaveInstanceState and passed to the controller's seek in onPrepared.
     */
    private int playbackPosition;
    private boolean isVideoPlaying;
    /**
     * Mirrors the last visibility hint. onAttach and surfaceCreated read it to decide whether to
     * bind the player.
     */
    private boolean visibleToUser;
    private AMPDefaultController controller;
    private AGVideo video;
    /**
     * Non-null only between surfaceCreated and surfaceDestroyed, so setUserVisibleHint binds the
     * player only while a drawable surface exists.
     */
    private SurfaceHolder surfaceHolder;

    private SubtitleLayout subtitleLayout;
    private AspectRatioFrameLayout aspectRatioLayout;

    /**
     * Stores the item under "AG_TAG_ITEM", the key onCreate reads back from getArguments.
     */
    public static AGFragmentSliderVideo newInstance(AGVideo item){
        Bundle bundle      = new Bundle();
        bundle.putParcelable("AG_TAG_ITEM", item);
        AGFragmentSliderVideo slide = new AGFragmentSliderVideo();
        slide.setArguments(bundle);
        return slide;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores state written by onSaveInstanceState. A fresh slide starts at position 0, not
        // playing.
        if(savedInstanceState != null){
            playbackPosition = savedInstanceState.getInt("AG_TAG_CURRENT_VIDEO_POSITION",0);
            isVideoPlaying = savedInstanceState.getBoolean("AG_TAG_IS_VIDEO_PLAYING",false);
        }
        else {
            playbackPosition = 0;
            isVideoPlaying = false;
        }

        // The surface is created later, after onCreateView registers surfaceCallback.
        surfaceHolder = null;

        Bundle bundle = getArguments();
        if(bundle != null){
            video = bundle.getParcelable("AG_TAG_ITEM");
        }
        else{
            video = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.ag_slider_viewpager_item_video,container,false);
        view.setOnClickListener(clickListener);

        subtitleLayout      = (SubtitleLayout) view.findViewById(R.id.ag_subtitleLayout);
        aspectRatioLayout   = (AspectRatioFrameLayout) view.findViewById(R.id.ag_aspectRatioLayout);
        final SurfaceView surfaceView  = (SurfaceView) view.findViewById(R.id.ag_surfaceView);
        // surfaceCallback records the holder and may start loading the video as soon as the
        // surface exists.
        surfaceView.getHolder().addCallback(surfaceCallback);
        //noinspection deprecation
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1){
            surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        // With attachToRoot true, inflate returns the root passed in, so controllerView is the
        // slide's root ViewGroup with the control layout added as a child.
        View controllerView = inflater.inflate(R.layout.amp_layout_default_control,view,true);
        controller = new AMPDefaultController(getContext(),controllerView);
        controller.setControllerListener(controllerListener);
        controller.setControllable(controllable);
        // The controller stays in LOADING until onPrepared calls readyToPlay. onSaveInstanceState
        // also reads this state.
        controller.setState(AMPController.STATE_LOADING);

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Recorded before the null check because the hint can arrive before onAttach has supplied
        // the player.
        visibleToUser = isVisibleToUser;

        if(mediaPlayer != null) {
            if (isVisibleToUser) {
                mediaPlayer.setMediaPlayerListener(mediaPlayerListener);
                if (surfaceHolder != null) {
                    mediaPlayer.setSurfaceHolder(surfaceHolder);
                    mediaPlayer.setUrl(video.getPath());
                }
            }
            else if(controller != null && controller.getState() != AMPController.STATE_LOADING){
                controller.setState(AMPController.STATE_LOADING);
                mediaPlayer.reset();
                mediaPlayer.setSurfaceHolder(null);
                mediaPlayer.setMediaPlayerListener(null);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof AGFragmentSlider.AGSliderListener) {
            sliderListener = (AGFragmentSlider.AGSliderListener) context;
        }
        else {
            sliderListener = null;
        }

        // If the slide is already visible, the listener is registered now, because
        // setUserVisibleHint ran when there was no player yet.
        mediaPlayer = AGFragmentSlider.getMediaPlayerInstance(context);
        if(visibleToUser) {
            mediaPlayer.setMediaPlayerListener(mediaPlayerListener);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        sliderListener = null;
    }

    private final AMPMediaPlayer.AMPMediaPlayerListener mediaPlayerListener = new AMPMediaPlayer.AMPMediaPlayerListener(){

        @Override
        public void onError(String message) {
            controller.error(message);
        }

        @Override
        public void onPrepared() {
            // The state is read before readyToPlay so that the check below sees the controller's
            // state from before preparation finished.
            int duration = mediaPlayer.getDuration();
            int state = controller.getState();

            controller.readyToPlay(duration);

            // The saved position is restored only when the controller is neither seeking, ready nor
            // playing, and the position lies strictly inside the clip. For example, with a duration
            // of 60000, both 0 and 60000 skip the seek, while 15000 resumes there.
            if (state != AMPController.STATE_SEEKING &&
                    state != AMPController.STATE_READY_TO_PLAY &&
                    state != AMPController.STATE_PLAY &&
                    playbackPosition > 0 &&
                    playbackPosition < duration) {

                controller.seekTo(playbackPosition, isVideoPlaying);
            }
        }

        @Override
        public void onCompletion() {
            controller.playbackFinished();
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float scale) {
            // Width is multiplied by the pixel scale before dividing. For example, 1920×1080 at
            // scale 1 gives about 1.78. A zero height falls back to 1 to avoid dividing by zero.
            float videoAspectRatio = height > 0 ? (width * scale) / height : 1;
            aspectRatioLayout.setAspectRatio(videoAspectRatio);
        }

        @Override
        public void onBuffering(int percent) {
            controller.buffering(percent);
        }

        @Override
        public void onSeekComplete() {
            controller.seekComplete();
        }

        @Override
        public void onCues(List<Cue> cues) {
            subtitleLayout.setCues(cues);
        }
    };

    private final AMPController.AMPControllerListener controllerListener = new AMPController.AMPControllerListener() {
        @Override
        public void onClickPlay() {
            if(sliderListener != null) {
                sliderListener.hideUi(true);
            }
            // This flag is saved and later passed to controller.seekTo, which decides whether
            // playback resumes after the restore seek.
            isVideoPlaying = true;
        }

        @Override
        public void onClickPause() {
            if(sliderListener != null) {
                sliderListener.showUi(true);
            }
            isVideoPlaying = false;
            // Pausing is where the in-memory position gets updated. onSaveInstanceState reads the
            // player directly instead.
            playbackPosition = mediaPlayer.getCurrentPosition();
        }

        @Override
        public void onStateChange(int state) {

        }

        @Override
        public void onSeek(int start_pos, int end_pos) {

        }
    };

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(sliderListener != null) {
                // The controller handles the click first, so the getState check below sees the
                // state after the click.
                controller.clickMediaPlayer();
                sliderListener.onClickSlider();
                // The UI is toggled only if the controller is not in STATE_PLAY after handling the
                // click. Nothing happens when the host does not implement AGSliderListener.
                if (controller.getState() != AMPController.STATE_PLAY) {
                    if (sliderListener.isUiVisible()) {
                            sliderListener.hideUi(true);
                    } else {
                        sliderListener.showUi(true);
                    }
                }
            }
        }
    };

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The holder is kept even while hidden, so a later setUserVisibleHint(true) can bind
            // it.
            surfaceHolder = holder;
            if (visibleToUser) {
                mediaPlayer.setSurfaceHolder(holder);
                mediaPlayer.setUrl(video.getPath());
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Clearing the holder stops setUserVisibleHint from binding a destroyed surface.
            surfaceHolder = null;
        }
    };

    /**
     * Adapter the controller uses to drive playback. Every call goes to the mediaPlayer field, so
     * it needs onAttach to have run.
     */
    private final AMPControllable controllable = new AMPControllable() {
        @Override
        public void start() {
            mediaPlayer.start();
        }

        @Override
        public void pause() {
            mediaPlayer.pause();
        }

        @Override
        public void seekTo(int msec) {
            mediaPlayer.seekTo(msec);
        }

        @Override
        public void release() {
            mediaPlayer.release();
        }

        @Override
        public int getDuration() {
            return mediaPlayer.getDuration();
        }

        @Override
        public int getCurrentPosition() {
            return mediaPlayer.getCurrentPosition();
        }

        @Override
        public boolean isPlaying() {
            return mediaPlayer.isPlaying();
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // STATE_LOADING and STATE_ERROR save position 0. Reads the controller, so this relies on
        // onCreateView having run.
        if(controller.getState() == AMPController.STATE_LOADING || controller.getState() == AMPController.STATE_ERROR) {
            outState.putInt("AG_TAG_CURRENT_VIDEO_POSITION", 0);
        }
        else{
            // Outside LOADING and ERROR the player holds a valid position, so its current value is
            // saved.
            outState.putInt("AG_TAG_CURRENT_VIDEO_POSITION", mediaPlayer.getCurrentPosition());
        }
        outState.putBoolean("AG_TAG_IS_VIDEO_PLAYING", isVideoPlaying);
    }

    /**
     * Lets the host pause this slide through the controller, which keeps the controller's state
     * and the player in step.
     */
    public void pause() {
        controller.pause();
    }
}
