/*
 * Draws one month held in mMonth, always its first day at midnight, over ROWS equal rows: row 0
 * holds the weekday names and rows 1 to 6 the days. onDraw and onTouchEvent use the same cell
 * arithmetic (width / 7, height / ROWS and the firstColumn offset), so a tap maps back to the day
 * drawn under it. The selection lives in mSelected, survives setMonth, and is drawn only when it
 * falls in the shown month. Overlays come from a map keyed by OverlayKey, whose months run 1 to
 * 12, and onDraw converts from Calendar's 0-based months.
 */
package com.ralledex.fansv5.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Month grid drawn in onDraw: a row of weekday names, then up to six weeks of 7 days starting on
 * Sunday. A tap on a day selects it and tells the listener. Each day may carry overlays, small
 * drawables placed in its cell.
 */
public class CalendarView extends View {

    /**
     * The date passed in is the tapped day at midnight, taken from a copy of mMonth.
     */
    public interface OnDateSelectListener {
        void OnSelectDate(Date date);
    }

    /**
     * A day of a year; month runs 1 to 12.
     */
    public static class OverlayKey {
        int year;
        int month;
        int day;

        public OverlayKey(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof OverlayKey))
                return false;
            OverlayKey k = (OverlayKey) o;
            return year == k.year && month == k.month && day == k.day;
        }

        @Override
        public int hashCode() {
            // Month stays below 13 and day below 32, so no two valid days collide; e.g. year 10,
            // month 3, day 15 gives (130 + 3) * 32 + 15 = 4271.
            return (year * 13 + month) * 32 + day;
        }
    }

    /**
     * position is an hour on a clock face around the day number: 12 puts the drawable at the top
     * centre of the cell, 3 at the right, 6 at the bottom, 9 at the left, 10 or 11 in the top-left
     * corner, 1 or 2 in the top-right one, and so on. paddingHorizontal / paddingVertical are the
     * gaps in dp from the cell's side / top or bottom edge. tag is the caller's own kind of overlay.
     */
    public static class Overlay {
        public int tag;
        public int position;
        public int paddingHorizontal;
        public int paddingVertical;
        public Drawable overlayDrawable;
    }

    /**
     * One header row plus six week rows; six rows fit any month, e.g. 31 days starting on a
     * Saturday fill index 6 to 36, which is six weeks.
     */
    static final int ROWS = 7;

    /**
     * Set only by setMonth, so its day is always 1 and its time is zeroed; drawing, touch and
     * getCalendar all read it.
     */
    private Calendar mMonth;
    /**
     * Null until the first valid tap, and not cleared when the month changes.
     */
    private Calendar mSelected;
    /**
     * Replaced as a whole by setOverlays and held, not copied; onDraw calls get on it, so it must
     * not be null.
     */
    private HashMap<OverlayKey, ArrayList<Overlay>> mOverlays = new HashMap<OverlayKey, ArrayList<Overlay>>();
    private OnDateSelectListener mListener;

    private float mDensity;
    private Paint mTextPaint;
    private Paint mWeekPaint;
    private Paint mSelectPaint;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        // 14 sp in pixels, so the text follows the user's font scale.
        float textSize = getResources().getDisplayMetrics().scaledDensity * 14;

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(textSize);

        // A copy of the text paint, so the weekday row shares its size and centring but is drawn
        // in gray.
        mWeekPaint = new Paint(mTextPaint);
        mWeekPaint.setColor(Color.GRAY);

        mSelectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // This pink also colours today's number when today is not the selected day.
        mSelectPaint.setColor(Color.parseColor("#FF69B4"));

        // The view starts on the current month.
        setMonth(new Date());
    }

    /**
     * A copy of the calendar the view works with; changing it does not change the view.
     */
    public Calendar getCalendar() {
        return (Calendar) mMonth.clone();
    }

    /**
     * The first day of the shown month.
     */
    public Date getMonth() {
        // Midnight on the first day, because setMonth zeroes the time fields.
        return mMonth.getTime();
    }

    /**
     * Shows the month of the given date.
     */
    public void setMonth(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // The day and time fields are reset so every date derived from mMonth, selections
        // included, falls at midnight.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        mMonth = c;
        invalidate();
    }

    public void setOnDateSelectListener(OnDateSelectListener listener) {
        mListener = listener;
    }

    public void setOverlays(HashMap<OverlayKey, ArrayList<Overlay>> overlays) {
        mOverlays = overlays;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // cells a little wider than high
        int height = resolveSize(width * 4 / 5, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Column of the month's first day, Sunday being 0.
     */
    int firstColumn() {
        // DAY_OF_WEEK of the 1st minus SUNDAY (1); a month starting on a Wednesday (4) gives 3.
        return mMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f;
        float cellHeight = getHeight() / (float) ROWS;
        // ascent is negative and descent positive, so half their negated sum moves the baseline
        // until the text's middle sits on the given y.
        float textOffset = -(mTextPaint.ascent() + mTextPaint.descent()) / 2;

        // short names in the device's language, index 1 being Sunday
        String[] weekDays = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            // Each name is centred in column i of row 0.
            canvas.drawText(weekDays[Calendar.SUNDAY + i], cellWidth * (i + .5f), cellHeight / 2 + textOffset, mWeekPaint);
        }

        int year = mMonth.get(Calendar.YEAR);
        int month = mMonth.get(Calendar.MONTH);
        // -1 never matches a day, so no circle is drawn when the selection lies in another month.
        int selectedDay = -1;
        if (mSelected != null && mSelected.get(Calendar.YEAR) == year && mSelected.get(Calendar.MONTH) == month) {
            selectedDay = mSelected.get(Calendar.DAY_OF_MONTH);
        }
        Calendar today = Calendar.getInstance();
        int todayDay = -1;
        if (today.get(Calendar.YEAR) == year && today.get(Calendar.MONTH) == month) {
            todayDay = today.get(Calendar.DAY_OF_MONTH);
        }

        int first = firstColumn();
        int days = mMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= days; day++) {
            // Position in the six-week grid: with firstColumn 3, day 10 has index 12, which is
            // column 5 and row 12 / 7 + 1 = 2.
            int index = first + day - 1;
            float left = cellWidth * (index % 7);
            float top = cellHeight * (index / 7 + 1);
            float cx = left + cellWidth / 2;
            float cy = top + cellHeight / 2;

            // The selected day wins over today (white number on a pink circle), today gets a pink
            // number, and other days are black; the shared paint's colour is set for each day, so
            // no colour carries over.
            if (day == selectedDay) {
                // The radius is 40% of the cell's smaller side.
                canvas.drawCircle(cx, cy, Math.min(cellWidth, cellHeight) * .4f, mSelectPaint);
                mTextPaint.setColor(Color.WHITE);
            } else if (day == todayDay) {
                mTextPaint.setColor(mSelectPaint.getColor());
            } else {
                mTextPaint.setColor(Color.BLACK);
            }
            canvas.drawText(String.valueOf(day), cx, cy + textOffset, mTextPaint);

            // month + 1, because OverlayKey months run 1 to 12 while Calendar.MONTH starts at 0.
            ArrayList<Overlay> overlays = mOverlays.get(new OverlayKey(year, month + 1, day));
            if (overlays != null) {
                for (Overlay overlay : overlays) {
                    drawOverlay(canvas, overlay, left, top, cellWidth, cellHeight);
                }
            }
        }
    }

    void drawOverlay(Canvas canvas, Overlay overlay, float left, float top, float cellWidth, float cellHeight) {
        Drawable d = overlay.overlayDrawable;
        if (d == null)
            return;

        // at most a quarter of the cell's height, keeping the drawable's shape
        float maxSize = cellHeight / 4;
        float w = d.getIntrinsicWidth();
        float h = d.getIntrinsicHeight();
        // A drawable with no intrinsic size is treated as a square of maxSize.
        if (w <= 0 || h <= 0) {
            w = maxSize;
            h = maxSize;
        }
        // Fits the drawable into maxSize either way: 40x20 with maxSize 20 scales by 0.5 to 20x10,
        // and smaller drawables are scaled up.
        float scale = Math.min(maxSize / w, maxSize / h);
        w *= scale;
        h *= scale;

        // Each hour is 30 degrees clockwise from 12, so sin > .3 means the right side and cos > .3
        // the top. Position 1 (sin .5, cos .87) lands in the top-right corner, while position 3
        // (sin 1, cos about 0) is at the right and centred vertically.
        double angle = Math.toRadians(overlay.position * 30);
        double sin = Math.sin(angle);
        double cos = Math.cos(angle);
        // Paddings are given in dp and converted to pixels here.
        float padH = overlay.paddingHorizontal * mDensity;
        float padV = overlay.paddingVertical * mDensity;

        float x;
        if (sin < -.3) {
            x = left + padH;
        } else if (sin > .3) {
            x = left + cellWidth - padH - w;
        } else {
            x = left + (cellWidth - w) / 2;
        }
        float y;
        if (cos > .3) {
            y = top + padV;
        } else if (cos < -.3) {
            y = top + cellHeight - padV - h;
        } else {
            y = top + (cellHeight - h) / 2;
        }

        // The bounds are truncated to whole pixels.
        d.setBounds((int) x, (int) y, (int) (x + w), (int) (y + h));
        d.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming the down event is what makes the view receive the matching up event.
                return true;
            case MotionEvent.ACTION_UP:
                int col = (int) (event.getX() / (getWidth() / 7f));
                // The minus 1 skips the weekday header row, so a tap there gives row -1.
                int row = (int) (event.getY() / (getHeight() / (float) ROWS)) - 1;
                // Inverts index = first + day - 1: with firstColumn 3, a tap in column 5 of the
                // second week row (row 1) gives 7 + 5 - 3 + 1 = 10.
                int day = row * 7 + col - firstColumn() + 1;
                // Taps on the header, on blank leading or trailing cells or outside the grid
                // select nothing but are still consumed.
                if (col >= 0 && col < 7 && row >= 0 && day >= 1 && day <= mMonth.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                    // Works on a copy, so mMonth keeps showing the same month.
                    Calendar c = getCalendar();
                    c.set(Calendar.DAY_OF_MONTH, day);
                    mSelected = c;
                    invalidate();
                    if (mListener != null) {
                        mListener.OnSelectDate(c.getTime());
                    }
                }
                return true;
        }
        // Move, cancel and the other actions go to View's default handling.
        return super.onTouchEvent(event);
    }
}
