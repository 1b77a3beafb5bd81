/*
 * Base pinch gesture whose defaults ignore touches and report 0 for scale and focus; subclasses
 * override what they support.
 */
package com.selvilor.sqleditor;

import android.view.MotionEvent;

public abstract class ScaleGesture
{
  public float getScaleFactor()
  {
    return 0.0F;
  }

  public void onTouchEvent(MotionEvent motionEvent)
  {
  }

  public float getFocusX()
  {
    return 0.0F;
  }

  public float getFocusY()
  {
    return 0.0F;
  }
}
