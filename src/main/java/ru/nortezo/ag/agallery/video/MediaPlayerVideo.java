/*
 * Drives the platform MediaPlayer behind the VideoPlayer contract, keeping its own state field so
 * that calls MediaPlayer would reject in the current state are skipped instead. setDataSource
 * opens a file, asset or network URL, moves to STATE_PREPARING and prepares asynchronously. The
 * prepared and completion callbacks advance the state, and start, pause, stop, reset and release
 * move it on from there. Each MediaPlayer callback is forwarded to the shared listener, and
 * failures are both logged and reported through onError. release swaps in a fresh MediaPlayer with
 * the same callbacks, so the object can be loaded again afterwards.
 */
package ru.nortezo.ag.agallery.video;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

class MediaPlayerVideo extends VideoPlayer {

    /**
     * Состояния проигрывателя
     */
    private static final int STATE_IDLE = 0;       //иницилизация проигрывателя
    private static final int STATE_PREPARING = 1;  //подготовка к рабору
    private static final int STATE_PREPARED = 2;   //можно начитать
    private static final int STATE_PLAYING = 3;    //воспроизведение
    private static final int STATE_PAUSED = 4;     //пауза
    private static final int STATE_STOPPED = 5;    //остановлен
    private static final int STATE_COMPLETED = 6;  //воспроизведение завершено

    private final Context context;
    private MediaPlayer player;

    /**
     * Only this object's own code changes the state: the public methods and the prepared and
     * completion callbacks.
     */
    private int state;

    MediaPlayerVideo(Context context) {
        this.context = context;
        state = STATE_IDLE;
        // The listener fields used below are declared after the constructor but are already set,
        // because Java runs field initializers before the constructor body.
        player = new MediaPlayer();
        player.setOnErrorListener(errorListener);
        player.setOnSeekCompleteListener(seekCompleteListener);
        player.setOnPreparedListener(preparedListener);
        player.setOnCompletionListener(completionListener);
        player.setOnVideoSizeChangedListener(videoSizeListener);
        player.setOnBufferingUpdateListener(bufferingListener);
    }

    @Override
    public boolean isPlaying() {
        // Asks MediaPlayer directly rather than consulting the state field.
        return player.isPlaying();
    }

    @Override
    public void pause() {
        // Pauses only while playing; in every other state the call does nothing and the state is
        // unchanged.
        if (state == STATE_PLAYING) {
            player.pause();
            state = STATE_PAUSED;
        }
    }

    @Override
    public void release() {
        // Frees the native player, then builds a new one wired to the same callbacks and returns
        // to STATE_IDLE, so setDataSource can be called again on this object.
        player.release();
        player = new MediaPlayer();
        player.setOnErrorListener(errorListener);
        player.setOnSeekCompleteListener(seekCompleteListener);
        player.setOnPreparedListener(preparedListener);
        player.setOnCompletionListener(completionListener);
        player.setOnVideoSizeChangedListener(videoSizeListener);
        player.setOnBufferingUpdateListener(bufferingListener);
        state = STATE_IDLE;
    }

    @Override
    public void reset() {
        // Returns to STATE_IDLE; the next setDataSource applies the surface and stream settings
        // again.
        player.reset();
        state = STATE_IDLE;
    }

    @Override
    public void seekTo(int msec) {
        // Seeks only in states where a source is prepared. An unknown duration (-1) or a target
        // past the end drops the request: with a 60000 ms duration, 70000 is ignored while 60000
        // is passed on. Negative values are not filtered here.
        if (state == STATE_PLAYING || state == STATE_PREPARED || state == STATE_COMPLETED || state == STATE_PAUSED) {
            int duration= player.getDuration();
            if(duration==-1 || msec>duration){
                return;
            }
            player.seekTo(msec);
        }
    }

    @Override
    public void start() {
        // Start is allowed from prepared, completed and paused; calling it while already playing,
        // idle or still preparing does nothing.
        if (state == STATE_PREPARED || state == STATE_COMPLETED || state == STATE_PAUSED) {
            player.start();
            state = STATE_PLAYING;
        }
    }

