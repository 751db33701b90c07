/*
 * Hosts a SettingWallpagerFragment through the createFragment hook of BaseFragmentActivity. When
 * the pager shows a new page, the fragment calls onWallpagerChannge on this activity.
 */
package com.snail.clock.wallpager;

import android.support.v4.app.Fragment;

import com.snail.clock.activity.BaseFragmentActivity;
import com.snail.clock.bean.Wallpager;

public class SettingWallpagerActivity extends BaseFragmentActivity{

    @Override
    protected Fragment createFragment() {
        return new SettingWallpagerFragment();
    }

    @Override
    protected void onRefreshWallPager(Wallpager wallpager) {
        super.onRefreshWallPager(wallpager);
    }
}
