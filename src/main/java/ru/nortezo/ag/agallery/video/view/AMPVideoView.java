/*
 * A FrameLayout that shows AMPMediaPlayer video on a SurfaceView inside an AspectRatioFrameLayout,
 * with an optional subtitle layer and a control overlay. It is its controller's AMPControllable
 * and forwards each call to the player, and playerListener sends player events back to the
 * controller. Playback needs both a surface and a URL: setUrl and surfaceCreated each hand them to
 * the player once the other is present. surfaceDestroyed releases the player and replaces it with
 * a fresh one.
 */
package ru.nortezo.ag.agallery.video.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.SubtitleLayout;

import java.lang.reflect.Constructor;
import java.util.List;

import ru.nortezo.ag.agallery.R;
import ru.nortezo.ag.agallery.video.AMPMediaPlayer;
import ru.nortezo.ag.agallery.video.control.AMPControllable;
import ru.nortezo.ag.agallery.video.control.AMPController;
import ru.nortezo.ag.agallery.video.control.AMPDefaultController;

public class AMPVideoView extends FrameLayout implements SurfaceHolder.Callback, AMPControllable {

  private AMPMediaPlayer mediaPlayer;
  private AMPController controller;
  private AspectRatioFrameLayout aspectRatioLayout;
  private SubtitleLayout subtitleLayout;
  private SurfaceHolder surfaceHolder;
  private String url;

  public AMPVideoView(Context context) {
    super(context);
    init(context, null, 0, 0);
  }

