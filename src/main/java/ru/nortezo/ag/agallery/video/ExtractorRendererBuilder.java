package ru.nortezo.ag.agallery.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.text.TextTrackRenderer;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

@TargetApi(16)
final class ExtractorRendererBuilder extends MediaSourceLoader {

    private final Uri uri;
    /**
     * This is sent as the User-Agent when the source is an http(s) URL.
     */
    private final String userAgent = "android";

    ExtractorRendererBuilder(Context context, ExoPlayerVideo videoPlayer, String protocol, String path) {
        super(context, videoPlayer);
        // ExoPlayer reads assets through the "asset" scheme, so "assets://clip.mp4" becomes
        // "asset:///clip.mp4". Any other scheme is joined back unchanged.
        if ("assets".equals(protocol)) {
            this.uri = Uri.parse("asset:///" + path);
        } else {
            this.uri = Uri.parse(protocol + "://" + path);
        }
    }

    @Override
    void load() {
        // There is no manifest to fetch, so the renderers are built at once, on the calling thread.
        buildRenderers();
    }

    private void buildRenderers() {
        Handler mainHandler = videoPlayer.handler;

        // The order is fixed as video, audio, text, matching ExoPlayer.Factory.newInstance(3) and
        // the surface sent to renderers[0].
        TrackRenderer[] renderers = new TrackRenderer[3];

        // The allocator hands out 65536-byte (64 KiB) segments.
        DefaultAllocator allocator = new DefaultAllocator(65536);

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(mainHandler, null);
        DefaultUriDataSource dataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);

        // One source reads the whole file and feeds all three renderers. Its buffer budget of
        // 16777216 bytes is 256 segments of 65536 (16 MiB).
        ExtractorSampleSource sampleSource = new ExtractorSampleSource(
                uri,
                dataSource,
                allocator,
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
}
