/*
 * Drives the trace list and trace detail screens against the stub server and compares what they
 * show with the server's store. Expected values come straight from the store: serverTraces picks
 * one month's traces in time order, and day turns a trace time into its day of the month. The
 * calendar is checked by laying it out at a fixed size and drawing it onto a Canvas that records
 * where the dot and cake bitmaps land, then mapping those points back to days. Taps hit the centre
 * of a day's cell, so cell, drawnDays and tap must agree on one grid: seven columns, and seven
 * rows of which the first holds the weekday names. Two tests alter the server's getTraceList
 * answer, one to delay it and one to blank a trace time.
 */
package com.ralledex.fansv5.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralledex.fansv5.AppTestBase;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.Trace;
import com.ralledex.fansv5.message.response.TraceListResponse;
import com.ralledex.fansv5.ui.view.CalendarView;
import com.ralledex.fansv5.utils.CommonUtils;
import com.ralledex.stubserver.Store;
import com.ralledex.stubserver.StubServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ContentTraceTest extends AppTestBase {

    @Before
    public void logIn() {
        // Every screen here needs a session, and the helpers expect a welcome-back screen to be
        // started first.
        login(StubServer.PHONE_ACCOUNT, StubServer.PASSWORD);
    }

    @Test
    public void theMonthsTracesWithDotsAndCakesAndADayTapScrollsToItsFirstTrace() {
        TraceListActivity_ traces = open();
        CalendarView calendar = traces.mCalendar.calendar;
        // the calendar opens on today's month, the one the server seeded
        Calendar today = Calendar.getInstance();
        Calendar shown = calendar.getCalendar();
        assertEquals(today.get(Calendar.YEAR), shown.get(Calendar.YEAR));
        assertEquals(today.get(Calendar.MONTH), shown.get(Calendar.MONTH));

        List<Store.Article> month = serverTraces(shown);
        assertTrue(month.size() > 0);
        // The list must hold exactly the server's traces for the shown month, no more and no
        // fewer.
        assertEquals(month.size(), traces.mDataList.size());
        Store.Article first = month.get(0);
        // A row's title is the star's name, then ": ", then the trace title; the first row is the
        // month's earliest trace, because serverTraces sorts by time.
        assertEquals(server.store().stars.get(first.starId).name + ": " + first.title, rowText(traces, 0, R.id.title));
        // When the month has rows, the empty view is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, traces.mEmptyView.getVisibility());

        // what the calendar draws: a dot on each trace day, a cake on each birthday
        Set<Integer> dotDays = new HashSet<Integer>(), cakeDays = new HashSet<Integer>();
        // A trace tagged "birthday" marks its day with a cake and any other trace marks it with a
        // dot, so a day holding both kinds lands in both sets.
        for (Store.Article a : month) {
            ("birthday".equals(a.tag) ? cakeDays : dotDays).add(day(a.time));
        }
        // Without a birthday in the seeded month, the cake check below would compare two empty
        // sets and pass without testing anything.
        assertFalse(cakeDays.isEmpty());
        assertEquals(dotDays, drawnDays(calendar, traces.mDotDrawable));
        assertEquals(cakeDays, drawnDays(calendar, traces.mCakeDrawable));

        // the last trace's day: the list scrolls to the first trace of that day
        int tappedDay = day(month.get(month.size() - 1).time);
        // Because month is in time order, the first index whose day matches is the day's first
        // trace; for days 3, 3, 9, 9 and a tap on 9 this gives 2. The loop always ends, since the
        // last trace has the tapped day.
        int firstOfDay = 0;
        while (day(month.get(firstOfDay).time) != tappedDay) {
            firstOfDay++;
        }
        tap(calendar, tappedDay);
        // The position comes from Robolectric's shadow, which records the last
        // smoothScrollToPosition call.
        assertEquals(firstOfDay, shadowOf(traces.mListView).getSmoothScrolledPosition());
    }

    @Test
    public void previousAndNextMonthReloadAndTheCalendarButtonHidesAndShowsTheCalendar() {
        TraceListActivity_ traces = open();
        Calendar month = traces.mCalendar.calendar.getCalendar();

        // The local month is moved in step with each click so it always holds the month the screen
        // should now show.
        click(traces, R.id.calendar_prev_month);
        month.add(Calendar.MONTH, -1);
        assertMonthShown(traces, month);
        // Two steps forward go back to the opening month and then one past it, which checks both
        // directions and a return.
        for (int i = 0; i < 2; i++) {
            click(traces, R.id.calendar_next_month);
            month.add(Calendar.MONTH, 1);
            assertMonthShown(traces, month);
        }

        // The calendar button toggles the calendar between GONE and VISIBLE.
        click(traces, R.id.btn_calendar);
        assertEquals(View.GONE, traces.mCalendar.getVisibility());
        click(traces, R.id.btn_calendar);
        assertEquals(View.VISIBLE, traces.mCalendar.getVisibility());
    }

    @Test
    public void aSlowAnswerForAnEarlierMonthDoesNotReplaceTheMonthAskedForLast() {
        AtomicInteger answered = new AtomicInteger();
        AtomicBoolean slowed = new AtomicBoolean();
        // compareAndSet lets only the first call take the delay, so the second answer returns at
        // once and arrives first; answered counts every answer, delayed or not.
        alter("getTraceList", answer -> {
            // the first answer, for the month the screen opens on, is held back
            if (slowed.compareAndSet(false, true)) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            answered.incrementAndGet();
            return answer;
        });
        TraceListActivity_ traces = launch(TraceListActivity_.class);
        Calendar month = traces.mCalendar.calendar.getCalendar();
        // The click comes only after the first request has reached the server, so the two requests
        // overlap.
        waitUntil("the first answer", slowed::get);
        click(traces, R.id.calendar_prev_month);
        month.add(Calendar.MONTH, -1);
        // Both answers must arrive before the check, and settle then lets the work they posted
        // run, so a late answer for the opening month would already have replaced the list.
        waitUntil("both answers", () -> answered.get() == 2);
        settle();
        assertMonthShown(traces, month);
    }

    @Test
    public void aTraceWhoseTimeCantBeReadMarksNoDayWhileTheMonthStillShows() {
        // The first trace in the answer gets an empty EventTime, which the screen cannot read as a
        // time.
        alter("getTraceList", answer -> {
            ((TraceListResponse) answer).DataList.get(0).EventTime = "";
            return answer;
        });
        TraceListActivity_ traces = open();
        List<Store.Article> month = serverTraces(traces.mCalendar.calendar.getCalendar());
        // The trace with the unreadable time still counts: the list keeps every row and the empty
        // view stays hidden.
        assertEquals(month.size(), traces.mDataList.size());
        assertEquals(View.INVISIBLE, traces.mEmptyView.getVisibility());
        Set<Integer> marked = drawnDays(traces.mCalendar.calendar, traces.mDotDrawable);
        marked.addAll(drawnDays(traces.mCalendar.calendar, traces.mCakeDrawable));
        // The second trace's day is still marked with a dot or a cake, so one unreadable time does
        // not stop the others from being marked.
        assertTrue(marked.contains(day(month.get(1).time)));
    }

    @Test
    public void aRowOpensTheTraceDetail() {
        TraceListActivity_ traces = open();
        Trace trace = traces.mDataList.get(1);
        // A click on position 1 with id 1 should open the trace held at index 1 of mDataList.
        traces.mListView.performItemClick(null, 1, 1);
        Intent started = nextStarted();
        assertEquals(TraceDetailActivity_.class.getName(), started.getComponent().getClassName());

        // The detail screen is launched with the intent the list started, so it receives the same
        // extras, including the trace's id.
        TraceDetailActivity_ detail = launch(TraceDetailActivity_.class, started);
        // The progress bar going GONE is the sign that the detail has loaded.
        waitUntil("the trace", () -> detail.mProgressBar.getVisibility() == View.GONE);
        Store.Article article = server.store().traces.get(trace.Id);
        assertEquals(article.title, detail.mTitle.getText().toString());
        assertEquals(server.store().stars.get(article.starId).name, detail.mStarName.getText().toString());
        // The expected time is formatted from the raw EventTime with the app's own helper, so the
        // test does not depend on the exact format.
        assertEquals(CommonUtils.getTimeString(trace.EventTime), detail.mTraceTime.getText().toString());
        assertEquals(article.content, detail.mContent.getText().toString());
        assertEquals(article.images.size(), detail.mViewPager.getAdapter().getCount());
        // The page indicator's first child is a ViewGroup with one child per image, matching the
        // pager's page count.
        assertEquals(article.images.size(), ((ViewGroup) detail.mPageIndicator.getChildAt(0)).getChildCount());
    }

    @Test
    public void anUnknownTraceShowsTheServersMessage() {
        // The store has no trace with id 999, so the server answers with an error.
        TraceDetailActivity_ detail = launch(TraceDetailActivity_.class, TraceDetailActivity_.intent(app).mTraceId(999).get());
        // The toast shows the server's error text word for word.
        waitUntil("the error", () -> "行程不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, detail.mProgressBar.getVisibility());
        // After the error, the progress bar is hidden and the title stays empty.
        assertTrue(detail.mTitle.getText().toString().isEmpty());
    }

    private TraceListActivity_ open() {
        TraceListActivity_ traces = launch(TraceListActivity_.class);
        // Taking the welcome-back intent here means later nextStarted calls return only what the
        // list screen itself starts.
        nextStarted(); // welcome back
        waitUntil("the traces", () -> traces.mProgressBar.getVisibility() == View.GONE);
        return traces;
    }

    private void assertMonthShown(TraceListActivity traces, Calendar month) {
        // SimpleDateFormat's MM is one-based and zero-padded, so a Calendar.MONTH of 0 makes a
        // title ending in "/01".
        assertEquals(new SimpleDateFormat("yyyy/MM").format(month.getTime()),
                ((TextView) traces.findViewById(R.id.calendar_title)).getText().toString());
        List<Store.Article> expected = serverTraces(month);
        // The progress bar alone is not enough, because it may already be hidden from the previous
        // month's load; the row count must also match before the rows are compared.
        waitUntil("the month's traces", () -> traces.mProgressBar.getVisibility() == View.GONE
                && traces.mDataList.size() == expected.size());
        assertTrue(expected.size() > 0);
        for (int i = 0; i < expected.size(); i++) {
            // Comparing ids position by position checks both the set of traces and their order by
            // time.
            assertEquals(expected.get(i).id, traces.mDataList.get(i).Id);
        }
    }

    /** The server's traces in the month of the given date, by time. */
    private List<Store.Article> serverTraces(Calendar month) {
        List<Store.Article> list = new ArrayList<Store.Article>();
        for (Store.Article a : server.store().traces.values()) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(a.time);
            // Year and month are read in the default time zone on both sides, so a trace belongs
            // to the month in which day() places it.
            if (c.get(Calendar.YEAR) == month.get(Calendar.YEAR) && c.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
                list.add(a);
            }
        }
        // The traces are sorted oldest first; index 0 is the month's earliest trace.
        list.sort((a, b) -> Long.compare(a.time, b.time));
        return list;
    }

    /**
     * Gives the day of the month of an epoch-millisecond time in the default time zone.
     */
    private static int day(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.DAY_OF_MONTH);
    }

    private static String rowText(TraceListActivity traces, int position, int id) {
        // Passing null as the convertView makes the adapter build a fresh row, so nothing is
        // reused from the list.
        View row = traces.mAdapter.getView(position, null, traces.mListView);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Lays the calendar out at a fixed size when the window has not. */
    private static void size(CalendarView calendar) {
        // At 700 by 560, each of the seven columns is 100 wide and each of the seven rows is 80
        // tall: one weekday row and six week rows.
        if (calendar.getWidth() == 0) {
            calendar.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(560, View.MeasureSpec.EXACTLY));
            calendar.layout(0, 0, 700, 560);
        }
    }

    /** The grid cell (column, row below the weekday row) of a day of the shown month. */
    private static int cell(CalendarView calendar, int day) {
        Calendar c = calendar.getCalendar();
        // The column of day 1 is read from DAY_OF_WEEK of the view's calendar, so that calendar is
        // expected to sit on the first of the month. If day 1 is a Wednesday, 4 minus SUNDAY (1)
        // gives 3, and day 10 gets index 12: column 5 of week row 1.
        return c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day - 1;
    }

    /** The days in whose cells the calendar draws the given overlay (placed by its bounds). */
    private static Set<Integer> drawnDays(CalendarView calendar, Drawable overlay) {
        // The overlay must be a BitmapDrawable, because its bitmap's identity is what picks its
        // draws out from all the others.
        Bitmap bitmap = ((BitmapDrawable) overlay).getBitmap();
        size(calendar);
        float cellWidth = calendar.getWidth() / 7f, cellHeight = calendar.getHeight() / 7f;
        // firstColumn is the index of day 1, which is used to turn a cell index back into a day.
        int firstColumn = cell(calendar, 1);
        Set<Integer> days = new HashSet<Integer>();
        // Only the two drawBitmap overloads are intercepted; the backing bitmap just gives the
        // Canvas a surface, and all other drawing goes through unchanged.
        Canvas canvas = new Canvas(Bitmap.createBitmap(calendar.getWidth(), calendar.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap drawn, float left, float top, Paint paint) {
                drawn(drawn);
            }

            @Override
            public void drawBitmap(Bitmap drawn, Rect src, Rect dst, Paint paint) {
                drawn(drawn);
            }

            void drawn(Bitmap drawn) {
                // Bounds are read at the moment of each draw, since the overlay's bounds are set
                // to the cell of the day being drawn.
                if (drawn == bitmap) {
                    Rect at = overlay.getBounds();
                    // Row 0 is the weekday row, so 1 is taken off the row. At 100 by 80 a centre
                    // of (350, 200) is column 3, row 2, and index 3 + 7 × 1 = 10; with firstColumn
                    // 3 that is day 8.
                    int index = (int) (at.exactCenterX() / cellWidth) + 7 * ((int) (at.exactCenterY() / cellHeight) - 1);
                    days.add(index - firstColumn + 1);
                }
            }
        };
        // Drawing the view runs its onDraw against the recording Canvas, and onDraw fills days.
        calendar.draw(canvas);
        return days;
    }

    private void tap(CalendarView calendar, int day) {
        size(calendar);
        int index = cell(calendar, day);
        // The x and y are the inverse of drawnDays: index 10 at 700 by 560 gives x = 3.5 × 100 =
        // 350 and y = (1 + 1.5) × 80 = 200. The extra row skips the weekday row.
        float x = (index % 7 + .5f) * calendar.getWidth() / 7f;
        float y = (index / 7 + 1.5f) * calendar.getHeight() / 7f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at one point, 50 ms apart, make a tap and not a drag.
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // idle runs the work the tap posted, such as the list's scroll, before the caller checks
        // it.
        idle();
    }
}
