/*
 * Applies pinch zoom to the grid: the new scale is clamped to 0.5–2.0, the grid's paints are
 * rebuilt at that scale, and both scroll offsets are shifted so the content under the pinch focus
 * stays near the fingers.
 */
package com.selvilor.sqleditor;

final class DataGridZoomListener extends ScaleListener {
  final DataGrid grid;

  DataGridZoomListener(DataGrid value) {
    grid = value;
  }

  @Override
  public final boolean onScale(ScaleGesture detector)
  {
    DataGrid.markLongPressHandled(grid);
    float scale = grid.scale * detector.getScaleFactor();
    // Example: scale 1.8 times factor 1.25 gives 2.25, which is clamped to 2.0.
    if (scale > 2.0F)
    {
      scale = 2.0F;
    }
    else if (scale < 0.5F)
    {
      scale = 0.5F;
    }
    // If clamping leaves the scale unchanged, nothing is rebuilt or redrawn.
    if (scale != grid.scale)
    {
      grid.scale = scale;
      grid.createPaints();
      // Example: focus 100, factor 2, scrollX 50 gives xOffset 100 - 50 = 50 and a new scrollX of
      // 50 + 100 = 150.
      float xOffset = detector.getFocusX() - detector.getFocusX() / detector.getScaleFactor();
      grid.scrollX = xOffset + grid.scrollX * detector.getScaleFactor();
      // Offsets below 0 are reset to 0, so zooming out cannot scroll past the top-left edge.
      if (grid.scrollX < 0.0F)
        grid.scrollX = 0.0F;
      float yOffset = detector.getFocusY() - detector.getFocusY() / detector.getScaleFactor();
      grid.scrollY = yOffset + grid.scrollY * detector.getScaleFactor();
      if (grid.scrollY < 0.0F)
        grid.scrollY = 0.0F;
      grid.invalidate();
    }
    return true;
  }


}
