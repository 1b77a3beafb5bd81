package com.selvilor.sqleditor;

/** 
 * Receives scale events from a ScaleGesture; the default implementation ignores them.
 */
public class ScaleListener
{
  /**
   * Returning false makes ScaleGestureDetector keep accumulating scale until an event returns
   * true.
   */
  public boolean onScale(ScaleGesture sgw)
  {
    return false;
  }
}
