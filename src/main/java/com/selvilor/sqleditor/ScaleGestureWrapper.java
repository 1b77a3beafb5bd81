/*
 * Adapts the platform ScaleGestureDetector to ScaleGesture. Touch events are passed on to the
 * detector, and the getters read its scale factor and focus point back. Each onScale callback from
 * the detector is forwarded to the ScaleListener with this wrapper as the argument, so the
 * listener reads values through the wrapper.
 */
package com.selvilor.sqleditor;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public final class ScaleGestureWrapper extends ScaleGesture
  implements ScaleGestureDetector.OnScaleGestureListener
{
  ScaleListener listener;
  ScaleGestureDetector detector;

  public ScaleGestureWrapper(Context context, ScaleListener listener)
  {
    this.listener = listener;
    // The wrapper passes itself as the detector's listener, so the onScale, onScaleBegin and
    // onScaleEnd methods below receive its callbacks.
    detector = new ScaleGestureDetector(context, this);
  }

  @Override
  public final float getScaleFactor()
  {
    return detector.getScaleFactor();
  }

  @Override
  public final void onTouchEvent(MotionEvent motionEvent)
  {
    detector.onTouchEvent(motionEvent);
  }

  @Override
  public final float getFocusX()
  {
    return detector.getFocusX();
  }

  @Override
  public final float getFocusY()
  {
    return detector.getFocusY();
  }

  @Override
  public final boolean onScale(ScaleGestureDetector detector)
  {
    // Without a listener this returns false, which tells the detector the event was not handled,
    // so it keeps accumulating the scale change.
    if (this.listener != null)
      return listener.onScale(this);
    return false;
  }

  @Override
  public final boolean onScaleBegin(ScaleGestureDetector detector)
  {
    // Returning true accepts every gesture, so onScale calls follow.
    return true;
  }

  @Override
  public final void onScaleEnd(ScaleGestureDetector detector)
  {
  }
}
