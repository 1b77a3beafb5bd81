/*
 * Draws a scrollable, zoomable table of string rows from a TableData model onto a Canvas, with a
 * header row, a striped sort column, row and cell highlights and scrollbars. setAdapter and reload
 * post loadRunnable; appendRows measures newly arrived rows and posts a redraw, while loadData
 * resets the counters around model.loadRows and then remeasures. Touches go through handleTouch to
 * the scale detector and then the GestureDetector, whose callbacks change scrollX/scrollY, the
 * selection and the sort order. Column widths, offsets and row height are stored unscaled and
 * multiplied by scale wherever they are used. The paints exist only after createPaints, which
 * setAdapter and refresh call.
 */
package com.selvilor.sqleditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;

public class DataGrid extends View implements GestureDetector.OnGestureListener {

    private final int maxCacheSize = 800;
    private final int scrollbarWidth = 8;

    private Context context = null;
    TableData model = null;
    /**
     * Unscaled width of each column: at least 30 from the header name, widened by any longer cell
     * text.
     */
    private float[] columnWidths = null;
    /**
     * Unscaled left edge of each column, with one extra pixel per column for the grid line; widths
     * 50 and 80 give offsets 0 and 51 and a totalWidth of 132.
     */
    private float[] columnOffsets = null;
    private float rowHeight = 0;
    private float extraWidth;
    private float totalWidth;
    /**
     * Scroll position in scaled pixels; onScroll keeps it between 0 and maxScrollX/maxScrollY.
     */
    float scrollX = 0;
    float scrollY = 0;
    /**
     * Scroll limits are recomputed on every onDraw, so scrolling and flinging use the limits from
     * the last frame.
     */
    private float maxScrollX = 0;
    private float maxScrollY = 0;
    private GestureDetector gestureDetector;
    private ScaleGesture scaleDetector;
    Scroller scroller = null;
    Handler handler = null;
    /**
     * Gates taps, scrolling and flings; set by appendRows and markDataReady, cleared by reload,
     * loadData and detaching.
     */
    boolean dataReady = false;
    /**
     * A value of -1 in selectedRow or selectedColumn means nothing is selected.
     */
    private int selectedRow = -1;
    private int selectedColumn = -1;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private int textSize = 13;
    private int loadingTextSize = 20;
    private Paint measurePaint = new Paint();
    private String[] loadingMessages;
    float scale = 1.0f;
    private OnLongClickListener longClickListener = null;
    /**
     * Index of the last row the most recent onDraw reached; selectNextRow uses it to decide when
     * to scroll.
     */
    int lastVisibleRow = -1;
    Runnable pendingRunnable = null;
    Runnable callback = null;
    /**
     * One-based index of the sorted column (onDraw subtracts 1), or -1 when no sort is active.
     */
    int sortColumn = -1;
    /**
     * loadedCount is the count last passed to appendRows; loadedRows is how many rows have already
     * been measured.
     */
    int loadedCount;
    int loadedRows;
    boolean sortAscending = true;
    boolean loading = false;
    private final Runnable loadRunnable = new DataGridLoadStarter(this);
    final Runnable refreshRunnable = new DataGridInvalidator(this);
    boolean outOfMemory = false;

    private Paint loadingPaint;
    private Paint textPaint;
    private Paint stripePaint;
    private Paint backgroundPaint;
    private Paint headerPaint;
    private Paint selectedRowPaint;
    private Paint selectedCellPaint;
    private Paint scrollbarPaint;
    private Paint gridLinePaint;
    /**
     * When true after the scale detector has run, handleTouch consumes the event without passing
     * it to gestureDetector, and onLongPress does nothing.
     */
    boolean longPressHandled = false;
    private final Runnable showPressRunnable = new DataGridRefreshRunnable(this);
    Runnable flingRunnable = new DataGridFlingRunnable(this);
    boolean scrolling = false;
    /**
     * The event saved by onShowPress for the delayed showPressRunnable.
     */
    MotionEvent pendingEvent = null;

    public DataGrid(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize(context);
    }

    public DataGrid(Context context) {
        super(context);

        initialize(context);
    }

