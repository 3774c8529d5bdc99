package ru.nortezo.ag.agallery.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.os.Handler;

import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.hls.HlsChunkSource;
import com.google.android.exoplayer.hls.HlsPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylistParser;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.text.TextTrackRenderer;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.ManifestFetcher;

import java.io.IOException;

@TargetApi(16)
final class HlsRendererBuilder extends MediaSourceLoader implements ManifestFetcher.ManifestCallback<HlsPlaylist> {

    private final String playlistUrl;
    private final ManifestFetcher<HlsPlaylist> playlistFetcher;
    /**
     * This is sent as the User-Agent for the playlist request and every segment request.
     */
    private final String userAgent = "android";

    HlsRendererBuilder(Context context, ExoPlayerVideo videoPlayer, String url) {
        super(context, videoPlayer);
        this.playlistUrl = url;
        HlsPlaylistParser parser = new HlsPlaylistParser();
        playlistFetcher = new ManifestFetcher<HlsPlaylist>(url, new DefaultUriDataSource(context, userAgent), parser);
    }

    @Override
    void load() {
        // Callbacks arrive on the player's handler Looper, so renderers are built on that thread.
        playlistFetcher.singleLoad(videoPlayer.handler.getLooper(), this);
    }

    private void buildRenderers(HlsPlaylist playlist) {
        Handler mainHandler = videoPlayer.handler;

        // The order is fixed as video, audio, text, matching ExoPlayer.Factory.newInstance(3) and
        // the surface sent to renderers[0].
        TrackRenderer[] renderers = new TrackRenderer[3];

        // The allocator hands out 65536-byte (64 KiB) segments.
        DefaultLoadControl loadControl = new DefaultLoadControl(new DefaultAllocator(
                65536));

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(mainHandler, null);
        DefaultUriDataSource dataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);

        // HLS segments carry all tracks together, so one chunk source and one sample source feed
        // all three renderers. Segment URLs are resolved against the playlist URL. The buffer budget
        // of 16777216 bytes is 256 segments of 65536 (16 MiB).
        HlsChunkSource chunkSource = new HlsChunkSource(
                dataSource,
                playlistUrl,
                playlist,
                bandwidthMeter);
        HlsSampleSource sampleSource = new HlsSampleSource(
                chunkSource,
                loadControl,
                16777216);

        // Video
        // The arguments set 5000 ms allowed joining time and no DRM manager. Dropped frames are
        // reported to the listener in batches of 50.
        MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(
                context,
                sampleSource,
                MediaCodecSelector.DEFAULT,
                MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT,
                5000L,
                null,
                true,
                mainHandler,
                videoPlayer.videoRendererListener,
                50);

        // Audio
        MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(
                sampleSource,
                MediaCodecSelector.DEFAULT,
                null,
                true, mainHandler, videoPlayer.audioRendererListener, AudioCapabilities.getCapabilities(context),
                AudioManager.STREAM_MUSIC);

        // Text
        TextTrackRenderer textRenderer = new TextTrackRenderer(
                sampleSource,
                videoPlayer.textRenderer,
                mainHandler.getLooper());

        // The renderers go to the player in the order video, audio, text.
        renderers[0] = videoRenderer;
        renderers[1] = audioRenderer;
        renderers[2] = textRenderer;

        videoPlayer.prepareRenderers(renderers);

    }

    @Override
    public void onSingleManifest(HlsPlaylist playlist) {
        // This is called once, on the handler's Looper, when the playlist has loaded.
        buildRenderers(playlist);
    }

    @Override
    public void onSingleManifestError(IOException e) {
        // No renderers are prepared; only the listener learns of the failure.
        if (videoPlayer.listener != null) {
            videoPlayer.listener.onError(e.getMessage());
        }
    }
}
