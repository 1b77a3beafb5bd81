/*
 * ScaleFactory whose detectors are NullScaleGesture objects and whose recreateActivity does
 * nothing.
 */
package com.selvilor.sqleditor;

import android.app.Activity;
import android.content.Context;

public final class NoOpScaleFactory extends ScaleFactory
{
  @Override
  public final ScaleGesture createScaleDetector(Context context, ScaleListener scaleListener)
  {
    return new NullScaleGesture();
  }

  @Override
  public final void recreateActivity(Activity activity)
  {
  }
}
