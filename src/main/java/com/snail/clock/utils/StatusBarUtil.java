/*
 * Makes an activity's status bar translucent and moves a content view down by the status bar's
 * height, so the content starts below the bar and not under it.
 */
package com.snail.clock.utils;

import android.app.Activity;
import android.os.Build;
import android.view.ViewGroup;
import android.view.WindowManager;

public class StatusBarUtil {

    /**
     * Lays the status bar over the content's background and pads the content below it.
     */
    public static void setStatusBarTranslucent(ViewGroup content, Activity activity) {
        // Translucent status needs API 19 or later; on older versions the window flags and the
        // padding are left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The height comes from the platform's own dimen resource. If it is not found, id is 0 and
        // no padding is added. The height is added to the existing top padding, so each call adds
        // it again.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        content.setPadding(content.getPaddingLeft(), content.getPaddingTop() + height, content.getPaddingRight(), content.getPaddingBottom());
    }
}