    /**
     * Returns an unscaled width: the text width plus scaled paddingLeft and scaled paddingTop plus
     * extraWidth. The fixed measure spec decides the rest: mode EXACTLY returns its size, AT_MOST
     * caps the result at that size, and any other mode returns the preferred width unchanged.
     */
    private int measureColumn(String val) {
        int widthMode = View.MeasureSpec.getMode(-2147482848);
        int widthSize = View.MeasureSpec.getSize(-2147482848);

        if (widthMode == View.MeasureSpec.EXACTLY) {
            return widthSize;
        }
        int preferredWidth = (int) measurePaint.measureText(val) + getScaledPaddingLeft() + getScaledPaddingTop();
        preferredWidth += (int) extraWidth;
        return widthMode == View.MeasureSpec.AT_MOST ? Math.min(preferredWidth, widthSize) : preferredWidth;
    }

    /**
     * ScaleGestureDetector only exists from API 8 on, so older devices get NoOpScaleFactory;
     * handleTouch feeds scaleDetector on API 8+ only.
     */
    private void initialize(Context context) {
        this.context = context;
        gestureDetector = new GestureDetector(this);
        handler = new Handler();
        ScaleFactory factory;
        if (Build.VERSION.SDK_INT >= 8) {
            factory = new DetectorScaleFactory();
        } else {
            factory = new NoOpScaleFactory();
        }
        scaleDetector = factory.createScaleDetector(context, new DataGridZoomListener(this));
    }

    // Reloads the model's rows and remeasures the columns, noting whether memory ran out.
    static void loadData(DataGrid grid, int sortIndex, boolean sortAscending) {
        // The counters and dataReady are cleared before loadRows so that measuring starts again
        // from the first row.
        try {
            grid.loadedCount = 0;
            grid.loadedRows = 0;
            grid.dataReady = false;
            grid.model.loadRows(grid, sortIndex, sortAscending);
            grid.outOfMemory = false;
        } catch (OutOfMemoryError e) {
            grid.outOfMemory = true;
        }
        // Runs even after an OutOfMemoryError has been caught; if loadedRows is still 0,
        // measureColumns rebuilds all widths from the header names.
        grid.measureColumns(grid.loadedRows);
    }

    /**
     * Static entry point so that other classes can route a tap into handleTap.
     */
    static void dispatchTap(DataGrid grid, MotionEvent event) {
        grid.handleTap(event);
    }

    /**
     * Converts screen y to content y by removing the header height and adding scrollY. With a row
     * height of 20, scale 1, a tap at y 65 and scrollY 30, the content y is 75, which is row 3.
     * Rows past the end clear the row selection, and header taps switch the sort column or flip
     * its direction instead.
     */
    private void handleTap(MotionEvent e) {
        if (dataReady) {
            selectedColumn = columnAt(e.getX() + scrollX);
            if (e.getY() > getScaledRowHeight()) {
                if (rowAt(e.getY() - getScaledRowHeight() + scrollY) < model.getRows().size()) {
                    selectedRow = rowAt(e.getY() - getScaledRowHeight() + scrollY);
                } else {
                    selectedRow = -1;
                }
                invalidate();
            } else {
                // sortAscending becomes false only when the same header is tapped again while it is
                // true. Any other header tap sets it true.
                sortAscending = !(sortColumn == selectedColumn + 1 && sortAscending);
                sortColumn = selectedColumn + 1;
                scrollY = 0;
                // Cancels the model's current work before reload posts a new load; loading is
                // cleared so setAdapter is accepted again.
                notifyModelChanged();
                loading = false;
                loadedCount = 0;
                reload();
            }
        }
    }

    /**
     * Sums scaled widths without the 1-pixel gaps that columnOffsets includes. With widths 50 and
     * 80 at scale 1, x 60 falls in column 1. An x past the end returns the last column and a
     * negative x returns 0, so the result is never -1.
     */
    private int columnAt(float x) {
        float pos = 0;
        for (int i = 0; i < columnWidths.length; i++) {
            pos += columnWidth(i);
            if (x < pos) {
                return i;
            }
        }
        return columnWidths.length - 1;
    }

    /**
     * Truncates y divided by the scaled row height and clamps negatives to 0; the result can
     * exceed the row count, so callers compare it with getRows().size().
     */
    private int rowAt(float y) {
        int result = (int) (y / getScaledRowHeight());
        return result < 0 ? 0 : result;
    }

