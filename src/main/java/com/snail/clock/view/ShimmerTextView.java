/*
 * Draws the text through a horizontal gradient that runs from the text colour to white and back,
 * and slides that gradient across the view with an endless two-second animator, so a white band
 * sweeps over the glyphs. onSizeChanged builds the gradient for the current width, and startAnima
 * puts it on the paint and starts the animator. Each frame stores an offset and redraws, and
 * onDraw shifts the gradient by that offset. stopAnima removes the shader, and the text goes back
 * to its plain colour.
 */
package com.snail.clock.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A light band sweeps across the text between startAnima and stopAnima.
 */
public class ShimmerTextView extends TextView implements ValueAnimator.AnimatorUpdateListener {

    private final Matrix matrix = new Matrix();
    private LinearGradient shader;
    private ValueAnimator animator;
    private float translate;

    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int color = getCurrentTextColor();
        // The gradient spans -w to 0, just left of the view. With CLAMP, everything to its right
        // takes the end colour, the plain text colour. The colour is read only here, so a later
        // text colour change shows in the band only after the next size change.
        shader = new LinearGradient(-w, 0, 0, 0, new int[]{color, Color.WHITE, color}, new float[]{0, 0.5f, 1}, Shader.TileMode.CLAMP);
        // A running sweep is restarted so its range fits the new width.
        if (animator != null && animator.isRunning()) {
            startAnima();
        }
    }

    public void startAnima() {
        // Any earlier animator is cancelled first, so only one animator updates translate at a
        // time.
        stopAnima();
        // Before the first layout there is no gradient, so nothing starts.
        if (shader == null) {
            return;
        }
        getPaint().setShader(shader);
        // Offsets run from 0 to twice the width. For a width of 300, the band starts at -300..0,
        // off the left edge, and ends at 300..600, past the right edge, so it crosses the whole
        // text.
        animator = ValueAnimator.ofFloat(0, 2 * getWidth());
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(this);
        animator.start();
    }

    public void stopAnima() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        getPaint().setShader(null);
        invalidate();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        translate = (float) animation.getAnimatedValue();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shader != null) {
            // The last animated offset is applied again on every draw.
            matrix.setTranslate(translate, 0);
            shader.setLocalMatrix(matrix);
        }
        super.onDraw(canvas);
    }
}
