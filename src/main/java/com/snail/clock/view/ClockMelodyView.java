/*
 * Shows the current time, a localized date line and a dial that turns once a minute. Two FPSFlow
 * jobs drive it on the shared Flow loop: secondIflow at 1 fps posts upTime, and fpsIflow, with no
 * interval, posts upDial on every loop frame. startClockAima and stopClockAima add and remove both
 * jobs together. onFinishInflate also calls onFlow on each job once, so the panel is drawn before
 * the loop starts.
 */
package com.snail.clock.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelrolix.iclock.timemanager.R;
import com.snail.clock.utils.AlarmtUtil;
import com.snail.clock.utils.Flow;

import java.util.Calendar;

/**
 * 标题面板
 */
public class ClockMelodyView extends FrameLayout {
    private Resources resources;
    private View dial;
    private VectorNumberClockView vectorClockView;
    private TextView date;

    private Calendar calendar;
    private int hour;
    private int minute;
    private int second;
    private int day;
    private int mId;
    private int wId;


    private Runnable upTimeRunnable = new Runnable() {
        @Override
        public void run() {
            upTime();
        }
    };

    private Runnable upDialRunnable = new Runnable() {
        @Override
        public void run() {
            upDial();
        }
    };

    private Flow.FPSFlow secondIflow = new Flow.FPSFlow(1) {
        @Override
        protected void flow() {
            post(upTimeRunnable);
        }
    };

    /**
     * The no-arg FPSFlow has a 0 ms interval, so the dial moves at the loop's own frame rate,
     * about every 33 ms by default.
     */
    private Flow.FPSFlow fpsIflow = new Flow.FPSFlow() {
        @Override
        protected void flow() {
            post(upDialRunnable);
        }
    };

    public ClockMelodyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resources = getResources();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dial = findViewById(R.id.dial);
        vectorClockView = (VectorNumberClockView) findViewById(R.id.vector_number_clock);
        date = (TextView) findViewById(R.id.date);
        // Calling onFlow directly stamps each job's time and posts its first update, so it must
        // follow the view lookups above.
        fpsIflow.onFlow();
        secondIflow.onFlow();
    }

    private void upDial() {
        long millisecons = System.currentTimeMillis();
        // Milliseconds into the current minute, 0 to 59999; for example, 15000 ms gives 360 *
        // 15000 / 60000 = 90 degrees.
        int second = (int) (millisecons % (60 * 1000));
        dial.setRotation(360f * second / (60 * 1000));
    }

    private void upTime() {
        calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        // The stored hour, minute and second start at 0, so at exactly 00:00:00 the first call
        // changes nothing until the next second.
        if (hour != this.hour || minute != this.minute || second != this.second) {
            this.hour = hour;
            this.minute = minute;
            this.second = second;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int week = calendar.get(Calendar.DAY_OF_WEEK);
            int month = calendar.get(Calendar.MONTH);
            int wId = 0, mId = 0;

            // Calendar.DAY_OF_WEEK runs 1 = Sunday to 7 = Saturday.
            if (week == 1) wId = R.string.week_sunday;
            else if (week == 2) wId = R.string.week_monday;
            else if (week == 3) wId = R.string.week_tuesday;
            else if (week == 4) wId = R.string.week_wednesday;
            else if (week == 5) wId = R.string.week_thursday;
            else if (week == 6) wId = R.string.week_friday;
            else wId = R.string.week_saturday;

            // Calendar.MONTH is zero-based: 0 = January to 11 = December.
            if (month == 0) mId = R.string.january;
            else if (month == 1) mId = R.string.february;
            else if (month == 2) mId = R.string.march;
            else if (month == 3) mId = R.string.april;
            else if (month == 4) mId = R.string.may;
            else if (month == 5) mId = R.string.june;
            else if (month == 6) mId = R.string.july;
            else if (month == 7) mId = R.string.august;
            else if (month == 8) mId = R.string.september;
            else if (month == 9) mId = R.string.october;
            else if (month == 10) mId = R.string.november;
            else mId = R.string.december;

            // The date text is rebuilt only when the weekday, month or day changes; day starts at
            // 0 and DAY_OF_MONTH is never 0, so the first update always writes it.
            if (this.wId != wId || this.mId != mId || this.day != day) {
                this.wId = wId;
                this.mId = mId;
                this.day = day;
                // date_format takes the month name, the day number and the weekday name, in that
                // order.
                String todayStateStr = String.format(getResources().getString(R.string.date_format), resources.getString(mId), day + "", resources.getString(wId));
                date.setText(todayStateStr);
            }
            // Set on every change of second, though only hour and minute are shown.
            vectorClockView.setClock(AlarmtUtil.formatTime(this.hour, this.minute));
        }
    }

    public void startClockAima() {
        Flow.getMe().addIFlow(secondIflow);
        Flow.getMe().addIFlow(fpsIflow);
    }

    public void stopClockAima() {
        Flow.getMe().remove(secondIflow);
        Flow.getMe().remove(fpsIflow);
    }
}