    /**
     * Static setter for use outside the instance; returns true in every case.
     */
    static boolean markDataReady(DataGrid grid) {
        grid.dataReady = true;
        return true;
    }

    /**
     * offset is the first row to scan. At 0 the widths are rebuilt from the headers and then
     * widened by every row; a positive offset only widens the existing widths with rows from
     * offset to the current end. Null cells and cells beyond the column count are skipped. Row
     * height and offsets are recomputed on every call, at the unscaled textSize.
     */
    final void measureColumns(int offset) {
        measurePaint.setAntiAlias(true);
        measurePaint.setTextSize(textSize);

        ArrayList rows = model.getRows();

        if (offset == 0) {
            columnWidths = new float[model.getColumns().size()];
            for (int i = 0; i < columnWidths.length; i++) {
                float len = measureColumn(model.getColumns().get(i).getName());
                columnWidths[i] = Math.max(len, 30);
            }
        }
        for (int rowNum = offset; rowNum < rows.size(); rowNum++) {
            String[] items = (String[]) rows.get(rowNum);
            int col = 0;
            for (String item : items) {
                if (item != null && col < columnWidths.length) {
                    float len = measureColumn(item);
                    if (columnWidths[col] < len) {
                        columnWidths[col] = len;
                    }
                }
                col++;
            }
        }
        // A spec of 0 has mode UNSPECIFIED, so the row height comes from font spacing times 1.2,
        // truncated: a spacing of 15 gives 18.
        final int heightMode = View.MeasureSpec.getMode(0);
        int height = View.MeasureSpec.getSize(0);
        if (heightMode != View.MeasureSpec.EXACTLY) {
            int preferredHeight = (int) (measurePaint.getFontSpacing() * 1.2);
            height = heightMode == View.MeasureSpec.AT_MOST ? Math.min(preferredHeight, height) : preferredHeight;
        }
        rowHeight = height;

        columnOffsets = new float[model.getColumns().size()];
        int currentX = 0;
        for (int colNum = 0; colNum < columnOffsets.length; colNum++) {
            columnOffsets[colNum] = currentX;
            // The cast truncates, so fractional widths lose their remainder at each step of the
            // running offset.
            currentX = (int) (currentX + (columnWidths[colNum] + 1));
        }
        totalWidth = currentX;
    }

    private float columnWidth(int index) {
        return columnWidths[index] * scale;
    }

    private float columnOffset(int index) {
        return columnOffsets[index] * scale;
    }

    /**
     * Static helper that clears the saved show-press event and returns null, for callers that
     * assign the result.
     */
    static MotionEvent clearPendingEvent(DataGrid grid) {
        grid.pendingEvent = null;
        return null;
    }

    /**
     * The text paints use the scaled text size, so this must run again after scale or textSize
     * changes; refresh does that. The selected-row and grid-line colors are passed as packed ARGB
     * ints.
     */
    final void createPaints() {
        headerPaint = new Paint();
        headerPaint.setAntiAlias(true);
        headerPaint.setTextSize(getScaledTextSize());
        headerPaint.setColor(Color.BLACK);

        selectedRowPaint = new Paint();
        selectedRowPaint.setAntiAlias(true);
        selectedRowPaint.setTextSize(getScaledTextSize());
        selectedRowPaint.setColor(-5592406);

        selectedCellPaint = new Paint();
        selectedCellPaint.setAntiAlias(true);
        selectedCellPaint.setTextSize(getScaledTextSize());
        selectedCellPaint.setColor(Color.LTGRAY);

        loadingPaint = new Paint();
        loadingPaint.setAntiAlias(true);
        loadingPaint.setTextSize(loadingTextSize);
        loadingPaint.setColor(Color.BLACK);

        gridLinePaint = new Paint();
        gridLinePaint.setColor(-4473925);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(getScaledTextSize());
        textPaint.setColor(Color.BLACK);

        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(Color.CYAN);

        stripePaint = new Paint();
        stripePaint.setStyle(Paint.Style.FILL);
        stripePaint.setColor(Color.rgb(230, 230, 230));

        scrollbarPaint = new Paint();
        scrollbarPaint.setColor(Color.GRAY);

        // Sets the View's own padding, which is separate from the paddingLeft…paddingBottom fields
        // used for drawing; selectPreviousColumn reads the View padding.
        this.setPadding(7, 3, 7, 3);
    }

