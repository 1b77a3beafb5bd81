/*
 * ScaleFactory that creates platform-backed pinch detectors and, unlike the two other factories
 * here, restarts the activity through Activity.recreate when asked.
 */
package com.selvilor.sqleditor;

import android.app.Activity;
import android.content.Context;

public final class RecreatingScaleFactory extends ScaleFactory
{
  @Override
  public final ScaleGesture createScaleDetector(Context context, ScaleListener scaleListener)
  {
    return new ScaleGestureWrapper(context, scaleListener);
  }

  @Override
  public final void recreateActivity(Activity activity)
  {
    activity.recreate();
  }
}