    @Override
    public void stop() {
        // stop is followed by reset, so a stopped player is idle and needs a new setDataSource
        // before start() will act again.
        if (state == STATE_PLAYING || state == STATE_PREPARED || state == STATE_COMPLETED || state == STATE_PAUSED) {
            player.stop();
            player.reset();
            state = STATE_IDLE;
        }
    }

    @Override
    public void setDataSource(String dataPath) {
        // Only an idle player accepts a source. In any other state the else branch resets and
        // calls this method once more, which then takes this branch.
        if (state == STATE_IDLE) {
            if (surfaceHolder == null) {
                Log.e("AMPMediaPlayerApi10", "SurfaceHolder is null!");
                if (listener != null) {
                    listener.onError("SurfaceHolder is null!");
                }
                return;
            }
            // These settings are applied before the path is checked, so they are in place even
            // when a null path is rejected.
            player.setScreenOnWhilePlaying(true);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDisplay(surfaceHolder);
            if (dataPath == null) {
                Log.e("AMPMediaPlayerApi10", "Data path cannot be null!");
                if (listener != null) {
                    listener.onError("Data path cannot be null!");
                }
                return;
            }

            int idx = dataPath.indexOf("://");
            if (idx > 0) {
                String protocol = dataPath.substring(0, idx);
                String path = dataPath.substring(idx + "://".length(), dataPath.length());
                try {
                    switch (protocol) {
                        case "file":
                            File file = new File(path);
                            FileInputStream fis = new FileInputStream(file);
                            FileDescriptor fd = fis.getFD();
                            // The stream is closed once setDataSource has returned or thrown.
                            try {
                                player.setDataSource(fd);
                            } finally {
                                fis.close();
                            }
                            state = STATE_PREPARING;
                            player.prepareAsync();
                            break;
                        case "assets":
                            AssetManager assetManager = context.getResources().getAssets();
                            // The asset is read through its descriptor with a start offset and
                            // length, because an asset descriptor points into a range of a larger
                            // file.
                            AssetFileDescriptor afd = assetManager.openFd(path);
                            try {
                                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                            } finally {
                                afd.close();
                            }
                            state = STATE_PREPARING;
                            player.prepareAsync();
                            break;
                        case "http":
                        case "https":
                        case "rtsp":
                            // Network schemes get the full original URL, not the stripped path.
                            player.setDataSource(dataPath);
                            state = STATE_PREPARING;
                            player.prepareAsync();
                            break;
                        default:
                            // An unknown scheme is reported, but the state stays at STATE_IDLE.
                            if (listener != null) {
                                listener.onError("Unknown data source :");
                            }
                            break;
                    }
                } catch (IOException e) {
                    // The state stays STATE_IDLE and the listener is told.
                    Log.e("AMPMediaPlayerApi10", e.getMessage());
                    if (listener != null) {
                        listener.onError(e.getMessage());
                    }
                }
            } else {
                Log.e("AMPMediaPlayerApi10", "Unknown data source :");
                if (listener != null) {
                    listener.onError("Unknown data source :");
                }
            }
        } else {
            reset();
            setDataSource(dataPath);
        }
    }

    @Override
    public int getDuration() {
        return player.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    private final MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            if (listener != null) {
                // MediaPlayer gives only width and height, so the rotation and pixel-ratio
                // arguments are fixed at 1 and 1f.
                listener.onVideoSizeChanged(width, height, 1, 1f);
            }
        }
    };

    private final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.e("AMPMediaPlayerApi10", "Error: what = " + what + " extra = " + extra);
            if (listener != null) {
                listener.onError("Error: what = " + what + " extra = " + extra);
            }
            // Returning true tells MediaPlayer the error is handled, so it does not go on to call
            // the completion listener; the state field is not changed.
            return true;
        }
    };

    private final MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            if (listener != null) {
                listener.onSeekComplete();
            }
        }
    };

    private final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Reaching STATE_PREPARED here is what lets start() and seekTo() act.
            state = STATE_PREPARED;
            if (listener != null) {
                listener.onPrepared();
            }
        }
    };

    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // STATE_COMPLETED still allows start and seekTo, so playback can restart without
            // reloading.
            state = STATE_COMPLETED;
            if (listener != null) {
                listener.onCompletion();
            }
        }
    };

    private final MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            if (listener != null) {
                listener.onBuffering(percent);
            }
        }
    };

}
