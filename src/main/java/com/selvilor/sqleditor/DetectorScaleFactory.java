/*
 * ScaleFactory that creates pinch detectors backed by the platform ScaleGestureDetector and does
 * nothing when asked to recreate an activity.
 */
package com.selvilor.sqleditor;

import android.app.Activity;
import android.content.Context;

public final class DetectorScaleFactory extends ScaleFactory
{
  @Override
  public final ScaleGesture createScaleDetector(Context context, ScaleListener scaleListener)
  {
    return new ScaleGestureWrapper(context, scaleListener);
  }

  @Override
  public final void recreateActivity(Activity activity)
  {
  }
}
