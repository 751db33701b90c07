/*
 * Finds the name of the running process by matching this process's pid against the
 * ActivityManager's list of running app processes. It then compares that name with a given name or
 * with the package name.
 */
package com.snail.clock.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

public class ProcessUtil {


    public static final String PROCESS_NAME_SNAILCLOCK  = ":iClock";

    /**
     * A null or empty processName gives false before any lookup; otherwise it is an exact match,
     * which is false when the lookup returned null.
     */
    public static boolean isProcess(Context context,String processName) {
        if (TextUtils.isEmpty(processName)) {
            return false;
        }

        String compareName;
        context = context.getApplicationContext();
        compareName = getCurrentProcessName(context);

        return processName.equals(compareName);
    }

    public static boolean isMainProcess(Context context) {
            String compareName;
            compareName = getCurrentProcessName(context.getApplicationContext());
            return context.getPackageName().equals(compareName);
    }


    /**
     * Returns null when no entry matches the pid or when any exception occurs during the lookup.
     */
    public static  String getCurrentProcessName(Context context) {
        String currentProcessName = null;
        try {

            int pid = android.os.Process.myPid();

            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            if (activityManager != null) {
                for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
                    if (appProcess != null && appProcess.pid == pid) {
                        currentProcessName = appProcess.processName;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentProcessName;
    }
}
