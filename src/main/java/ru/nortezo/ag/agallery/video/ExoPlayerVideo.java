/*
 * Adapts ExoPlayer's three-renderer player to the VideoPlayer contract. setDataSource picks a
 * loader subclass from the URL's scheme and extension. The loader builds video, audio and text
 * renderers and calls back into prepareRenderers, which attaches the display surface and prepares
 * the player. Player state changes, errors, video size changes and text cues are forwarded to the
 * shared listener through anonymous callback objects; the audio callbacks and most video callbacks
 * are left empty. The handler created here is shared with the loaders, so their renderer events
 * and manifest callbacks arrive on the thread that built this object. setDisplay must come before
 * setDataSource, or loading is refused with an error.
 */
package ru.nortezo.ag.agallery.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaCodec;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.TextRenderer;

import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
class ExoPlayerVideo extends VideoPlayer {

    private final ExoPlayer exoPlayer;
    /**
     * The loaders read the context and handler. The handler is bound to the looper of the thread
     * that runs the constructor, and renderer events and text cues are posted to it.
     */
    final Context context;
    final Handler handler;

    ExoPlayerVideo(Context context) {
        this.context = context;
        // The three renderer slots match the video, audio and text array that prepareRenderers
        // receives. playerListener is already set here although it is declared below, because
        // field initializers run before the constructor body.
        exoPlayer = ExoPlayer.Factory.newInstance(3);
        exoPlayer.addListener(playerListener);
        handler = new Handler();
    }

    @Override
    boolean isPlaying() {
        // Reports the requested state, not actual output: it is true after start() even while the
        // source is still buffering or not yet prepared.
        return exoPlayer.getPlayWhenReady();
    }

    @Override
    public void pause() {
        exoPlayer.setPlayWhenReady(false);
    }

    @Override
    public void release() {
        exoPlayer.release();
    }

    @Override
    public void reset() {
        // Stopping and then seeking to 0 leaves the position at the start for a later prepare.
        exoPlayer.stop();
        exoPlayer.seekTo(0);
    }

    @Override
    public void seekTo(int msec) {
        // Clamps the target into [0, duration]; with a 60000 ms duration, -500 seeks to 0 and
        // 90000 seeks to 60000. An unknown duration always seeks to 0.
        long position = exoPlayer.getDuration() == ExoPlayer.UNKNOWN_TIME ? 0 : Math.min(Math.max(0, msec), getDuration());
        exoPlayer.seekTo(position);
    }

    @Override
    public void start() {
        exoPlayer.setPlayWhenReady(true);
    }

    @Override
    public void stop() {
        exoPlayer.stop();
    }

    @Override
    public int getCurrentPosition() {
        // Reports 0 whenever the duration is unknown, so callers never see ExoPlayer's
        // UNKNOWN_TIME sentinel.
        return exoPlayer.getDuration() == ExoPlayer.UNKNOWN_TIME ? 0 : (int) exoPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        // Narrows the long to int, and UNKNOWN_TIME becomes 0.
        return exoPlayer.getDuration() == ExoPlayer.UNKNOWN_TIME ? 0 : (int) exoPlayer.getDuration();
    }

    /**
     * A loader calls this once its renderers exist. The surface message is queued for
     * renderers[0], the video renderer, before prepare so that frames have a target. It reads
     * surfaceHolder, which setDataSource has already checked is non-null.
     */
    void prepareRenderers(TrackRenderer[] renderers) {
        exoPlayer.sendMessage(renderers[0], MediaCodecVideoTrackRenderer.MSG_SET_SURFACE,
                surfaceHolder.getSurface());
        exoPlayer.prepare(renderers);
    }