    private int firstVisibleRow() {
        return rowAt(scrollY);
    }

    /**
     * Static setter for use outside the instance; returns true in every case.
     */
    static boolean markLongPressHandled(DataGrid grid) {
        grid.longPressHandled = true;
        return true;
    }

    private float getScaledRowHeight() {
        return rowHeight * scale;
    }

    private int getScaledTextSize() {
        return (int) (textSize * scale);
    }

    private int getScaledPaddingLeft() {
        return (int) (paddingLeft * scale);
    }

    private int getScaledPaddingTop() {
        return (int) (paddingTop * scale);
    }

    public final int getSelectedRow() {
        return selectedRow;
    }

    public final void setExtraWidth(float newWidth) {
        extraWidth = newWidth;
    }

    public final void setTextSize(int newTextSize) {
        this.textSize = newTextSize;
    }

    /**
     * Does nothing while loading is true. Otherwise it installs the model, keeps onLoad in
     * pendingRunnable, builds the paints and posts loadRunnable to the handler created in
     * initialize, so loading starts after this call returns.
     */
    public final void setAdapter(TableData adapter, Runnable onLoad) {
        try {
            if (!loading) {
                model = adapter;
                callback = null;
                pendingRunnable = onLoad;
                createPaints();
                handler.post(loadRunnable);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Only measures when count grows past loadedRows, starting at the old loadedRows. For example,
     * with 100 rows already measured and a count of 150, measuring starts at row 100 and runs to
     * the current end of getRows(). A smaller or equal count only updates the messages and
     * loadedCount.
     */
    public final void appendRows(String[] args, int count) {
        loadingMessages = args;
        loadedCount = count;
        if (count > loadedRows) {
            measureColumns(loadedRows);
            loadedRows = count;
            dataReady = true;
            handler.post(refreshRunnable);
        }
    }

    /**
     * Moves the event in place by the view's top, so callers pass coordinates relative to the
     * parent. On API 8+ the long-press flag is reset and the scale detector sees the event first.
     */
    public final boolean handleTouch(MotionEvent e) {
        e.setLocation(e.getX(), e.getY() - (float) getTop());
        if (Build.VERSION.SDK_INT >= 8) {
            longPressHandled = false;
            scaleDetector.onTouchEvent(e);
        }
        return longPressHandled ? true : gestureDetector.onTouchEvent(e);
    }

    public final int getSelectedColumn() {
        return selectedColumn;
    }

    public final void setScale(float newScale) {
        scale = newScale;
    }

    public final void setLoadingTextSize(int newSize) {
        loadingTextSize = newSize;
    }

    /**
     * With dataReady false, onDraw shows the loading prompt until loadedCount is nonzero or the
     * data is marked ready.
     */
    public final void reload() {
        loadingMessages = null;
        dataReady = false;
        invalidate();
        handler.post(loadRunnable);
    }

    public final void setPaddingLeft(int newPadding) {
        paddingLeft = newPadding;
    }

    public final void refresh() {
        createPaints();
        invalidate();
    }

    public final void setPaddingTop(int newPadding) {
        paddingTop = newPadding;
    }

    public final void clearSelection() {
        selectedColumn = -1;
        selectedRow = -1;
    }

    public final void setPaddingRight(int newPadding) {
        paddingRight = newPadding;
    }

    /**
     * Scrolls up by one row when the new selection lies above the first visible row; scrollY is
     * not clamped here.
     */
    public final void selectPreviousRow() {
        if (selectedRow > 0) {
            selectedRow--;
            if (selectedRow < rowAt(scrollY)) {
                scrollY -= getScaledRowHeight();
            }
            invalidate();
        }
    }

    public final void setPaddingBottom(int newPadding) {
        paddingBottom = newPadding;
    }

    /**
     * Does nothing without a selection. It compares against lastVisibleRow from the previous frame
     * and scrolls down one row when the selection moves past it.
     */
    public final void selectNextRow() {
        if (selectedRow != -1) {
            if (selectedRow < model.getRows().size() - 1) {
                int maxVisibleRow = lastVisibleRow;
                selectedRow++;
                if (selectedRow > maxVisibleRow) {
                    scrollY += getScaledRowHeight();
                }
                invalidate();
            }
        }
    }

    /**
     * The first visible column is found one pixel inside the View's left padding; moving left of
     * it snaps scrollX to the selected column's scaled offset.
     */
    public final void selectPreviousColumn() {
        if (dataReady && selectedColumn > 0) {
            int firstVisibleColumn = columnAt(scrollX + (float) getPaddingLeft() + 1);
            selectedColumn--;
            if (selectedColumn < firstVisibleColumn) {
                scrollX = columnOffset(selectedColumn);
            }
            invalidate();
        }
    }

    /**
     * The last visible column is the one at the right edge (scrollX plus ViewTable.shortSide);
     * moving past it snaps that column to the left edge.
     */
    public final void selectNextColumn() {
        if (dataReady && selectedColumn != -1) {
            if (selectedColumn < columnWidths.length - 1) {
                int lastVisibleColumn = columnAt(scrollX + (float) ViewTable.shortSide);
                selectedColumn++;
                if (selectedColumn > lastVisibleColumn) {
                    scrollX = columnOffset(selectedColumn);
                }
                invalidate();
            }
        }
    }

    public final void deselect() {
        selectedColumn = -1;
        selectedRow = -1;
    }

    public final void resetScrollY() {
        scrollY = 0;
    }

    public final float getScale() {
        return scale;
    }

    /**
     * Cancels the model's pending work; handleTap calls this before it reloads.
     */
    public final void notifyModelChanged() {
        if (model != null) {
            model.cancel();
        }
    }

    public final boolean isDataReady() {
        return dataReady;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the model's work and clears dataReady so that touches are ignored after
        // detaching, then requests a garbage collection.
        if (model != null) {
            model.cancel();
        }
        dataReady = false;
        Runtime.getRuntime().gc();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if (dataReady && scroller != null && !scroller.isFinished()) {
            scroller.forceFinished(true);
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (this.model == null) {
            return;
        }
        // Content height covers the header plus every row plus one spare row: 100 rows of 20 px
        // give 2040.
        final float maxRowHeight = getScaledRowHeight() * (model.getRows().size() + 2);
        final Rect clipRect = canvas.getClipBounds();
        maxScrollX = totalWidth - ViewTable.shortSide;
        if (maxScrollX < 0) {
            maxScrollX = 0;
        }
        maxScrollY = maxRowHeight - clipRect.bottom;
        if (maxScrollY < 0) {
            maxScrollY = 0;
        }

        // Draws the grid once the data is ready or some rows have been counted, and shows the
        // loading prompt otherwise.
        if (columnOffsets != null && columnWidths != null && (dataReady || loadedCount != 0) && firstVisibleRow() <= model.getRows().size()) {
            final int firstVisibleColumn = columnAt(scrollX);
            final int firstVisibleRow = firstVisibleRow();
            // xOffset is how far the first visible column is scrolled past the left edge, and
            // yOffset the part of the first row hidden above. With scrollY 50 and a row height of
            // 20, drawing starts at row 2 with 10 px hidden.
            final float xOffset = scrollX - columnOffset(firstVisibleColumn);
            final float yOffset = scrollY % getScaledRowHeight();
            final int labelPadding = (int) (paddingRight * scale) + (int) (paddingBottom * scale);
            float columnY = 0;
            canvas.drawRect(0, 0, ViewTable.shortSide, getScaledRowHeight(), backgroundPaint);

            // The stripe marks the sorted column, down through the header plus the scaled right
            // and bottom padding; for the last column it runs to the right edge.
            if (sortColumn >= 0) {
                float stripeX = columnOffset(sortColumn - 1) - columnOffset(firstVisibleColumn) - xOffset;
                if (stripeX < ViewTable.shortSide) {
                    float stripeWidth;
                    if (sortColumn == columnWidths.length) {
                        stripeWidth = ViewTable.shortSide - stripeX;
                    } else {
                        stripeWidth = columnWidth(sortColumn - 1) + 1;
                    }
                    canvas.drawRect(stripeX, 0, stripeX + stripeWidth, labelPadding + getScaledRowHeight(), stripePaint);
                }
            }

            // Header names end at the header's bottom line, raised by the paint's descent; the
            // loop stops at the first column that starts past the visible width.
            for (int i = firstVisibleColumn; i < columnWidths.length; i++) {
                float columnX = columnOffset(i) - columnOffset(firstVisibleColumn) - xOffset;
                if (columnX < ViewTable.shortSide) {
                    columnY = getScaledRowHeight();
                    canvas.drawText(model.getColumns().get(i).getName(), columnX + getScaledPaddingLeft(),
                            columnY - headerPaint.descent(), headerPaint);
                } else {
                    break;
                }
            }

            canvas.drawLine(0, getScaledRowHeight(), ViewTable.shortSide, getScaledRowHeight(), gridLinePaint);

            ArrayList rows = model.getRows();
            if (rows.size() > 0) {
                columnY = getScaledRowHeight();
                // Clips everything below the header so that partly scrolled rows don't cover it.
                canvas.clipRect(0, getScaledRowHeight(), ViewTable.shortSide, ViewTable.longSide);

                for (int rowNum = firstVisibleRow; rowNum < rows.size(); rowNum++) {
                    // rowY is the row's bottom edge. For a row height of 20, first row 2 and
                    // yOffset 10, row 2 ends at 20 + 0 + 20 − 10 = 30, so its top 10 px fall under
                    // the header clip.
                    float rowY = getScaledRowHeight() + (rowNum - firstVisibleRow) * getScaledRowHeight() + getScaledRowHeight() - yOffset;
                    // Stops at the first row whose top is below the clip bottom, after recording
                    // the last row reached.
                    if (rowY - getScaledRowHeight() < clipRect.bottom) {
                        lastVisibleRow = rowNum;
                        canvas.drawLine(0, rowY, ViewTable.shortSide, rowY, gridLinePaint);
                        if (rowNum == selectedRow) {
                            canvas.drawRect(0, rowY - getScaledRowHeight(), ViewTable.shortSide, rowY, selectedRowPaint);
                        }
                        columnY = rowY - getScaledRowHeight();
                        String[] items = (String[]) rows.get(rowNum);

                        for (int colNum = firstVisibleColumn; colNum < columnWidths.length; colNum++) {
                            float columnX = columnOffset(colNum) - columnOffset(firstVisibleColumn) - xOffset;
                            if (columnX < ViewTable.shortSide) {
                                if (rowNum == selectedRow && colNum == selectedColumn) {
                                    float selectedWidth;
                                    if (colNum + 1 == columnWidths.length) {
                                        selectedWidth = ViewTable.shortSide - columnX;
                                    } else {
                                        selectedWidth = columnWidth(colNum) + 1;
                                    }
                                    canvas.drawRect(columnX, rowY - getScaledRowHeight(), columnX + selectedWidth, rowY, selectedCellPaint);
                                }
                                canvas.save();
                                // Clips each cell to its column width minus scaled paddingTop so
                                // that long text is cut rather than drawn into the next column;
                                // null cells are drawn as empty text.
                                canvas.clipRect(columnX, 0, columnX + columnWidth(colNum) - getScaledPaddingTop(), ViewTable.longSide);
                                canvas.drawText(items[colNum] == null ? "" : items[colNum], columnX + getScaledPaddingLeft(),
                                        rowY - headerPaint.descent(), headerPaint);
                                canvas.restore();
                            } else {
                                break;
                            }
                        }
                    } else {
                        break;
                    }
                }
                // Vertical grid lines are drawn for each visible column except the leftmost, down
                // to the bottom of the last drawn row.
                for (int colNum = firstVisibleColumn; colNum < columnWidths.length; colNum++) {
                    float columnX = columnOffset(colNum) - columnOffset(firstVisibleColumn) - xOffset;
                    if (columnX < ViewTable.shortSide) {
                        if (colNum > firstVisibleColumn) {
                            canvas.drawLine(columnX, 0, columnX, columnY + getScaledRowHeight(), gridLinePaint);
                        }
                    } else {
                        break;
                    }
                }
            }
            if (totalWidth > clipRect.width()) {
                // The thumb length is width²/totalWidth: a width of 400 and a content width of
                // 1600 give 100. At scrollX 1200 the position is 1200/1500 × 375 = 300, so the
                // thumb reaches the right edge.
                float scrollbarWidth = (clipRect.width() * clipRect.width()) / totalWidth;
                float scrollbarX = (scrollX / (totalWidth - scrollbarWidth)) * (clipRect.width() - (clipRect.width() * scrollbarWidth / totalWidth));
                canvas.drawRect(scrollbarX, clipRect.bottom - 8, scrollbarX + scrollbarWidth, clipRect.bottom, scrollbarPaint);
            }
            if (maxRowHeight > clipRect.height()) {
                // The vertical thumb uses the same ratio over the area below the header and is
                // offset by the header height.
                float scrollRange = maxRowHeight - getScaledRowHeight();
                float viewSize = clipRect.height() - getScaledRowHeight();
                float scrollbarHeight = (viewSize * viewSize) / scrollRange;
                float scrollbarY = getScaledRowHeight() + ((viewSize - (viewSize * scrollbarHeight / scrollRange)) * (scrollY / (scrollRange - scrollbarHeight)));
                canvas.drawRect(clipRect.right - 8, scrollbarY, clipRect.right, scrollbarY + scrollbarHeight, scrollbarPaint);
            }
        } else {
            // The loading prompt is drawn at x 40, y 250, and each loading message is drawn 50 px
            // below the previous one.
            float promptY = 250;
            LocaleUtils.parseLocaleId(getContext());
            canvas.drawText(new String(new byte[]{76, 111, 97, 100, 105, 110, 103, 32, 100, 97, 116, 97, 46, 32, 80,
                    108, 101, 97, 115, 101, 32, 119, 97, 105, 116, 46, 46, 46}), 40, promptY, loadingPaint);

            if (loadingMessages != null) {
                for (String label : loadingMessages) {
                    promptY += 50;
                    canvas.drawText(label, 40, promptY, loadingPaint);
                }
            }
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float speedX, float speedY) {
        if (dataReady) {
            scroller = new Scroller(context);
            float adjustedY;
            if (model.getRows().size() == 0) {
                adjustedY = 0.0f;
            } else {
                adjustedY = speedY;
            }
            scroller.fling((int) scrollX, (int) scrollY, (int) speedX * -1, (int) adjustedY * -1, 0, (int) maxScrollX, 0, (int) maxScrollY);
            handler.post(flingRunnable);
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (!longPressHandled) {
            if (dataReady && model.getRows().size() > 0 && e.getY() > getScaledRowHeight()) {
                selectedColumn = columnAt(e.getX() + scrollX);
                selectedRow = rowAt(e.getY() - getScaledRowHeight() + scrollY);
                if (selectedRow > model.getRows().size() - 1) {
                    selectedRow = -1;
                }
                if (selectedColumn > columnOffsets.length - 1) {
                    selectedColumn = -1;
                }
            }
            if (selectedColumn != -1 && selectedRow != -1) {
                invalidate();
                if (longClickListener != null) {
                    longClickListener.onLongClick(this.getRootView());
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The state is cast to a Bundle, so it must come from onSaveInstanceState below, which
        // stores the View's state under "super_state".
        Bundle savedState = (Bundle) state;
        super.onRestoreInstanceState(savedState.getParcelable("super_state"));
        scrollX = savedState.getFloat("x_pos");
        scrollY = savedState.getFloat("y_pos");
        selectedRow = savedState.getInt("selected_row");
        selectedColumn = savedState.getInt("selected_column");
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        Bundle bundle = new Bundle();

        bundle.putFloat("x_pos", scrollX);
        bundle.putFloat("y_pos", scrollY);
        bundle.putInt("selected_row", selectedRow);
        bundle.putInt("selected_column", selectedColumn);
        bundle.putParcelable("super_state", superState);
        return bundle;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        scrolling = true;
        if (dataReady) {
            scrollX += distanceX;
            if (scrollX < 0) {
                scrollX = 0;
            } else if (scrollX > maxScrollX) {
                scrollX = maxScrollX;
            }
            if (model.getRows().size() > 0) {
                scrollY += distanceY;
                if (scrollY < 0) {
                    scrollY = 0;
                } else if (scrollY > maxScrollY) {
                    scrollY = maxScrollY;
                }
            }
            invalidate();
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        scrolling = false;
        pendingEvent = e;
        handler.postDelayed(showPressRunnable, 200);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        handleTap(e);
        return false;
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        longClickListener = listener;
    }
}
