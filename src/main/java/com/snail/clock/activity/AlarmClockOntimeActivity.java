/*
 * Full-screen page for a ringing alarm, built on BaseFragmentActivity with
 * AlarmClockOntimeFragment inside. startAlarmClock packs the alarm, its time and an optional
 * preview flag into the launch intent. Any later intent delivered to the running activity is
 * forwarded to that fragment. The back key is ignored, and the background is always a fixed image
 * instead of the chosen wallpaper.
 */
package com.snail.clock.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.pelrolix.iclock.timemanager.R;
import com.snail.clock.bean.AlarmClock;
import com.snail.clock.bean.Wallpager;
import com.snail.clock.fragment.AlarmClockOntimeFragment;

public class AlarmClockOntimeActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new AlarmClockOntimeFragment();
    }

    /**
     * Left empty so a back press cannot close the ringing page.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Replaces the base wallpaper logic with a fixed image on every call. The base's wallpager
     * field is never updated, so each wallpaper change sets this same image again.
     */
    @Override
    protected void onRefreshWallPager(Wallpager pager) {
        containers.setBackgroundResource(R.mipmap.bg_alarm_ontime);
    }

    /**
     * The instanceof check also rejects null, so an intent that arrives before a fragment exists
     * is not forwarded.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (fragment != null && fragment instanceof AlarmClockOntimeFragment) {
            ((AlarmClockOntimeFragment) fragment).onNewIntent(intent);
        }
    }


    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be called from a service or receiver context, not only from
     * an activity. IS_PREVIEW is added only when true, so a reader that defaults to false treats
     * its absence as a real alarm. For this putExtra overload to compile, AlarmClock must be
     * Parcelable or Serializable.
     */
    public static void startAlarmClock(Context context, AlarmClock mAlarmClock, long time, boolean isPreview) {
        Intent intent = new Intent(context, AlarmClockOntimeActivity.class);
        intent.setPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("alarm_clock", mAlarmClock);
        intent.putExtra("alarm_time", time);
        if(isPreview){
            intent.putExtra("IS_PREVIEW",true);
        }
        context.startActivity(intent);
    }
}
