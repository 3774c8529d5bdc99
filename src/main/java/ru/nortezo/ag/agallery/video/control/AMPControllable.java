package ru.nortezo.ag.agallery.video.control;

/**
 * This interface define methods for control Video implementation.
 * This interface using by {@link ru.nortezo.ag.agallery.video.control.AMPController} instance.
 */
public interface AMPControllable {
    /**
     * Starts the video playback.
     */
    void start();

    /**
     * Pauses the video playback.
     */
    void pause();

    /**
     * Releases the video resources.
     */
    void release();

    /**
     * Moves the media to specified time position.
     *
     * @param msec the offset in milliseconds from the start to seek to
     */
    void seekTo(int msec);

    /**
     * Gets the duration of the file.
     *
     * @return the duration in milliseconds
     */
    int getDuration();

    /**
     * Gets the current playback position.
     *
     * @return the current position in milliseconds
     */
    int getCurrentPosition();

    /**
     * Checks whether the video is playing.
     *
     * @return {@code true} if currently playing, {@code false} otherwise
     */
    boolean isPlaying();
}
