/*
 * Lets the user choose the weekdays an alarm repeats on, through seven day toggles and four preset
 * shortcuts (every day, once, working day, weekend). Views are looked up in onFinishInflate, so
 * setRepeat and clicks only work after inflation. A preset click rewrites the toggles. Every
 * toggle change, and every setRepeat call, lands in onCheckedChanged, which rebuilds repeatCode
 * from all seven toggles, highlights the preset that matches it and passes the code to the
 * listener. The preset highlight is therefore derived from the toggles rather than kept as
 * separate state.
 */
package com.snail.clock.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.pelrolix.iclock.timemanager.R;
import com.snail.clock.utils.RepeatCodeUtil;
import com.snail.utilsdk.LogUtil;

public class EditRepeatView extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Preset rows. Their selected state marks the active preset and blocks repeat clicks in
     * onClick and repeat toggle rewrites in select.
     */
    private View everyDay;
    private View once;
    private View workingDay;
    private View weekend;

    /**
     * Indicators shown at full alpha for the active preset and at zero alpha otherwise.
     */
    private View everydayTip;
    private View onceTip;
    private View workingTip;
    private View weekendTip;

    /**
     * Labels whose selected state mirrors the active preset.
     */
    private View everydayText;
    private View onceText;
    private View workingText;
    private View weekendText;

    private ToggleButton sunday;
    private ToggleButton monday;
    private ToggleButton tuesday;
    private ToggleButton wednesday;
    private ToggleButton thursday;
    private ToggleButton friday;
    private ToggleButton saturday;

    /**
     * Weekday code last rebuilt from the seven toggles by onCheckedChanged; RepeatCodeUtil both
     * builds and tests it.
     */
    private int repeatCode;
    /**
     * Receives every rebuilt code; may be null, in which case changes stay inside the view.
     */
    private RepeatListener listener;


    public EditRepeatView(Context context) {
        super(context);
    }

    public EditRepeatView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EditRepeatView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        everyDay = findViewById(R.id.everyday);
        everydayTip = findViewById(R.id.everyday_tip);
        everydayText = findViewById(R.id.everyday_text);
        everyDay.setOnClickListener(this);

        once = findViewById(R.id.once);
        onceTip = findViewById(R.id.once_tip);
        onceText = findViewById(R.id.once_text);
        once.setOnClickListener(this);

        workingDay = findViewById(R.id.working_day);
        workingTip = findViewById(R.id.working_day_tip);
        workingText = findViewById(R.id.working_day_text);
        workingDay.setOnClickListener(this);

        weekend = findViewById(R.id.weekend);
        weekendTip = findViewById(R.id.weekend_tip);
        weekendText = findViewById(R.id.weekend_text);
        weekend.setOnClickListener(this);

        sunday = (ToggleButton) findViewById(R.id.sunday);
        monday = (ToggleButton) findViewById(R.id.monday);
        tuesday = (ToggleButton) findViewById(R.id.tuesday);
        wednesday = (ToggleButton) findViewById(R.id.wednesday);
        thursday = (ToggleButton) findViewById(R.id.thursday);
        friday = (ToggleButton) findViewById(R.id.friday);
        saturday = (ToggleButton) findViewById(R.id.saturday);

        sunday.setOnCheckedChangeListener(this);
        monday.setOnCheckedChangeListener(this);
        tuesday.setOnCheckedChangeListener(this);
        wednesday.setOnCheckedChangeListener(this);
        thursday.setOnCheckedChangeListener(this);
        friday.setOnCheckedChangeListener(this);
        saturday.setOnCheckedChangeListener(this);

    }

    public void setListener(RepeatListener listener) {
        this.listener = listener;
    }

    /**
     * Checks each toggle from the matching weekday test on the given code. CompoundButton only
     * calls its change listener when the checked state actually changes, so if the toggles already
     * match, no callback would fire. The explicit onCheckedChanged call at the end makes sure
     * repeatCode, the highlight and the listener are refreshed anyway, and its arguments are
     * ignored there.
     */
    public void setRepeat(int repeat) {
        sunday.setChecked(RepeatCodeUtil.hasSunday(repeat));
        monday.setChecked(RepeatCodeUtil.hasMonday(repeat));
        tuesday.setChecked(RepeatCodeUtil.hasTuesday(repeat));
        wednesday.setChecked(RepeatCodeUtil.hasWednesday(repeat));
        thursday.setChecked(RepeatCodeUtil.hasThursday(repeat));
        friday.setChecked(RepeatCodeUtil.hasFriday(repeat));
        saturday.setChecked(RepeatCodeUtil.hasSaturday(repeat));
        onCheckedChanged(null, false);
    }

    @Override
    public void onClick(View v) {
        // A click on a preset that is already highlighted does nothing; otherwise select runs with
        // isActive true so the toggles are rewritten.
        if (v == everyDay && !everyDay.isSelected()) {
            select(everyDay, true);
        } else if (v == once && !once.isSelected()) {
            select(once, true);
        } else if (v == workingDay && !workingDay.isSelected()) {
            select(workingDay, true);
        } else if (v == weekend && !weekend.isSelected()) {
            select(weekend, true);
        }
    }

    /**
     * With isActive false it only moves the highlight; with isActive true it also sets the toggles
     * to the preset's days. Each toggle that changes fires onCheckedChanged, which calls select
     * again with isActive false. The listener therefore hears one intermediate code per changed
     * toggle: going from no days to every day reports seven codes.
     */
    public void select(View v, boolean isActive) {
        // Debug logging of the chosen preset; it does not affect state.
        if (v == once) {
            LogUtil.d("一次：" + isActive);
        }
        if (v == workingDay) {
            LogUtil.d("工作日：" + isActive);
        }
        if (v == weekend) {
            LogUtil.d("周末：" + isActive);
        }
        if (v == everyDay) {
            LogUtil.d("每天：" + isActive);
        }
        // Labels and tips are set before the toggles change, so nested select calls from
        // onCheckedChanged may overwrite them with whatever preset the intermediate code matches.
        onceText.setSelected(v == once);
        workingText.setSelected(v == workingDay);
        weekendText.setSelected(v == weekend);
        everydayText.setSelected(v == everyDay);
        everydayTip.setAlpha(v == everyDay ? 1 : 0);
        onceTip.setAlpha(v == once ? 1 : 0);
        workingTip.setAlpha(v == workingDay ? 1 : 0);
        weekendTip.setAlpha(v == weekend ? 1 : 0);

        // The isSelected guards read the preset state from before this call, because the selected
        // flags are only written at the end; re-choosing the current preset skips the rewrite.
        if (isActive && v == everyDay && !everyDay.isSelected()) {
            if (!sunday.isChecked()) {
                sunday.setChecked(true);
            }
            if (!monday.isChecked()) {
                monday.setChecked(true);
            }
            if (!tuesday.isChecked()) {
                tuesday.setChecked(true);
            }
            if (!wednesday.isChecked()) {
                wednesday.setChecked(true);
            }
            if (!thursday.isChecked()) {
                thursday.setChecked(true);
            }
            if (!friday.isChecked()) {
                friday.setChecked(true);
            }
            if (!saturday.isChecked()) {
                saturday.setChecked(true);
            }
        } else if (isActive && v == once && !once.isSelected()) {
            // Once clears every day toggle.
            if (sunday.isChecked()) {
                sunday.setChecked(false);
            }
            if (monday.isChecked()) {
                monday.setChecked(false);
            }
            if (tuesday.isChecked()) {
                tuesday.setChecked(false);
            }
            if (wednesday.isChecked()) {
                wednesday.setChecked(false);
            }
            if (thursday.isChecked()) {
                thursday.setChecked(false);
            }
            if (friday.isChecked()) {
                friday.setChecked(false);
            }
            if (saturday.isChecked()) {
                saturday.setChecked(false);
            }
        } else if (isActive && v == workingDay && !workingDay.isSelected()) {
            // Working days are Monday to Friday: Sunday and Saturday are cleared, the rest are
            // set.
            if (sunday.isChecked()) {
                sunday.setChecked(false);
            }
            if (!monday.isChecked()) {
                monday.setChecked(true);
            }
            if (!tuesday.isChecked()) {
                tuesday.setChecked(true);
            }
            if (!wednesday.isChecked()) {
                wednesday.setChecked(true);
            }
            if (!thursday.isChecked()) {
                thursday.setChecked(true);
            }
            if (!friday.isChecked()) {
                friday.setChecked(true);
            }
            if (saturday.isChecked()) {
                saturday.setChecked(false);
            }
        } else if (isActive && v == weekend && !weekend.isSelected()) {
            // Weekend keeps only Sunday and Saturday checked.
            if (!sunday.isChecked()) {
                sunday.setChecked(true);
            }
            if (monday.isChecked()) {
                monday.setChecked(false);
            }
            if (tuesday.isChecked()) {
                tuesday.setChecked(false);
            }
            if (wednesday.isChecked()) {
                wednesday.setChecked(false);
            }
            if (thursday.isChecked()) {
                thursday.setChecked(false);
            }
            if (friday.isChecked()) {
                friday.setChecked(false);
            }
            if (!saturday.isChecked()) {
                saturday.setChecked(true);
            }
        }

        // Written last, so the preset chosen by this call wins over preset flags set by nested
        // select calls while the toggles were changing.
        everyDay.setSelected(v == everyDay);
        once.setSelected(v == once);
        workingDay.setSelected(v == workingDay);
        weekend.setSelected(v == weekend);
    }

    /**
     * Rebuilds the code from scratch on each call, feeding the running value through one helper
     * per weekday. buttonView and isChecked are unused, so the null passed by setRepeat is fine.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int repeatTamp = 0;
        repeatTamp = RepeatCodeUtil.calculateRepeatCodeSunday(sunday.isChecked(), repeatTamp);
        repeatTamp = RepeatCodeUtil.calculateRepeatCodeMonday(monday.isChecked(), repeatTamp);
        repeatTamp = RepeatCodeUtil.calculateRepeatCodeTuesday(tuesday.isChecked(), repeatTamp);
        repeatTamp = RepeatCodeUtil.calculateRepeatCodeWednesday(wednesday.isChecked(), repeatTamp);
        repeatTamp = RepeatCodeUtil.calculateRepeatCodeThursday(thursday.isChecked(), repeatTamp);
        repeatTamp = RepeatCodeUtil.calculateRepeatCodeFriday(friday.isChecked(), repeatTamp);
        repeatTamp = RepeatCodeUtil.calculateRepeatCodeSaturday(saturday.isChecked(), repeatTamp);

        if (repeatCode != repeatTamp) {
            repeatCode = repeatTamp;
        }


        // Tests run in this order and the first match wins. If the code fits none of the four,
        // select is not called and the previous highlight stays.
        if (RepeatCodeUtil.isOnce(repeatCode)) {
            select(once, false);
        } else if (RepeatCodeUtil.isEveryday(repeatCode)) {
            select(everyDay, false);
        } else if (RepeatCodeUtil.isWeekend(repeatCode)) {
            select(weekend, false);
        } else if (RepeatCodeUtil.isWorkDay(repeatCode)) {
            select(workingDay, false);
        }

        // The listener gets the code on every call, even when it did not change.
        if (listener != null) {
            listener.onRepeat(repeatCode);
        }
    }

    /**
     * Implemented by the owner to receive each rebuilt repeat code.
     */
    public interface RepeatListener {
        public void onRepeat(int repeat);
    }
}
