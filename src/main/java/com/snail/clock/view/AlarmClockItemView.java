/*
 * Renders one alarm in a list. bingData fills in the time, AM/PM, name, repeat text and unlock
 * level, and colours them by whether the alarm is on and whether it is day or night. While
 * registered with the shared Flow loop through onStartFlow and onStopFlow, the inner FPSFlow
 * refreshes the countdown about once a second and skips frames in edit mode. Clicks go to Listener
 * with the bound position and alarm. onFinishInflate must run before bingData, and bingData before
 * setEdit or the runnable, since both read alarmClock.
 */
package com.snail.clock.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrolix.iclock.timemanager.R;
import com.snail.clock.bean.AlarmClock;
import com.snail.clock.utils.AlarmtUtil;
import com.snail.clock.utils.Flow;

public class AlarmClockItemView extends FrameLayout implements View.OnClickListener {
    private ImageView am_pm_icon;
    private VectorNumberClockView clock;
    private TextView am_pm;
    private TextView name;
    private TextView repaet_name;
    private VectorNumberClockView timer;
    private View clockView;
    private View clockEditView;
    private View edit;
    private View delete;
    private View onOff;
    private ImageView uneditOnOff;
    private AlarmClock alarmClock;
    private UnclockDifficulty unlock_mode;
    private Listener listener;
    private View timerLy;
    private int position;
    private boolean isEdit;
    private Resources resources;

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The countdown is redrawn only while its layout is visible, which bingData allows
            // only for an alarm that is on.
            if (timerLy.getVisibility() == VISIBLE)
                timer.setClock(AlarmtUtil.displayCountDown(alarmClock, true, true, false));
        }
    };

    private class FPSFlow extends Flow.FPSFlow {
        public FPSFlow() {
            // 1 fps gives a 1000 ms interval, so each refresh comes more than a second after the
            // previous one.
            super(1);
        }

        @Override
        public void flow() {
            // Called on Flow's worker thread; post moves the view update onto the UI thread.
            post(runnable);
        }

        @Override
        public boolean canFlow() {
            // No refresh is made while editing; setEdit(false) posts one directly to catch up.
            return !isEdit && super.canFlow();
        }

    }

    /**
     * One instance per view, so repeated onStartFlow calls add the same object, and the Flow set
     * keeps it only once.
     */
    private FPSFlow iFlow = new FPSFlow();

    public AlarmClockItemView(Context context) {
        super(context);
    }

    public AlarmClockItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AlarmClockItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        resources = getResources();
        clockView = findViewById(R.id.clock_view);
        clockEditView = findViewById(R.id.clock_edit);
        am_pm_icon = (ImageView) findViewById(R.id.am_pm_icon);
        clock = (VectorNumberClockView) findViewById(R.id.clock);
        am_pm = (TextView) findViewById(R.id.am_pm);
        name = (TextView) findViewById(R.id.name);
        repaet_name = (TextView) findViewById(R.id.repaet_name);
        timer = (VectorNumberClockView) findViewById(R.id.timer);
        timerLy = findViewById(R.id.timer_ly);
        unlock_mode = (UnclockDifficulty) findViewById(R.id.unlock_mode);
        uneditOnOff = (ImageView) findViewById(R.id.unedit_on_off);
        edit = findViewById(R.id.edit);
        delete = findViewById(R.id.delete);
        onOff = findViewById(R.id.on_off);

        setOnClickListener(this);
        edit.setOnClickListener(this);
        delete.setOnClickListener(this);
        onOff.setOnClickListener(this);
        uneditOnOff.setOnClickListener(this);
        setOnClickListener(this);

    }

    public void bingData(int position, AlarmClock alarmClock) {
        this.alarmClock = alarmClock;
        this.position = position;
        String timeStr = AlarmtUtil.formatTime(alarmClock.getHour(), alarmClock.getMinute());
        // The hour is on a 24-hour clock: 12 and above is PM, so 12:30 shows PM and 0:15 shows AM.
        am_pm.setText(alarmClock.getHour() >= 12 ? getResources().getString(R.string.pm) : getResources().getString(R.string.am));
        clock.setClock(timeStr);
        // Alarms that are on use yellow for day and blue for night with a black countdown; alarms
        // that are off draw everything in white.
        if (alarmClock.isOnOff()) {
            boolean isday = alarmClock.isDay();
            am_pm_icon.setImageResource(isday ? R.drawable.ic_day_orange : R.drawable.ic_night_blue);
            clock.setTextColor(resources.getColor(isday ? R.color.main_color_yellow : R.color.main_color_blue));
            am_pm.setTextColor(resources.getColor(isday ? R.color.main_color_yellow : R.color.main_color_blue));
            name.setTextColor(resources.getColor(isday ? R.color.main_color_yellow : R.color.main_color_blue));
            repaet_name.setTextColor(resources.getColor(isday ? R.color.main_color_yellow : R.color.main_color_blue));

            timer.setTextColor(resources.getColor(R.color.text_color_black));
        } else {
            am_pm_icon.setImageResource(alarmClock.isNight() ? R.drawable.ic_night_white : R.drawable.ic_day_white);
            clock.setTextColor(resources.getColor(android.R.color.white));
            am_pm.setTextColor(resources.getColor(android.R.color.white));
            name.setTextColor(resources.getColor(android.R.color.white));
            repaet_name.setTextColor(resources.getColor(android.R.color.white));
            timer.setTextColor(resources.getColor(android.R.color.white));
        }
        name.setText(alarmClock.getName());
        // The separator comes only after a non-empty name: a named alarm shows the name, a slash
        // and the repeat text, while an unnamed one shows the repeat text alone.
        repaet_name.setText((TextUtils.isEmpty(alarmClock.getName()) ? "" : " / ") + repaet_name.getContext().getString(alarmClock.mathRepeaNameResIds()));
        unlock_mode.showHighLight();

        unlock_mode.setLevel(alarmClock.getUnLockMode());
        setBackgroundResource(alarmClock.isOnOff() ? R.drawable.alarm_clock_item_white : R.drawable.alarm_clock_item_black);
        timerLy.setVisibility(alarmClock.isOnOff() ? VISIBLE : INVISIBLE);
        uneditOnOff.setVisibility(alarmClock.isOnOff() ? INVISIBLE : VISIBLE);
        // Draws the countdown at once instead of waiting up to a second for the next Flow frame.
        post(runnable);
    }

    public void onStartFlow() {
        // Pair this with onStopFlow; while the view stays registered, the shared loop keeps
        // running and keeps a reference to iFlow.
        Flow.getMe().addIFlow(iFlow);
    }

    public void onStopFlow() {
        Flow.getMe().remove(iFlow);
    }

    @Override
    public void onClick(View v) {
        // Each branch needs a listener; onOff and uneditOnOff both report listener.onOff.
        if (v == edit && listener != null) {
            listener.onEditClick(position, alarmClock);
        } else if (v == delete && listener != null) {
            listener.onDeleteClick(position, alarmClock);
        } else if (v == onOff && listener != null) {
            listener.onOff(position, alarmClock);
        } else if (v == uneditOnOff && listener != null) {
            listener.onOff(position, alarmClock);
        } else if (v == AlarmClockItemView.this && listener != null) {
            listener.onClick(this);
        }
    }

    public void setEdit(boolean isEdit) {
        clockView.setVisibility(isEdit ? INVISIBLE : VISIBLE);
        // The switch shown outside edit mode appears only when not editing and the alarm is off.
        uneditOnOff.setVisibility(isEdit || alarmClock.isOnOff() ? INVISIBLE : VISIBLE);
        clockEditView.setVisibility(isEdit ? VISIBLE : INVISIBLE);
        if (isEdit) {
            setBackgroundResource(R.drawable.alarm_clock_item_white);
        } else {
            setBackgroundResource(alarmClock.isOnOff() ? R.drawable.alarm_clock_item_white : R.drawable.alarm_clock_item_black);
            // Refreshes the countdown at once, since the FPSFlow skipped frames while editing.
            post(runnable);
        }
        // The FPSFlow reads this flag from the Flow thread to decide whether to refresh.
        this.isEdit = isEdit;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onEditClick(int positon, AlarmClock alarmClock);

        void onDeleteClick(int positon, AlarmClock alarmClock);

        void onOff(int positon, AlarmClock alarmClock);

        void onClick(AlarmClockItemView alarmClockItemView);
    }


}
