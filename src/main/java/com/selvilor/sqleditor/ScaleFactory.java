/*
 * Abstract source of pinch detectors and of activity recreation; subclasses choose
 * platform-backed, inert or recreating behaviour.
 */
package com.selvilor.sqleditor;

import android.app.Activity;
import android.content.Context;

public abstract class ScaleFactory
{
  public abstract ScaleGesture createScaleDetector(Context context, ScaleListener scaleListener);

  public abstract void recreateActivity(Activity activity);
}
