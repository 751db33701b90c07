/*
 * Top bar of the main screen, with setting and add buttons and three page labels (timer, alarm,
 * stopwatch) that follow a ViewPager. After bindVp, every scroll step calls selecte with the left
 * page index and the scroll fraction. selecte cross-fades the underline views and label colours
 * between that page and the next. Colours are read in onFinishInflate, so selecte must not run
 * before inflation, and the bar starts on the alarm page.
 */
package com.snail.clock.view;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrolix.iclock.timemanager.R;

public class MainTopView extends RelativeLayout implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private View setting;
    private View add;
    private View timer;
    private View alram;
    private View stopwatch;

    private View timerScript;
    private View alramScript;
    private View stopwatchScript;

    private TextView timerText;
    private TextView alramText;
    private TextView stopwatchText;

    private int selectedColor;
    private int unSelectColor;

    /**
     * Blends two ARGB colours channel by channel for the label transitions.
     */
    private ArgbEvaluator evaluator = new ArgbEvaluator();

    private TopViewLisener lisener;


    public MainTopView(Context context) {
        super(context);
    }

    public MainTopView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MainTopView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setting = findViewById(R.id.setting);
        add = findViewById(R.id.add);
        timer = findViewById(R.id.timer);
        alram = findViewById(R.id.alram);
        stopwatch = findViewById(R.id.stopwatch);

        timerScript = findViewById(R.id.timer_script);
        alramScript = findViewById(R.id.alram_script);
        stopwatchScript = findViewById(R.id.stopwatch_script);

        timerText = (TextView) findViewById(R.id.timer_text);
        alramText = (TextView) findViewById(R.id.alram_text);
        stopwatchText = (TextView) findViewById(R.id.stopwatch_text);

        setting.setOnClickListener(this);
        add.setOnClickListener(this);
        alram.setOnClickListener(this);
        timer.setOnClickListener(this);
        stopwatch.setOnClickListener(this);

        selectedColor = getResources().getColor(R.color.main_top_selected_color);
        unSelectColor = getResources().getColor(R.color.main_top_unselected_color);

        // Initial state shows the alarm label as selected, matching page index 1.
        selecte(1, 0);
    }


    public void bindVp(ViewPager viewPager) {
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * v1 moves from the selected to the unselected colour as the offset grows, and v2 does the
     * reverse. At offset 0.25, v1 is a quarter of the way to the unselected colour and v2 three
     * quarters of the way. Position 0 blends timer into alarm and position 1 blends alarm into
     * stopwatch. Position 2 is the last page, so only v1 is used, and any other position changes
     * nothing.
     */
    public void selecte(int position, float positionOffset) {
        int v1 = (int) evaluator.evaluate(positionOffset, selectedColor, unSelectColor);
        int v2 = (int) evaluator.evaluate(1 - positionOffset, selectedColor, unSelectColor);
        if (position == 0) {
            timerScript.setAlpha(1 - positionOffset);
            alramScript.setAlpha(positionOffset);
            stopwatchScript.setAlpha(0);

            timerText.setTextColor(v1);
            alramText.setTextColor(v2);
            stopwatchText.setTextColor(unSelectColor);

        } else if (position == 1) {
            alramScript.setAlpha(1 - positionOffset);
            stopwatchScript.setAlpha(positionOffset);
            timerScript.setAlpha(0);

            alramText.setTextColor(v1);
            stopwatchText.setTextColor(v2);
            timerText.setTextColor(unSelectColor);

        } else if (position == 2) {
            stopwatchScript.setAlpha(1);
            timerScript.setAlpha(0);
            alramScript.setAlpha(0);

            stopwatchText.setTextColor(v1);
            alramText.setTextColor(unSelectColor);
            timerText.setTextColor(unSelectColor);
        }
    }

    @Override
    public void onClick(View v) {
        // Only setting and add reach the listener; the tab views also send their clicks here but
        // match neither branch.
        if (v == setting) {
            if (lisener != null) {
                lisener.onClickSetting();
            }
        } else if (v == add) {
            if (lisener != null) {
                lisener.onClickAdd();
            }
        }
    }

    /**
     * ViewPager reports the left visible page and how far it has scrolled toward the next one,
     * which is the pair selecte expects.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        selecte(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * May stay null; setting and add clicks are then ignored.
     */
    public void setTopViewLisener(TopViewLisener lisener) {
        this.lisener = lisener;
    }

    public interface TopViewLisener {
        public void onClickAdd();

        public void onClickSetting();

        public void onSelected();
    }

}
