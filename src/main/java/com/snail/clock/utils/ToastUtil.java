/*
 * Shows a short or long Toast with the given text, building a new Toast on each call.
 */
package com.snail.clock.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.snail.utilsdk.LogUtil;

/**
 * Toast提示工具
 */
public class ToastUtil {

    private static final String LOG_TAG = "ToastUtil";

    private static Toast sToast;
    /**
     * Created during class initialization, so it binds to the looper of the thread that first
     * loads this class.
     */
    private static final Handler sHandler = new Handler();
    private static final Runnable sRun = new Runnable() {
        public void run() {
            try {
                // Any exception here, including one when no toast is stored, is logged rather than
                // thrown.
                sToast.cancel();
                sToast = null;
            } catch (Exception e) {
                LogUtil.e("run方法出现错误：" + e.toString());
            }
        }
    };

    public static void showShortToast(Context context, String msg) {

        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String msg) {

        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
