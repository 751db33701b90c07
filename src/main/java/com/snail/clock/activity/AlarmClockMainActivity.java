package com.snail.clock.activity;

import android.support.v4.app.Fragment;

import com.snail.clock.fragment.MainFragment;

/**
 * The start screen: hosts MainFragment inside the shared fragment container.
 */
public class AlarmClockMainActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        // A new fragment on each call, built without arguments.
        return new MainFragment();
    }
}
