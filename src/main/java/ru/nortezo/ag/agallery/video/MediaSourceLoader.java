/*
 * Base for the objects that turn a URL into ExoPlayer renderers for an ExoPlayerVideo. A
 * subclass's load() gathers sample sources, and prepareRenderers wraps them in video, audio and
 * text renderers wired to the player's listeners and handler before passing them to the player.
 */
package ru.nortezo.ag.agallery.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.os.Build;
import android.os.Handler;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.text.TextTrackRenderer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
abstract class MediaSourceLoader {

    final Context context;
    final ExoPlayerVideo videoPlayer;

    protected MediaSourceLoader(Context context, ExoPlayerVideo videoPlayer) {
        this.videoPlayer = videoPlayer;
        this.context = context;
    }

    abstract void load();

    /**
     * Builds the video, audio and text renderers on their sources and hands them to the player in
     * that order, which matches ExoPlayer.Factory.newInstance(3) and the surface sent to
     * renderers[0]. One source may feed several renderers.
     */
    void prepareRenderers(SampleSource videoSource, SampleSource audioSource, SampleSource textSource) {
        // Renderer events go to the player's handler, and the text renderer delivers cues on that
        // handler's looper.
        Handler mainHandler = videoPlayer.handler;

        // 5000 ms is the allowed joining time, null means no DRM session manager, true lets clear
        // samples play without keys, and 50 is the dropped-frame count at which a drop event is
        // reported.
        MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(
                context,
                videoSource,
                MediaCodecSelector.DEFAULT,
                MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT,
                5000L,
                null,
                true,
                mainHandler,
                videoPlayer.videoRendererListener,
                50);

        // The audio renderer also has no DRM session manager. Its output goes to the music stream,
        // and the device's audio capabilities are read from the context.
        MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(
                audioSource,
                MediaCodecSelector.DEFAULT,
                null,
                true, mainHandler, videoPlayer.audioRendererListener, AudioCapabilities.getCapabilities(context),
                AudioManager.STREAM_MUSIC);

        TextTrackRenderer textRenderer = new TextTrackRenderer(
                textSource,
                videoPlayer.textRenderer,
                mainHandler.getLooper());

        videoPlayer.prepareRenderers(new TrackRenderer[] {videoRenderer, audioRenderer, textRenderer});
    }
}
