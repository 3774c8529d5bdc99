package ru.nortezo.ag.agallery.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.chunk.ChunkSampleSource;
import com.google.android.exoplayer.chunk.FormatEvaluator;
import com.google.android.exoplayer.dash.DashChunkSource;
import com.google.android.exoplayer.dash.DefaultDashTrackSelector;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescriptionParser;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.ManifestFetcher;

import java.io.IOException;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
final class DashRendererBuilder extends MediaSourceLoader implements ManifestFetcher.ManifestCallback<MediaPresentationDescription> {

    private final ManifestFetcher<MediaPresentationDescription> manifestFetcher;
    /**
     * This is sent as the User-Agent for the manifest request and every chunk request.
     */
    private final String userAgent = "android";

    DashRendererBuilder(Context context, ExoPlayerVideo videoPlayer, String url) {
        super(context, videoPlayer);
        MediaPresentationDescriptionParser parser = new MediaPresentationDescriptionParser();
        manifestFetcher = new ManifestFetcher<MediaPresentationDescription>(url, new DefaultUriDataSource(context, userAgent), parser);
    }

    @Override
    void load() {
        // Callbacks arrive on the player's handler Looper, so renderers are built on that thread.
        manifestFetcher.singleLoad(videoPlayer.handler.getLooper(), this);
    }

    private void buildRenderers() {
        // One load control is shared by all three sources. The allocator hands out 65536-byte (64
        // KiB) segments.
        DefaultLoadControl loadControl = new DefaultLoadControl(new DefaultAllocator(
                65536));

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(videoPlayer.handler, null);

        // The evaluator picks the video representation from measured bandwidth; audio and text
        // get none. The buffer budget of 13107200 bytes is 200 segments of 65536 (12.5 MiB). Audio
        // gets 54 segments and text gets 2.
        prepareRenderers(
                buildSource(DefaultDashTrackSelector.newVideoInstance(context, true, false),
                        new FormatEvaluator.AdaptiveEvaluator(bandwidthMeter), bandwidthMeter, loadControl, 13107200),
                buildSource(DefaultDashTrackSelector.newAudioInstance(), null, bandwidthMeter, loadControl, 3538944),
                buildSource(DefaultDashTrackSelector.newTextInstance(), null, bandwidthMeter, loadControl, 131072));
    }

    /**
     * One chunk source of the manifest for the tracks that trackSelector picks. The last argument
     * of DashChunkSource is the live-edge latency, 30000 ms.
     */
    private ChunkSampleSource buildSource(DefaultDashTrackSelector trackSelector, FormatEvaluator evaluator,
                                          DefaultBandwidthMeter bandwidthMeter, DefaultLoadControl loadControl,
                                          int bufferSize) {
        DashChunkSource chunkSource = new DashChunkSource(
                manifestFetcher,
                trackSelector,
                new DefaultUriDataSource(context, bandwidthMeter, userAgent),
                evaluator,
                30000L);
        return new ChunkSampleSource(chunkSource, loadControl, bufferSize);
    }

    @Override
    public void onSingleManifest(MediaPresentationDescription manifest) {
        // This is called once, on the handler's Looper, when the manifest has loaded. The chunk
        // sources read the manifest through manifestFetcher.
        buildRenderers();
    }

    @Override
    public void onSingleManifestError(IOException e) {
        // No renderers are prepared; only the listener learns of the failure.
        if (videoPlayer.listener != null) {
            videoPlayer.listener.onError(e.getMessage());
        }
    }
}
