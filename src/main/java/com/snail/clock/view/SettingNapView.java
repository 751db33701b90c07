/*
 * Shows and edits a nap length held in milliseconds, with add and subtract buttons that step it by
 * one minute. onFinishInflate binds the child views, reads the saved value under "use_setting_nap"
 * and shows it through setNapTime. Every click also goes through setNapTime, which clamps the
 * value, saves it and formats it as hours and minutes.
 */
package com.snail.clock.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrolix.iclock.timemanager.R;
import com.snail.clock.Constant;
import com.snail.clock.utils.SharedPreferencesHelper;

public class SettingNapView extends LinearLayout implements View.OnClickListener {

    private static final int ONE_MINUTE = 60 * 1000;
    private static final int ONE_HOUR = ONE_MINUTE * 60;

    private TextView time;
    private View add;
    private View sub;

    private Resources resources;
    private SharedPreferences sp;

    private int napOffset;

    public SettingNapView(Context context) {
        super(context);
    }

    public SettingNapView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingNapView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Needs onFinishInflate to have run first, since sp, resources and time are set there. Values
     * outside one minute to three hours become five minutes, and the corrected value is saved, so
     * stepping past either end wraps: one minute minus a minute gives 0, which is stored as
     * 300000. Example: 5400000 ms shows 1 plus the hour string, then 30 plus the minute string;
     * 3600000 shows only the hour part, because its minute remainder is 0.
     */
    public void setNapTime(int offset) {
        // 超出1分钟到3小时的范围时恢复默认5分钟
        if (offset < ONE_MINUTE || offset > ONE_HOUR * 3) {
            offset = 5 * ONE_MINUTE;
        }
        napOffset = offset;
        sp.edit().putInt("use_setting_nap", napOffset).apply();
        if (offset >= ONE_HOUR) {
            // 1小时以上
            String str = (offset / ONE_HOUR) + resources.getString(R.string.hour);
            if (offset % ONE_HOUR >= ONE_MINUTE) {
                str += ((offset % ONE_HOUR) / ONE_MINUTE) + resources.getString(R.string.minute);
            }
            time.setText(str);
        } else {
            // 1小时以内
            String str = (offset / ONE_MINUTE) + resources.getString(R.string.minute);
            time.setText(str);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        resources = getResources();
        time = findViewById(R.id.time);
        add = findViewById(R.id.add);
        sub = findViewById(R.id.sub);

        add.setOnClickListener(this);
        sub.setOnClickListener(this);


        sp = SharedPreferencesHelper.getUseSttingSharedPreferences(getContext());
        napOffset = sp.getInt("use_setting_nap", Constant.ALARM_NAP_OFFSET);
        setNapTime(napOffset);
    }

    @Override
    public void onClick(View v) {
        if (v == add) {
            // Each step moves the value by 60000 ms and hands it to setNapTime, which may replace
            // it with the five-minute default.
            napOffset += ONE_MINUTE;
            setNapTime(napOffset);
        } else if (v == sub) {
            napOffset -= ONE_MINUTE;
            setNapTime(napOffset);
        }
    }
}
