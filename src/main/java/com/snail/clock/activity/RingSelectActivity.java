package com.snail.clock.activity;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.snail.clock.fragment.RingSelectFragment;

/**
 * Declares the intent extra keys for ring selection and passes key events to its fragment.
 */
public class RingSelectActivity extends BaseFragmentActivity {

    public static final String RING_PAGER = "ring_pager_position";
    public static final String RING_NAME = "ring_name";
    public static final String RING_URL = "ring_url";
    public static final String RING_VOLUME = "ring_volume";

    /**
     * Special URL values meaning "no ring" and "default ring".
     */
    public static final String NO_RING_URL = "no_ring_url";

    public static final String DEFAULT_RING_URL = "default_ring_url";


    @Override
    protected Fragment createFragment() {
        // Stores the new fragment in the typed field as well as returning it; onKeyDown reads the
        // base's field, which a restored fragment fills too.
        return fragment = new RingSelectFragment();
    }

    RingSelectFragment fragment;

    /**
     * Gives the fragment first claim on key presses; only keys it does not consume go on to the
     * activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The base's field also holds the fragment that the manager restores after recreation,
        // when createFragment() is not called.
        if (super.fragment != null && ((RingSelectFragment) super.fragment).onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
