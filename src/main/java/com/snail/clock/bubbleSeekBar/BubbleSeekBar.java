/*
 * Listens to itself as a plain SeekBar and forwards each event to one OnProgressChangedListener,
 * passing the integer progress twice, the second time as the float value.
 */
package com.snail.clock.bubbleSeekBar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The volume bar: reports each change of progress, the touch down, its release and the end of a
 * drag.
 */
public class BubbleSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    private OnProgressChangedListener listener;

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The bar is its own OnSeekBarChangeListener. Another call to setOnSeekBarChangeListener
        // would replace it and stop every listener callback.
        setOnSeekBarChangeListener(this);
    }

    public void setProgress(float progress) {
        // Rounds to the nearest step: 4.5 becomes 5 and 4.4 becomes 4.
        setProgress(Math.round(progress));
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (listener != null) {
            // Fires for programmatic changes too, because fromUser is not passed on.
            listener.onProgressChanged(this, progress, progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.getProgressOnActionDown(this, getProgress(), getProgress());
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            // On release the listener hears "up" and then "finally", both with the same progress.
            listener.getProgressOnActionUp(this, getProgress(), getProgress());
            listener.getProgressOnFinally(this, getProgress(), getProgress());
        }
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnActionDown(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);
    }
}