    @Override
    public void setDataSource(String dataPath) {
        if (surfaceHolder == null) {
            if (listener != null) {
                listener.onError("SurfaceHolder is null!");
            }
            return;
        }

        if (dataPath != null) {
            int idx = dataPath.indexOf("://");
            if (idx > 0) {
                String protocol = dataPath.substring(0, idx);
                String path = dataPath.substring(idx + "://".length(), dataPath.length());

                MediaSourceLoader sourceLoader;
                switch (protocol) {
                    case "http":
                    case "https":
                        // Extension tests use a lower-cased copy, so ".M3U8" or ".MPD" match too,
                        // but the loaders still get the original URL.
                        String lowerPath = path.toLowerCase();
                        if (lowerPath.endsWith(".m3u8")) {
                            sourceLoader=new HlsRendererBuilder(context, this, dataPath);
                        } else if (lowerPath.endsWith(".mpd")) {
                            sourceLoader=new DashRendererBuilder(context, this, dataPath);
                        } else if (lowerPath.contains(".ism")) {
                            if (lowerPath.endsWith("/manifest")) {
                                sourceLoader=new SmoothStreamingLoader(context, this, dataPath);
                            } else {
                                sourceLoader=new SmoothStreamingLoader(context, this, dataPath + "/manifest");
                            }
                        }else {
                            // Other http or https paths go to the extractor builder with the
                            // scheme and the part after "://" passed separately.
                            sourceLoader=new ExtractorRendererBuilder(context, this, protocol, path);
                        }
                        break;
                    case "assets":
                    case "file":
                    // Every other scheme, not just assets and file, reaches the extractor builder;
                    // once "://" is found, no scheme is rejected.
                    default:
                        sourceLoader=new ExtractorRendererBuilder(context, this, protocol, path);
                        break;
                }

                // load() only starts the work; the player is prepared later, when the loader calls
                // prepareRenderers.
                sourceLoader.load();

            } else {
                if (listener != null) {
                    listener.onError("Unknown data source :");
                }
            }
        } else {
            if (listener != null) {
                listener.onError("Data path cannot be null!");
            }
        }
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
    }

    private final ExoPlayer.Listener playerListener = new ExoPlayer.Listener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // onPrepared is sent each time ExoPlayer reports STATE_READY. onBuffering carries the
            // buffered percentage each time it reports STATE_BUFFERING. Other states are ignored.
            if (playbackState == ExoPlayer.STATE_READY) {
                if (listener != null) {
                    listener.onPrepared();
                }
                return;
            }
            if (playbackState == ExoPlayer.STATE_ENDED) {
                if (listener != null) {
                    listener.onCompletion();
                }
                return;
            }
            if (playbackState == ExoPlayer.STATE_BUFFERING) {
                if (listener != null) {
                    int percent = exoPlayer.getBufferedPercentage();
                    listener.onBuffering(percent);
                }
            }
        }

        @Override
        public void onPlayWhenReadyCommitted() {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Playback errors reach the listener as the exception message only.
            if (listener != null) {
                listener.onError(error.getMessage());
            }
        }
    };

    /**
     * Only video size changes reach the listener; decoder, crypto, dropped-frame and surface
     * events go no further.
     */
    final MediaCodecVideoTrackRenderer.EventListener videoRendererListener = new MediaCodecVideoTrackRenderer.EventListener() {
        @Override
        public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {

        }

        @Override
        public void onCryptoError(MediaCodec.CryptoException e) {

        }

        @Override
        public void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs) {

        }

        @Override
        public void onDroppedFrames(int count, long elapsedMs) {

        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            if (listener != null) {
                listener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
            }
        }

        @Override
        public void onDrawnToSurface(Surface surface) {

        }
    };

    /**
     * Passed as the cue output of the text renderer, so cues go straight to the listener.
     */
    final TextRenderer textRenderer = new TextRenderer() {
        @Override
        public void onCues(List<Cue> cues) {
            if (listener != null) {
                listener.onCues(cues);
            }
        }
    };

    /**
     * Every audio renderer event, including decoder and audio track errors, stops here without
     * reaching the listener.
     */
    final MediaCodecAudioTrackRenderer.EventListener audioRendererListener = new MediaCodecAudioTrackRenderer.EventListener() {
        @Override
        public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {

        }

        @Override
        public void onCryptoError(MediaCodec.CryptoException e) {

        }

        @Override
        public void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs) {

        }

        @Override
        public void onAudioTrackInitializationError(AudioTrack.InitializationException e) {

        }

        @Override
        public void onAudioTrackWriteError(AudioTrack.WriteException e) {

        }

        @Override
        public void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {

        }
    };


}
