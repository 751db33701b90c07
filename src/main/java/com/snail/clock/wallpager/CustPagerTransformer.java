/*
 * Scales and fades each ViewPager page by its distance from the centre, so the pages beside the
 * current one look smaller and dimmer.
 */
package com.snail.clock.wallpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Shrinks and fades the pages beside the current one.
 */
public class CustPagerTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.8f;
    private static final float MIN_ALPHA = 0.5f;

    public CustPagerTransformer(Context context) {
    }

    @Override
    public void transformPage(View page, float position) {
        // Distance is capped at 1. The centred page (0) keeps scale 1 and alpha 1, a page half-way
        // out (0.5) gets 0.9 and 0.75, and a page one or more away gets 0.8 and 0.5.
        float distance = Math.min(Math.abs(position), 1);
        float scale = 1 - (1 - MIN_SCALE) * distance;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1 - (1 - MIN_ALPHA) * distance);
    }
}
