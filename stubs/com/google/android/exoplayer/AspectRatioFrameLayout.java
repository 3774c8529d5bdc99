/*
 * Stand-in for ExoPlayer r1's AspectRatioFrameLayout, written for this project's build and tests.
 * It decodes and renders nothing; the layout itself works.
 */
package com.google.android.exoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that shrinks its measured width or height so that width / height equals the ratio
 * given to setAspectRatio.
 */
public final class AspectRatioFrameLayout extends FrameLayout {

  private float aspectRatio;

  public AspectRatioFrameLayout(Context context) {
    super(context);
  }

  public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * A ratio of 0 or less leaves the size unconstrained.
   */
  public void setAspectRatio(float widthHeightRatio) {
    if (aspectRatio != widthHeightRatio) {
      aspectRatio = widthHeightRatio;
      requestLayout();
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int width = getMeasuredWidth();
    int height = getMeasuredHeight();
    if (aspectRatio <= 0 || width == 0 || height == 0) {
      return;
    }
    // For example 1000x1000 becomes 1000x500 at ratio 2 and 500x1000 at ratio 0.5.
    if ((float) width / height > aspectRatio) {
      width = Math.round(height * aspectRatio);
    } else {
      height = Math.round(width / aspectRatio);
    }
    super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
  }
}
