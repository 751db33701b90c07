/*
 * Draws an hours:minutes time as four digit images and a colon image in a horizontal row, using
 * vector drawables instead of text. init inflates the row into this view and creates one drawable
 * per digit plus one for the colon. setClock picks a drawable for each character through
 * setVecter, and setTextColor tints those shared drawables, so a colour change reaches every image
 * already showing them.
 */
package com.snail.clock.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelrolix.iclock.timemanager.R;

public class VectorNumberClockView extends LinearLayout {

    private ImageView n1;
    private ImageView n2;
    private ImageView n3;
    private ImageView n4;
    private ImageView colon;

    /**
     * Characters that setVecter compares against, each matched to the vdc drawable with the same
     * digit.
     */
    private char c0 = '0';
    private char c1 = '1';
    private char c2 = '2';
    private char c3 = '3';
    private char c4 = '4';
    private char c5 = '5';
    private char c6 = '6';
    private char c7 = '7';
    private char c8 = '8';
    private char c9 = '9';
    private char cColon = ':';

    /**
     * One drawable per glyph, created once in init and shared by every ImageView that shows that
     * glyph; in 11:11, all four positions show the same vdc1 object.
     */
    private VectorDrawableCompat vdc0;
    private VectorDrawableCompat vdc1;
    private VectorDrawableCompat vdc2;
    private VectorDrawableCompat vdc3;
    private VectorDrawableCompat vdc4;
    private VectorDrawableCompat vdc5;
    private VectorDrawableCompat vdc6;
    private VectorDrawableCompat vdc7;
    private VectorDrawableCompat vdc8;
    private VectorDrawableCompat vdc9;
    private VectorDrawableCompat vdcColon;

    private String numbers;

    public VectorNumberClockView(Context context) {
        super(context);
        init();
    }

    public VectorNumberClockView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VectorNumberClockView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called from every constructor so the child ImageViews and drawables exist before any
     * setClock or setTextColor call. inflate adds the layout's children to this view.
     */
    private void init() {
        setOrientation(HORIZONTAL);
        inflate(getContext(), R.layout.vector_number_clock, this);
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        n1 = (ImageView) findViewById(R.id.n_1);
        n2 = (ImageView) findViewById(R.id.n_2);
        colon = (ImageView) findViewById(R.id.colon);
        n3 = (ImageView) findViewById(R.id.n_3);
        n4 = (ImageView) findViewById(R.id.n_4);

        vdcColon = VectorDrawableCompat.create(getResources(), R.drawable.vector_number_colon, null);

        vdc0 = VectorDrawableCompat.create(getResources(), R.drawable.vector_number_0, null);
        vdc1 = VectorDrawableCompat.create(getResources(), R.drawable.vector_number_1, null);
        vdc2 = VectorDrawableCompat.create(getResources(), R.drawable.vector_number_2, null);
        vdc3 = VectorDrawableCompat.create(getResources(), R.drawable.vector_number_3, null);
        vdc4 = VectorDrawableCompat.create(getResources(), R.drawable.vector_number_4, null);
        vdc5 = VectorDrawableCompat.create(getResources(), R.drawable.vector_number_5, null);
        vdc6 = VectorDrawableCompat.create(getResources(), R.drawable.vector_number_6, null);
        vdc7 = VectorDrawableCompat.create(getResources(), R.drawable.vector_number_7, null);
        vdc8 = VectorDrawableCompat.create(getResources(), R.drawable.vector_number_8, null);
        vdc9 = VectorDrawableCompat.create(getResources(), R.drawable.vector_number_9, null);
    }

    /**
     * Reads indexes 0, 1, 3 and 4, so hm needs at least five characters with the separator at
     * index 2; "07:45" shows 0, 7, 4 and 5. The check against numbers compares references, so the
     * redraw is skipped only when the same String object is passed again.
     */
    public void setClock(String hm) {
        if(numbers != hm) {
            char[] n = hm.toCharArray();
            setVecter(n1, n[0]);
            setVecter(n2, n[1]);
            setVecter(n3, n[3]);
            setVecter(n4, n[4]);
            colon.setImageDrawable(vdcColon);
            numbers = hm;
        }

    }

    /**
     * Maps a character to its digit drawable. Any other character leaves the image as it was.
     */
    private void setVecter(ImageView imageView, char c) {
        if (c == c0) {
            imageView.setImageDrawable(vdc0);
        } else if (c == c1) {
            imageView.setImageDrawable(vdc1);
        } else if (c == c2) {
            imageView.setImageDrawable(vdc2);
        } else if (c == c3) {
            imageView.setImageDrawable(vdc3);
        } else if (c == c4) {
            imageView.setImageDrawable(vdc4);
        } else if (c == c5) {
            imageView.setImageDrawable(vdc5);
        } else if (c == c6) {
            imageView.setImageDrawable(vdc6);
        } else if (c == c7) {
            imageView.setImageDrawable(vdc7);
        } else if (c == c8) {
            imageView.setImageDrawable(vdc8);
        } else if (c == c9) {
            imageView.setImageDrawable(vdc9);
        }
    }

    /**
     * Tints the shared drawables, so it changes the digits already on screen and any shown later
     * without a new setClock call.
     */
    public void setTextColor(int color) {
        vdc0.setTint(color);
        vdc1.setTint(color);
        vdc2.setTint(color);
        vdc3.setTint(color);
        vdc4.setTint(color);
        vdc5.setTint(color);
        vdc6.setTint(color);
        vdc7.setTint(color);
        vdc8.setTint(color);
        vdc9.setTint(color);
        vdcColon.setTint(color);
    }
}
