/*
 * Drives an unlock control where a doll image is dragged sideways toward a nap target on the left
 * or a close target on the right, or either target is tapped. Touches come from the view passed to
 * bindTouchView. ACTION_DOWN records the doll's and targets' edges, ACTION_MOVE lays the doll out
 * at the dragged spot and selects a target once the doll overlaps it enough, and ACTION_UP reports
 * that target to the Linstener. After release or cancel, a ValueAnimator slides the doll back to
 * the home position recorded on the first touch.
 */
package com.snail.clock.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelrolix.iclock.timemanager.R;

public class UnlockOperationView extends FrameLayout implements View.OnClickListener, View.OnTouchListener {

    private View nap;
    private View close;

    private ImageView doll;
    private View arrowL;
    private Animation arrowLA;
    private View arrowR;
    private Animation arrowRA;

    /**
     * Touch x at ACTION_DOWN. Each move is measured from here, not from the previous move event.
     */
    private int lastX;
    private int lastY;

    /**
     * startL and startR are the doll's home edges, taken at the first ACTION_DOWN (0 means not yet
     * recorded). offset is how far the doll's left edge sits from home, and it scales the return
     * animation.
     */
    private int startL;
    private int startR;
    private int napL;
    private int napR;
    private int closeL;
    private int closeR;
    private int downL;
    private int downR;
    private int offset;

    private ValueAnimator va;

    private Linstener linstener;

    private AnimationDrawable dollAnim;

    public UnlockOperationView(Context context) {
        super(context);
    }

    public UnlockOperationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public UnlockOperationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * onTouch consumes every touch of the bound view and uses that view's event coordinates, so
     * drag distances are in that view's coordinates.
     */
    public void bindTouchView(View v) {
        v.setOnTouchListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        doll = findViewById(R.id.doll);
        arrowL = findViewById(R.id.arrow_l);
        arrowR = findViewById(R.id.arrow_r);
        close = findViewById(R.id.close);
        nap = findViewById(R.id.nap);

        // Only arrows visible at inflation get an animation; the others keep a null animation,
        // which stopAnim checks for.
        if (arrowL.getVisibility() == VISIBLE) {
            arrowLA = AnimationUtils.loadAnimation(getContext(), R.anim.unlock_arrow_left_anim);
            arrowL.startAnimation(arrowLA);
        }

        if (arrowR.getVisibility() == VISIBLE) {
            arrowRA = AnimationUtils.loadAnimation(getContext(), R.anim.unlock_arrow_right_anim);
            arrowR.startAnimation(arrowRA);
        }

        dollAnim = (AnimationDrawable) doll.getDrawable();
        close.setOnClickListener(this);
        nap.setOnClickListener(this);
    }

    public void startAnim() {
        if (!dollAnim.isRunning()) {
            dollAnim.start();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == nap) {
            notifyLeft();
        } else if (v == close) {
            notifyRight();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cancels any running return animation so the new drag starts from wherever the
                // doll stopped.
                stopResetDoll();
                lastX = x;
                downL = doll.getLeft();
                downR = doll.getRight();
                closeR = close.getRight();
                closeL = close.getLeft();
                napL = nap.getLeft();
                napR = nap.getRight();
                if (startL == 0) {
                    startL = downL;
                }
                if (startR == 0) {
                    startR = downR;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                int offsetX = x - lastX;
                int offsetY = y - lastY;
                // The drag is amplified 1.3 times and truncated to int: a 10 px move gives 13, and
                // a 7 px move gives 9.
                offsetX *= 1.3;
                int l = downL + offsetX;
                int r = downR + offsetX;
                // Keeps the doll between nap's left edge and close's right edge at its original
                // width. Example: downL 300, downR 400, napL 50 and offsetX -300 give l 0, which
                // is clamped to 50 with r 150.
                if (l < napL) {
                    l = napL;
                    r = l + downR - downL;
                }
                if (r > closeR) {
                    r = closeR;
                    l = r - downR + downL;
                }
                doll.layout(l, doll.getTop(), r, doll.getBottom());
                offset = l - startL;
                upCloseAndNapState(l, r);
                break;
            case MotionEvent.ACTION_UP:
                // Close is checked first, so if both targets are selected the right-hand action
                // wins. The doll is sent back either way.
                if (close.isSelected()) {
                    notifyRight();
                } else if (nap.isSelected()) {
                    notifyLeft();
                }
                resetDoll();
                break;
            // A cancelled drag picks nothing and sends the doll back.
            case MotionEvent.ACTION_CANCEL:
                resetDoll();
                break;
        }

        return true;
    }

    /**
     * Nap is selected while the doll's left edge is more than 120 px left of nap's right edge, and
     * close while its right edge is more than 120 px right of close's left edge. setSelected is
     * called only when the state changes.
     */
    private void upCloseAndNapState(int l, int r) {
        if (l + 120 < napR) {
            if (!nap.isSelected()) nap.setSelected(true);
        } else if (nap.isSelected()) nap.setSelected(false);
        if (r - 120 > closeL) {
            if (!close.isSelected()) close.setSelected(true);
        } else if (close.isSelected()) close.setSelected(false);
    }

    private ValueAnimator.AnimatorUpdateListener uplistener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float animatedValue = (float) animation.getAnimatedValue();//动画的当前值
            // The animated value falls from 1 to 0, so the doll moves from its released spot to
            // home. With offset 200, a value of 0.5 places it 100 px right of home, and the target
            // states are updated along the way.
            int newOffset = (int) (offset * animatedValue);
            doll.layout(startL + newOffset, doll.getTop(), startR + newOffset, doll.getBottom());

            upCloseAndNapState(startL + newOffset, startR + newOffset);
        }
    };

    /**
     * The animator is built once and reused. Each start replays the full 800 ms, scaled by the
     * offset left by the last move.
     */
    private void resetDoll() {
        stopResetDoll();
        if (va == null) {
            va = ValueAnimator.ofFloat(1, 0);
            va.addUpdateListener(uplistener);
            va.setDuration(800);
            va.setInterpolator(new DecelerateInterpolator());//减速
        }
        va.start();
    }

    private void stopResetDoll() {
        if (va != null && va.isRunning()) {
            va.cancel();
        }
    }

    private void notifyLeft() {
        if (linstener != null) {
            linstener.onLeft();
        }
    }

    private void notifyRight() {
        if (linstener != null) {
            linstener.onRight();
        }
    }

    public void setLinstener(Linstener linstener) {
        this.linstener = linstener;
    }

    public interface Linstener {
        void onLeft();

        void onRight();
    }

    /**
     * Stops the doll frame animation and cancels only those arrow animations that exist and have
     * started.
     */
    public void stopAnim() {
        if (dollAnim.isRunning()) dollAnim.stop();
        if (arrowLA != null && arrowLA.hasStarted()) {
            arrowLA.cancel();
        }
        if (arrowRA != null && arrowRA.hasStarted()) {
            arrowRA.cancel();
        }
    }
}
