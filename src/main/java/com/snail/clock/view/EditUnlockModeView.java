/*
 * Offers three alarm unlock modes as selectable rows, each with a difficulty indicator and a
 * preview image. select sets the selection and enables only the selected row's preview, so the
 * preview state moves together with the selection. setMode changes the selection silently, while a
 * row click also reports the mode constant to the listener. A click on the enabled preview asks
 * the listener for a preview.
 */
package com.snail.clock.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.R;

public class EditUnlockModeView extends LinearLayout implements View.OnClickListener {

    /**
     * Mode values accepted by setMode and reported through Listener.onUnlockMode.
     */
    public static final int SLIDE = 1;
    public static final int ORDER = 2;
    public static final int CALCULATE = 3;


    private LinearLayout slide;
    private LinearLayout order;
    private LinearLayout calculate;

    private ImageView slidePreview;
    private ImageView orderPreview;
    private ImageView calculatePreview;

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private int mode = SLIDE;

    public EditUnlockModeView(Context context) {
        super(context);
    }

    public EditUnlockModeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EditUnlockModeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Finds the three rows and their previews and routes all six clicks to onClick. The difficulty
     * indicator id repeats in every row, so it is looked up inside each row to reach that row's
     * own indicator, which gets levels 1, 2 and 3.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        slide = (LinearLayout) findViewById(R.id.slide);
        slidePreview = (ImageView) findViewById(com.pelrolix.iclock.timemanager.R.id.slide_preview);

        order = (LinearLayout) findViewById(com.pelrolix.iclock.timemanager.R.id.order);
        orderPreview = (ImageView) findViewById(com.pelrolix.iclock.timemanager.R.id.order_preview);

        calculate = (LinearLayout) findViewById(com.pelrolix.iclock.timemanager.R.id.calculate);
        calculatePreview = (ImageView) findViewById(com.pelrolix.iclock.timemanager.R.id.calculate_preview);

        ((UnclockDifficulty) slide.findViewById(com.pelrolix.iclock.timemanager.R.id.unlock_difficlty)).setLevel(1);
        ((UnclockDifficulty) order.findViewById(com.pelrolix.iclock.timemanager.R.id.unlock_difficlty)).setLevel(2);
        ((UnclockDifficulty) calculate.findViewById(com.pelrolix.iclock.timemanager.R.id.unlock_difficlty)).setLevel(3);

        slide.setOnClickListener(this);
        slidePreview.setOnClickListener(this);
        order.setOnClickListener(this);
        orderPreview.setOnClickListener(this);
        calculate.setOnClickListener(this);
        calculatePreview.setOnClickListener(this);
    }

    /**
     * Any value other than ORDER or CALCULATE, including 0, falls back to the slide row. The
     * listener is not notified here.
     */
    public void setMode(int mode) {
        if (mode == SLIDE) {
            select(slide);
        } else if (mode == ORDER) {
            select(order);
        } else if (mode == CALCULATE) {
            select(calculate);
        } else {
            select(slide);
        }
    }

    @Override
    public void onClick(View v) {
        // A row click selects and reports even when that row is already selected.
        if (v == slide) {
            select(slide);
            if (listener != null) {
                listener.onUnlockMode(SLIDE);
            }
        } else if (v == order) {
            select(order);
            if (listener != null) {
                listener.onUnlockMode(ORDER);
            }
        } else if (v == calculate) {
            select(calculate);
            if (listener != null) {
                listener.onUnlockMode(CALCULATE);
            }
        } else if (v == slidePreview && slidePreview.isEnabled()) {
            // Only the selected row's preview is enabled, so only it passes the check. All three
            // previews call the same onPreview with no mode, so the listener must keep the mode
            // from earlier onUnlockMode calls or from its own setMode value.
            if (listener != null) {
                listener.onPreview();
            }
        } else if (v == orderPreview && orderPreview.isEnabled()) {
            if (listener != null) {
                listener.onPreview();
            }
        } else if (v == calculatePreview && calculatePreview.isEnabled()) {
            if (listener != null) {
                listener.onPreview();
            }
        }
    }

    /**
     * The single place that sets selection and preview enablement, keeping the two in step.
     */
    private void select(View view) {
        slide.setSelected(view == slide);
        order.setSelected(view == order);
        calculate.setSelected(view == calculate);

        slidePreview.setEnabled(view == slide);
        orderPreview.setEnabled(view == order);
        calculatePreview.setEnabled(view == calculate);
    }

    /**
     * Implemented by the owner; onUnlockMode receives SLIDE, ORDER or CALCULATE.
     */
    public interface Listener {
        public void onUnlockMode(int mode);

        public void onPreview();
    }
}
