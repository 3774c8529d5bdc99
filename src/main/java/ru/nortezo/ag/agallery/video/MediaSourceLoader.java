package ru.nortezo.ag.agallery.video;

import android.annotation.TargetApi;
import android.content.Context;

/**
 * Builds renderers for one source of videoPlayer; load() starts the work.
 */
@TargetApi(16)
abstract class MediaSourceLoader {

    final Context context;
    final ExoPlayerVideo videoPlayer;

    protected MediaSourceLoader(Context context, ExoPlayerVideo videoPlayer) {
        this.videoPlayer = videoPlayer;
        this.context = context;
    }

    abstract void load();

}