  public AMPVideoView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AMPVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs, defStyleAttr, 0);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public AMPVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init(context, attrs, defStyleAttr, defStyleRes);
  }

  /**
   * Sets the child order: aspectRatioLayout holds the surface and then the subtitles, and
   * setController adds the control view last so it is drawn on top.
   */
  private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    aspectRatioLayout = new AspectRatioFrameLayout(context);
    LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    params.gravity = Gravity.CENTER;
    addView(aspectRatioLayout, params);

    SurfaceView surfaceView = new SurfaceView(context);
    surfaceView.getHolder().addCallback(this);
    // On API 10 and below the holder type has to be set for the surface to take video frames.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
      surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

    }
    LayoutParams surfaceParams =
            new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    surfaceParams.gravity = Gravity.CENTER;
    aspectRatioLayout.addView(surfaceView, surfaceParams);

    final AMPController newController;
    LayoutInflater inflater = LayoutInflater.from(context);
    if (attrs != null) {
      // XML attributes choose the control layout, which defaults to amp_layout_default_control,
      // and optionally a controller class name.
      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AMPVideoView, defStyleAttr, defStyleRes);

      int controlLayoutId = a.getResourceId(R.styleable.AMPVideoView_controlLayout, R.layout.amp_layout_default_control);
      View controlView = inflater.inflate(controlLayoutId, null, false);

      // The named class needs a public (Context, View) constructor and has to extend
      // AMPController. Any failure to load or construct it, and a wrong type, all become an
      // IllegalArgumentException.
      String behaviorClassName = a.getString(R.styleable.AMPVideoView_controlLayoutBehavior);
      if (behaviorClassName != null) {
        try {
          Class<?> clazz = Class.forName(behaviorClassName);
          Constructor<?> constructor = clazz.getConstructor(Context.class, View.class);
          Object object = constructor.newInstance(context, controlView);
          if (object instanceof AMPController) {
            newController = (AMPController) object;
          } else {
            throw new IllegalArgumentException();
          }

        } catch (Exception e) {
          throw new IllegalArgumentException();
        }
      } else {
        newController = new AMPDefaultController(context, controlView);
      }

      a.recycle();
    } else {
      // The inflater gets this view as parent only to build layout params. It is not attached
      // here, so setController can add it.
      View controlView = inflater.inflate(R.layout.amp_layout_default_control, this, false);
      newController = new AMPDefaultController(context, controlView);
    }

    // The subtitle layer exists only on API 16 and up. Otherwise it stays null and onCues skips
    // it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      subtitleLayout = new SubtitleLayout(context);
      LayoutParams subtitleParams =
              new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      subtitleParams.gravity = Gravity.CENTER;
      aspectRatioLayout.addView(subtitleLayout, subtitleParams);
    } else {
      subtitleLayout = null;
    }

    mediaPlayer = new AMPMediaPlayer(context);
    mediaPlayer.setMediaPlayerListener(playerListener);

    // In the layout editor the controls show their ready state instead of the loading spinner.
    if (isInEditMode()) {
      newController.setState(AMPController.STATE_READY_TO_PLAY);
    } else {
      newController.setState(AMPController.STATE_LOADING);
    }

    // this.controller is still null here, so setController's inequality check passes and the
    // control view gets added.
    this.setController(newController);
  }

  /**
   * A null or unchanged URL is ignored. Without a surface the URL is only stored, and
   * surfaceCreated loads it later.
   */
  public void setUrl(String url) {
    if (url != null && !url.equals(this.url)) {
      this.url = url;
      if (surfaceHolder != null) {
        mediaPlayer.setSurfaceHolder(surfaceHolder);
        mediaPlayer.setUrl(this.url);
      }
    }
  }

  public void setController(AMPController controller) {
    setController(controller, true);
  }

  /**
   * When the overlay is swapped, every child except aspectRatioLayout is removed and the new
   * control view is added. Passing null removes the old overlay. With addToLayout false the caller
   * places the view.
   */
  public void setController(AMPController controller, boolean addToLayout) {
    if (controller != this.controller) {
      this.controller = controller;
      View controlView;
      if (this.controller != null) {
        this.controller.setControllable(this);
        controlView = this.controller.getControllerView();
      } else {
        controlView = null;
      }
      if (addToLayout) {
        // if there is more than one child, remove all views except the aspect ratio layout
        int childCount = getChildCount();
        if (childCount > 1) {
          // Backwards, so removing a child does not shift the ones still to be visited.
          for (int i = childCount - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child != aspectRatioLayout) {
              removeView(child);
            }
          }
        }
        // add the controls
        if (controlView != null) {
          addView(controlView);
        }
      }
    }
  }

  public AMPController getController() {
    return controller;
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    surfaceHolder = holder;
    mediaPlayer.setSurfaceHolder(surfaceHolder);
    if (url != null) {
      mediaPlayer.setUrl(url);
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    // release also clears url, so setUrl accepts the same address again once a new surface exists.
    surfaceHolder = null;
    release();
  }

  /*
   * ------------------ AMPControllable methods --------------------------------
   */

  @Override
  public void start() {
    mediaPlayer.start();
  }

  @Override
  public void pause() {
    mediaPlayer.pause();
  }

  @Override
  public void seekTo(int pos) {
    mediaPlayer.seekTo(pos);
  }

  @Override
  public void release() {
    // The released player is replaced by a new one with the same listener, so a later
    // surfaceCreated or setUrl can load media again.
    mediaPlayer.release();
    mediaPlayer = new AMPMediaPlayer(getContext());
    mediaPlayer.setMediaPlayerListener(playerListener);
    url = null;
  }

  @Override
  public int getDuration() {
    return mediaPlayer.getDuration();
  }

  @Override
  public int getCurrentPosition() {
    return mediaPlayer.getCurrentPosition();
  }

  @Override
  public boolean isPlaying() {
    return mediaPlayer.isPlaying();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Every touch lets the controller reveal its controls before the normal touch handling runs.
    controller.clickMediaPlayer();
    return super.onTouchEvent(event);
  }

  private final AMPMediaPlayer.AMPMediaPlayerListener playerListener = new AMPMediaPlayer.AMPMediaPlayerListener() {
    @Override
    public void onError(String message) {
      controller.error(message);
    }

    @Override
    public void onPrepared() {
      // The duration passed on is read from the player when it reports ready.
      controller.readyToPlay(mediaPlayer.getDuration());
    }

    @Override
    public void onCompletion() {
      controller.playbackFinished();
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
      // For 1280x720 with pixel ratio 1.0 the aspect ratio is 1.777. A height of 0 falls back to
      // 1.
      float pixelRatio = 1;
      if (height > 0) {
        pixelRatio = ((float) width) * pixelWidthHeightRatio / height;
      }
      aspectRatioLayout.setAspectRatio(pixelRatio);
      requestLayout();
    }

    @Override
    public void onBuffering(int percent) {
      controller.buffering(percent);

    }

    @Override
    public void onSeekComplete() {
      controller.seekComplete();
    }

    @Override
    public void onCues(List<Cue> cues) {
      if (subtitleLayout != null) {
        subtitleLayout.setCues(cues);
      }
    }
  };
}
