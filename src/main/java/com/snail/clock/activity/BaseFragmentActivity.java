/*
 * Shared shell for the app's single-fragment screens. onCreate inflates fm_activity, reuses the
 * fragment the FragmentManager restored or adds the one from createFragment, and makes the status
 * bar translucent. It then sends an ALIVE event to both analytics services, registers for
 * wallpaper changes and paints the current wallpaper. onResume sends an ACTIVE event only the
 * first time any such screen resumes, recorded by a preference flag. Wallpaper updates arrive
 * through onWallpagerChannge and pass through onRefreshWallPager, which skips a wallpaper equal to
 * the last one applied.
 */
package com.snail.clock.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelrolix.iclock.timemanager.R;
import com.snail.clock.Constant.SpKeys;
import com.snail.clock.Constant.StatusEventName;
import com.snail.clock.bean.Wallpager;
import com.snail.clock.manager.WallpagerManager;
import com.snail.clock.utils.SharedPreferencesHelper;
import com.snail.clock.utils.StatusBarUtil;
import com.snail.statics.SnailStaticsAPI;

public abstract class BaseFragmentActivity extends FragmentActivity implements WallpagerManager.WallpagerChangeListener {

    /**
     * Either the fragment restored by the FragmentManager or the one createFragment returned;
     * subclasses read it to forward events.
     */
    protected Fragment fragment;
    protected SharedPreferences sp;

    protected ViewGroup containers;
    /**
     * Last wallpaper applied, used to skip redundant redraws; null until the first refresh.
     */
    protected Wallpager wallpager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fm_activity);
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the manager has already restored the fragment, so a second copy is
        // added only when none is found.
        fragment = fm.findFragmentById(R.id.fragment_containers);
        if (fragment == null) {
            fragment = createFragment();
            fm.beginTransaction().add(R.id.fragment_containers, fragment).commit();
        }
        // Must be assigned before onRefreshWallPager at the end of onCreate, which paints this
        // container.
        containers = (ViewGroup) findViewById(R.id.fragment_containers);
        StatusBarUtil.setStatusBarTranslucent(containers, this);
        SnailStaticsAPI
                .sharedInstance()
                .trackEvent(StatusEventName.ALIVE)
                .commit();
        FirebaseAnalytics.getInstance(getBaseContext()).logEvent(StatusEventName.ALIVE, null);

        // The returned Wallpager is applied at once; it must not be null, because
        // onRefreshWallPager calls equals on it.
        Wallpager pager = WallpagerManager.shareIntance().receiverListener(this);
        onRefreshWallPager(pager);
    }

    protected abstract Fragment createFragment();


    /**
     * Applies pager only when it differs from the stored one. For example, the same wallpaper sent
     * twice paints once, because the second call finds it equal to wallpager.
     */
    protected void onRefreshWallPager(Wallpager pager) {
        if (!pager.equals(wallpager)) {
            if (pager.formApk()) {
                containers.setBackgroundResource(pager.getRscid());
            } else if (pager.formNet()) {

            }
            wallpager = pager;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched lazily on first resume and kept for later resumes.
        if (sp == null) {
            sp = SharedPreferencesHelper.getCommontSharedPreferences(getApplicationContext());
        }
        boolean hasActivity = sp.getBoolean(SpKeys.HAS_ACTIVITY, false);
        if (!hasActivity) {
            // The flag is written before the events are sent. apply() writes asynchronously, but
            // the in-memory value changes at once, so a quick second resume already reads true.
            sp.edit().putBoolean(SpKeys.HAS_ACTIVITY, true).apply();

            SnailStaticsAPI
                    .sharedInstance()
                    .trackEvent(StatusEventName.ACTIVE)
                    .commit();

            FirebaseAnalytics.getInstance(getBaseContext()).logEvent(StatusEventName.ACTIVE, null);
        }
    }

    /**
     * Wallpaper change callback; routes through the same equality check as the first paint.
     */
    @Override
    public void onWallpagerChannge(Wallpager wallpager) {
        onRefreshWallPager(wallpager);
    }
}
