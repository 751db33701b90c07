/*
 * Supplies the statistics SDK's settings from the app's manifest meta-data and package info, and
 * builds the device and app properties attached to events. The constructor reads the meta-data and
 * package info once, and every getter then works from those cached values, with a fixed default
 * for each missing key. If the package lookup fails, the meta-data becomes an empty Bundle and the
 * package info stays null; getters then fall back to defaults, and the install-time and version
 * fields handle the null.
 */
package com.snail.statics.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.snail.statics.Constant;
import com.snail.statics.event.KVMap;

import java.util.Locale;

/**
 * Settings read from the application's meta-data (Constant.MetadataKey), with defaults for the
 * keys that are absent.
 */
public class BaseConfigAdapter implements IConfigAdapter {

    private final Context context;
    private final Bundle metaData;
    private final PackageInfo packageInfo;

    public BaseConfigAdapter(Context context) {
        // The application context is kept so that this adapter does not hold on to an activity.
        this.context = context.getApplicationContext();
        PackageManager pm = this.context.getPackageManager();
        Bundle data = null;
        PackageInfo info = null;
        try {
            // metaData is null when the manifest declares no meta-data; the fallback below covers
            // that case.
            data = pm.getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            info = pm.getPackageInfo(this.context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A failure only prints the trace, and the adapter still works from defaults.
            e.printStackTrace();
        }
        // Never null, so the getters call Bundle methods without checks.
        metaData = data != null ? data : new Bundle();
        packageInfo = info;
    }

    @Override
    public boolean check() {
        // Both permissions must be granted; if either one is missing, check returns false.
        return context.checkCallingOrSelfPermission(Constant.permission.NET) == PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Constant.permission.NETWORK_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean showLog() {
        return metaData.getBoolean(Constant.MetadataKey.SHOW_LOG, false);
    }

    @Override
    public boolean activityMonitor() {
        return metaData.getBoolean(Constant.MetadataKey.ACTIVITY_MONITOR, true);
    }

    @Override
    public String getURL() {
        // The default is returned when the key is absent or maps to null.
        return metaData.getString(Constant.MetadataKey.URL, Constant.URL);
    }

    @Override
    public String upDBDataProcessName() {
        // Has no default, so it returns null when the key is absent.
        return metaData.getString(Constant.MetadataKey.UP_DB_DATA_PROCESS_NAME);
    }

    @Override
    public long flushIntervalWifi() {
        // getInt returns the default when the entry is absent or is not an int. The int is then
        // widened to long.
        return metaData.getInt(Constant.MetadataKey.FLUSH_INTERVAL_WIFI, 12000);
    }

    @Override
    public long flushIntervalNet() {
        return metaData.getInt(Constant.MetadataKey.FLUSH_INTERVAL_NET, 3000);
    }

    @Override
    public int upDataMaxNumber() {
        return metaData.getInt(Constant.MetadataKey.UP_DATA_MAX_NUMBER, 50);
    }

    @Override
    public int getMaxCacher() {
        // Fixed at 500; no meta-data key changes it.
        return 500;
    }

    @Override
    public long getFirstInstallTime() {
        // Returns 0 when the package info could not be read.
        return packageInfo != null ? packageInfo.firstInstallTime : 0;
    }

    @Override
    public KVMap getSuperProperties() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The map is built fresh on each call, so locale and screen metrics are read from the
        // configuration current at that moment. The product id falls back to Constant.NULL.
        KVMap map = new KVMap()
                .put(Constant.key.OS, Constant.ANDROID)
                .put(Constant.key.OS_VERSION, Build.VERSION.RELEASE)
                .put(Constant.key.OS_LANGUAGE, Locale.getDefault().getLanguage())
                .put(Constant.key.COUNTRY, Locale.getDefault().getCountry())
                .put(Constant.key.PHONE_MODEL, Build.MODEL)
                .put(Constant.key.DPI, metrics.densityDpi)
                .put(Constant.key.SCREEN_WIDTH, metrics.widthPixels)
                .put(Constant.key.SCREEN_HEIGHT, metrics.heightPixels)
                .put(Constant.key.PACKAGE_NAME, context.getPackageName())
                .put(Constant.key.PRODUCT_ID, metaData.getString(Constant.MetadataKey.SNAIL_PRODUCT_ID, Constant.NULL));
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID is left out of the map, not stored as null, when the setting has no value.
        if (androidId != null) {
            map.put(Constant.key.ANDROID_ID, androidId);
        }
        if (packageInfo != null) {
            // A package with no versionName gets Constant.NULL, and both version keys are left out
            // when the package info is null.
            map.put(Constant.key.VERSION_NAME, packageInfo.versionName == null ? Constant.NULL : packageInfo.versionName);
            map.put(Constant.key.VERSION_CODE, packageInfo.versionCode);
        }
        return map;
    }
}
