/*
 * Builds a horizontal row of equal-width text tabs, one for each page of a ViewPager's adapter,
 * and keeps the selection and the pager in step both ways. A page change selects the matching tab,
 * and a tab click moves the pager. setViewPager needs a pager that already has its adapter, and it
 * rebuilds the tabs on every call.
 */
package com.snail.clock.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrolix.iclock.timemanager.R;

/**
 * One tab per page of a ViewPager, named by the page titles; the current page's tab is marked.
 */
public class BlockTabStrip extends LinearLayout implements View.OnClickListener {

    private ViewPager viewPager;

    public BlockTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Old tabs are dropped so that child index i is page i, which onClick and setCurrentIndex
        // rely on.
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setBackgroundResource(R.drawable.bg_state);
            tab.setTextColor(Color.WHITE);
            tab.setOnClickListener(this);
            // Width 0 with weight 1 shares the strip equally, so three pages give each tab a third
            // of the width.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // The listener marks the new tab whether the page changes by a swipe or by setCurrentItem.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurrentIndex(position);
            }
        });
        // Marks the tab of the page already showing, because the listener fires only on later
        // changes.
        setCurrentIndex(viewPager.getCurrentItem());
    }

    /**
     * Only the child at index is selected. An index outside the range leaves every tab unselected.
     */
    public void setCurrentIndex(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }

    @Override
    public void onClick(View v) {
        // The clicked tab's position among the children is its page number. The page-change
        // listener then moves the selection.
        viewPager.setCurrentItem(indexOfChild(v));
    }
}
