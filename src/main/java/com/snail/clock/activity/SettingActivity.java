/*
 * Hosts SettingFragment inside the shared single-fragment activity shell.
 */
package com.snail.clock.activity;

import android.support.v4.app.Fragment;

import com.snail.clock.fragment.SettingFragment;

public class SettingActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new SettingFragment();
    }
}
