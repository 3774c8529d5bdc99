/*
 * Loads a Smooth Streaming manifest once and builds the three renderers from it. load() fetches
 * the manifest on the player handler's looper; success goes through onSingleManifest to
 * buildRenderers, and failure reports the exception message. buildRenderers refuses protected
 * content. It then creates one chunk source per track type from the same manifest fetcher,
 * bandwidth meter and load control, and hands video, audio and text renderers to
 * ExoPlayerVideo.prepareRenderers, which prepares the player. The renderer settings repeat those
 * in MediaSourceLoader.prepareRenderers rather than calling it.
 */
package ru.nortezo.ag.agallery.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.os.Build;
import android.os.Handler;

import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.chunk.ChunkSampleSource;
import com.google.android.exoplayer.chunk.FormatEvaluator;
import com.google.android.exoplayer.smoothstreaming.DefaultSmoothStreamingTrackSelector;
import com.google.android.exoplayer.smoothstreaming.SmoothStreamingChunkSource;
import com.google.android.exoplayer.smoothstreaming.SmoothStreamingManifest;
import com.google.android.exoplayer.smoothstreaming.SmoothStreamingManifestParser;
import com.google.android.exoplayer.text.TextTrackRenderer;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.ManifestFetcher;

import java.io.IOException;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
final class SmoothStreamingLoader extends MediaSourceLoader implements ManifestFetcher.ManifestCallback<SmoothStreamingManifest> {

    private final String manifestUrl;
    private final ManifestFetcher<SmoothStreamingManifest> manifestFetcher;
    /**
     * Sent as the user agent for the manifest request and for every chunk request.
     */
    private final String userAgent = "android";

    SmoothStreamingLoader(Context context, ExoPlayerVideo videoPlayer, String url) {
        super(context, videoPlayer);
        this.manifestUrl = url;
        SmoothStreamingManifestParser parser = new SmoothStreamingManifestParser();
        // The fetcher is also passed to each chunk source, so all three track types read the same
        // manifest.
        manifestFetcher = new ManifestFetcher<SmoothStreamingManifest>(url, new DefaultHttpDataSource(userAgent, null), parser);
    }

    @Override
    void load() {
        // Both callbacks come back on the looper of the player's handler.
        manifestFetcher.singleLoad(videoPlayer.handler.getLooper(), this);
    }

    public void buildRenderers(SmoothStreamingManifest manifest) {
        Handler mainHandler = videoPlayer.handler;

        TrackRenderer[] renderers = new TrackRenderer[3];

        // One allocator of 65536-byte segments is shared by all three sample sources through this
        // load control.
        DefaultLoadControl loadControl = new DefaultLoadControl(new DefaultAllocator(
                65536));

        // The meter measures chunk downloads and drives the video's adaptive format choice; the
        // null listener means no bandwidth events are sent.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(mainHandler, null);

        // Protected content is reported and abandoned before any source is built, so the player is
        // never prepared for it.
        if (manifest.protectionElement != null) {
            if (videoPlayer.listener != null) {
                videoPlayer.listener.onError("This media has a Drm protection.");
            }
            return;
        }

        //Видео
        DefaultUriDataSource dataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);
        // Video tracks are filtered to what the device can play (true), protected HD content is
        // not filtered out (false), quality adapts to the measured bandwidth, and 30000 ms is the
        // live-edge latency.
        SmoothStreamingChunkSource chunkSource = new SmoothStreamingChunkSource(
                manifestFetcher,
                DefaultSmoothStreamingTrackSelector.newVideoInstance(context, true, false),
                dataSource,
                new FormatEvaluator.AdaptiveEvaluator(bandwidthMeter),
                30000L);

        // The buffer contribution is 13107200 bytes, which is 200 segments of 65536.
        ChunkSampleSource sampleSource = new ChunkSampleSource(
                chunkSource,
                loadControl,
                13107200);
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

        //Аудио
        dataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);
        // Audio and text use no format evaluator (null), so they do not adapt to bandwidth.
        chunkSource = new SmoothStreamingChunkSource(
                manifestFetcher,
                DefaultSmoothStreamingTrackSelector.newAudioInstance(),
                dataSource,
                null,
                30000L);

        // 3538944 bytes, which is 54 segments of 65536.
        sampleSource = new ChunkSampleSource(
                chunkSource,
                loadControl,
                3538944);
        MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(
                sampleSource,
                MediaCodecSelector.DEFAULT,
                null,
                true, mainHandler, videoPlayer.audioRendererListener, AudioCapabilities.getCapabilities(context),
                AudioManager.STREAM_MUSIC);

        //Доп текст
        dataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);
        chunkSource = new SmoothStreamingChunkSource(
                manifestFetcher,
                DefaultSmoothStreamingTrackSelector.newTextInstance(),
                dataSource,
                null,
                30000L);
        // 131072 bytes, which is two segments of 65536.
        sampleSource = new ChunkSampleSource(
                chunkSource,
                loadControl,
                131072);
        TextTrackRenderer textRenderer = new TextTrackRenderer(
                sampleSource,
                videoPlayer.textRenderer,
                mainHandler.getLooper());

        // Передаём рендереры проигрывателю: видео, аудио, текст
        renderers[0] = videoRenderer;
        renderers[1] = audioRenderer;
        renderers[2] = textRenderer;

        // Order matters: index 0 must be the video renderer, because prepareRenderers sends the
        // surface there.
        videoPlayer.prepareRenderers(renderers);

    }

    @Override
    public void onSingleManifest(SmoothStreamingManifest manifest) {
        buildRenderers(manifest);
    }

    @Override
    public void onSingleManifestError(IOException e) {
        // A failed fetch leaves the player unprepared, and only the message reaches the listener.
        if (videoPlayer.listener != null) {
            videoPlayer.listener.onError(e.getMessage());
        }
    }
}
