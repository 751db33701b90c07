/*
 * Opens the app's two private SharedPreferences files by fixed name, one for general values and
 * one for user settings.
 */
package com.snail.clock.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class SharedPreferencesHelper {

    public static SharedPreferences getCommontSharedPreferences(Context context) {
        return context.getSharedPreferences("iclock_sp", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getUseSttingSharedPreferences(Context context) {
        return context.getSharedPreferences("iclock_setting", Context.MODE_PRIVATE);
    }
}
