/*
 * ScaleGesture that ignores every touch event and reports 0 for scale factor and both focus
 * coordinates; it has no listener to call.
 */
package com.selvilor.sqleditor;

import android.view.MotionEvent;

public final class NullScaleGesture extends ScaleGesture
{
  @Override
  public final float getScaleFactor()
  {
    return 0.0F;
  }

  @Override
  public final void onTouchEvent(MotionEvent motionEvent)
  {
  }

  @Override
  public final float getFocusX()
  {
    return 0.0F;
  }

  @Override
  public final float getFocusY()
  {
    return 0.0F;
  }
}
