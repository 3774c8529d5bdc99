package ru.nortezo.ag.agallery.video;

import android.content.Context;
import android.os.Build;
import android.view.SurfaceHolder;

import com.google.android.exoplayer.text.Cue;

import java.util.List;

/**
 * Video player used by the views. It picks a backend once, in the constructor, and forwards every
 * call to it: ExoPlayerVideo from API 16, MediaPlayerVideo below.
 */
public class AMPMediaPlayer {

    private final VideoPlayer videoPlayer;

    /**
     * The ExoPlayer backend binds a Handler to the Looper of the calling thread, so from API 16 this
     * must be called on a thread that has one.
     */
    public AMPMediaPlayer(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            videoPlayer = new ExoPlayerVideo(context);
        } else {
            videoPlayer = new MediaPlayerVideo(context);
        }
    }

    /**
     * A null listener stops the callbacks.
     */
    public void setMediaPlayerListener(AMPMediaPlayerListener listener) {
        videoPlayer.setListener(listener);
    }

    /**
     * The holder must be set before setUrl, otherwise setUrl reports an error.
     */
    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        videoPlayer.setDisplay(surfaceHolder);
    }

    /**
     * Starts loading the source named by url, for example "file:///sdcard/a.mp4",
     * "assets://a.mp4" or "http://host/a.m3u8". The listener gets onPrepared or onError.
     */
    public void setUrl(String url) {
        videoPlayer.setDataSource(url);
    }

    public void start() {
        videoPlayer.start();
    }

    public void pause() {
        videoPlayer.pause();
    }

    public void seekTo(int position) {
        videoPlayer.seekTo(position);
    }

    public void reset() {
        videoPlayer.reset();
    }

    public void release() {
        videoPlayer.release();
    }

    /**
     * @return the duration in milliseconds
     */
    public int getDuration() {
        return videoPlayer.getDuration();
    }

    /**
     * @return the current position in milliseconds
     */
    public int getCurrentPosition() {
        return videoPlayer.getCurrentPosition();
    }

    public boolean isPlaying() {
        return videoPlayer.isPlaying();
    }

    /**
     * Receives the events of the backend on the Looper of the thread that created the player.
     */
    public interface AMPMediaPlayerListener {

        void onError(String message);

        void onPrepared();

        void onCompletion();

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onBuffering(int percent);

        void onSeekComplete();

        void onCues(List<Cue> cues);
    }
}
