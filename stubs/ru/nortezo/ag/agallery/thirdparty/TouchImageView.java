/*
 * Stand-in for the third-party zoomable TouchImageView, which no registry serves for this support
 * library stack. It is a plain ImageView that inflates from a layout; it does not zoom.
 */
package ru.nortezo.ag.agallery.thirdparty;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

  public TouchImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
