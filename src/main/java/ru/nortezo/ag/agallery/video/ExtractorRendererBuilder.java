package ru.nortezo.ag.agallery.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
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
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(videoPlayer.handler, null);
        DefaultUriDataSource dataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);

        // One source reads the whole file and feeds all three renderers. The allocator hands out
        // 65536-byte (64 KiB) segments; the buffer budget of 16777216 bytes is 256 of them (16 MiB).
        ExtractorSampleSource sampleSource = new ExtractorSampleSource(
                uri,
                dataSource,
                new DefaultAllocator(65536),
                16777216);

        prepareRenderers(sampleSource, sampleSource, sampleSource);
    }
}
