/*
 * Forwards the activity lifecycle callbacks of the Application to a SnailStaticsAPI. Create,
 * resume, pause and destroy go to per-activity timing by activity. A count of started activities
 * marks the app as active when it rises from 0 to 1, and as in the background when it falls back
 * to 0.
 */
package com.snail.statics;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

/**
 * ActivityLifecycleCallbacks requires API 14. SnailStaticsAPI only registers this class on that
 * level or above.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ActivityMonitor implements Application.ActivityLifecycleCallbacks {
    //可能有多个啊
    private Integer startedActivityCount = 0;
    private SnailStaticsAPI API;

    public ActivityMonitor(SnailStaticsAPI API) {
        this.API = API;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        API.trackActivityEventCreate(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the first start after zero counts as becoming active. For example, starting A and
        // then B calls appBecomeActive once.
        if (startedActivityCount == 0) {
            API.appBecomeActive();
        }
        startedActivityCount++;
        sLog.d("ActivityStarted[" + activity.getClass().getSimpleName() + "]:" + startedActivityCount);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        sLog.d("ActivityResumed[" + activity.getClass().getSimpleName() + "]:" + startedActivityCount);
        API.trackActivityEventResume(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        sLog.d("ActivityPaused[" + activity.getClass().getSimpleName() + "]:" + startedActivityCount);
        API.trackActivityEventPause(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivityCount--;
        sLog.d("ActivityStopped[" + activity.getClass().getSimpleName() + "]:" + startedActivityCount);
        // A stop without a matching start seen earlier would push the count below zero. Clamping
        // it keeps the next start able to fire appBecomeActive.
        if (startedActivityCount < 0) {
            startedActivityCount = 0;
        }
        // For example, after A and B have started, stopping A leaves 1, and stopping B reaches 0
        // and signals the background.
        if (startedActivityCount == 0) {
            API.appEnterBackground();
        }

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        sLog.d("ActivityStopped[" + activity.getClass().getSimpleName() + "]:" + startedActivityCount);
        // This drops the timer entry of the activity, so destroyed activities do not stay in the
        // API's list.
        API.trackActivityEventDestroy(activity);
    }
}
