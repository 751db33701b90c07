/*
 * Labels the device's current connection for the statistics data and passes process-identity
 * questions on to ProcessUtil. All three network methods go through activeNetwork, which returns a
 * network only when it is connected. A network that is present but not connected therefore counts
 * as no network.
 */
package com.snail.statics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.snail.clock.utils.ProcessUtil;

/**
 * Network and process helpers of the statistics SDK.
 */
public class SnailStaticsUtils {

    /**
     * Returns null when there is no ConnectivityManager, no active network, or an active network
     * that is not connected.
     */
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }

    /**
     * One of the Constant.networkType labels; NULL when no network is connected or its type is
     * unknown.
     */
    public static String networkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null) {
            return Constant.networkType.NULL;
        }
        // Wifi is checked first because subtypes describe only mobile links.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return Constant.networkType.NET_WIFI;
        }
        // Any other connection type, such as ethernet, gets the NULL label, not a speed class.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return Constant.networkType.NULL;
        }
        // Only the listed old subtypes count as 2G and only LTE counts as 4G. Every unlisted
        // subtype falls to the default and is reported as 3G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return Constant.networkType.NET_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return Constant.networkType.NET_4G;
            // UNKNOWN has its own case so that an unrecognised mobile link is not reported as 3G.
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return Constant.networkType.NULL;
            default:
                return Constant.networkType.NET_3G;
        }
    }

    public static boolean networkIsWifi(Context context) {
        // Calling equals on the constant gives false for every other label.
        return Constant.networkType.NET_WIFI.equals(networkType(context));
    }

    public static boolean isNetworkAvailable(Context context) {
        // Counts any connected network of any type.
        return activeNetwork(context) != null;
    }

    public static String getCurrentProcessName(Context context) {
        return ProcessUtil.getCurrentProcessName(context);
    }

    public static boolean isMainProcess(Context context) {
        return ProcessUtil.isMainProcess(context);
    }

    public static boolean isProcess(Context context, String processName) {
        return ProcessUtil.isProcess(context, processName);
    }
}
