/*
 * A calendar with a yyyy/MM title and previous and next month buttons. afterViews shows the
 * current month. Each button shifts the shown month by one through offsetMonth, which updates the
 * calendar, rewrites the title and then tells an optional listener the new month.
 */
package com.ralledex.fansv5.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralledex.fansv5.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.calendar)
public class CalendarFullView extends LinearLayout {

    @ViewById(R.id.calendar)
    public CalendarView calendar;

    public interface onMonthChangeListener{
        void onCalendarMonthChanged(Date date);
    }

    @ViewById(R.id.calendar_title)
    TextView title;

    private onMonthChangeListener monthChangeListener;

    public CalendarFullView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Click(R.id.calendar_prev_month)
    void onPrevMonth(){
        offsetMonth(-1);
    }

    @Click(R.id.calendar_next_month)
    void onNextMonth(){
        offsetMonth(1);
    }

    public void setOnMonthChangeListener(onMonthChangeListener l){
        monthChangeListener = l;
    }

    void offsetMonth(int offset){
        Calendar c = calendar.getCalendar();
        Date curDate = calendar.getMonth();
        // Calendar.add carries across years: stepping back one month from January gives December
        // of the previous year.
        c.setTime(curDate);
        c.add(Calendar.MONTH,offset);
        calendar.setMonth(c.getTime());
        title.setText(new SimpleDateFormat("yyyy/MM").format(calendar.getMonth()));
        // With no listener set the change is only shown, not reported.
        if(monthChangeListener!=null){
            monthChangeListener.onCalendarMonthChanged(c.getTime());
        }
    }

    @AfterViews
    void afterViews(){
        calendar.setMonth(new Date());
        title.setText(new SimpleDateFormat("yyyy/MM").format(calendar.getMonth()));
    }
}
