/*
 * Inflates a layout holding hour and minute NumberPickers and a countdown TextView, and reports
 * every user change of either picker to one listener as the full hour and minute pair. The
 * countdown text is not computed here; callers set it through setDisplayCountDown.
 */
package com.snail.clock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.pelrolix.iclock.timemanager.R;

/**
 * Hour and minute pickers with the countdown to the next ring under them.
 */
public class EditTimePickerView extends LinearLayout implements NumberPicker.OnValueChangeListener {

    private final NumberPicker hour;
    private final NumberPicker minute;
    private final TextView countDown;
    private OnTimeChangedListener listener;

    public EditTimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The layout must be inflated into this view before the findViewById calls below can find
        // the pickers.
        inflate(context, R.layout.edit_time_picker, this);
        hour = (NumberPicker) findViewById(R.id.hour);
        minute = (NumberPicker) findViewById(R.id.minute);
        countDown = (TextView) findViewById(R.id.count_down);
        // The minimum stays at NumberPicker's default of 0, so hours run 0–23 and minutes 0–59.
        hour.setMaxValue(23);
        minute.setMaxValue(59);
        hour.setOnValueChangedListener(this);
        minute.setOnValueChangedListener(this);
    }

    public void setHour(int value) {
        // NumberPicker.setValue does not fire the value-change listener, so setting a value from
        // code does not notify the listener.
        hour.setValue(value);
    }

    public void setMinute(int value) {
        minute.setValue(value);
    }

    public void setDisplayCountDown(String text) {
        countDown.setText(text);
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Both pickers are read, not only the one that changed, so the listener always gets a
        // whole time. For example, moving the minute to 30 while the hour is 7 reports (7, 30).
        if (listener != null) {
            listener.onTimeChanged(hour.getValue(), minute.getValue());
        }
    }

    public interface OnTimeChangedListener {
        void onTimeChanged(int hour, int minute);
    }
}
