package ru.nortezo.ag.agallery.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.hls.HlsChunkSource;
import com.google.android.exoplayer.hls.HlsPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylistParser;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.ManifestFetcher;

import java.io.IOException;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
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
        // The allocator hands out 65536-byte (64 KiB) segments.
        DefaultLoadControl loadControl = new DefaultLoadControl(new DefaultAllocator(
                65536));

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(videoPlayer.handler, null);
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

        prepareRenderers(sampleSource, sampleSource, sampleSource);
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
