/*
 * Common base for the two playback back ends. It holds the listener and the display surface
 * holder, set through setListener and setDisplay, which subclasses read when loading a source and
 * forwarding events. Both subclasses report an error if no surface is set before setDataSource.
 */
package ru.nortezo.ag.agallery.video;

import android.view.SurfaceHolder;

abstract class VideoPlayer {

    /**
     * May stay null; every subclass checks it before each callback.
     */
    AMPMediaPlayer.AMPMediaPlayerListener listener = null;

    SurfaceHolder surfaceHolder = null;

    void setListener(AMPMediaPlayer.AMPMediaPlayerListener listener) {
        this.listener = listener;
    }

    abstract boolean isPlaying();

    abstract void pause();

    abstract void release();

    abstract void reset();

    abstract void seekTo(int msec);

    abstract void setDataSource(String dataPath);

    void setDisplay(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
    }

    abstract void start();

    abstract void stop();

    abstract int getCurrentPosition();

    abstract int getDuration();
}
