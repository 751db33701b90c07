/*
 * Demo screen that inflates its layout and logs the serial number of the user the app runs as. The
 * serial is read by reflection: Process.myUserHandle supplies the current user handle, then the
 * user service's getSerialNumberForUser is found and called with it. A missing service or any
 * reflection error is logged and gives null.
 */
package com.norvetro.daemon.test;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.norvetro.daemon.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Concatenation prints a null serial as the text null, so this line is logged even when
        // the lookup fails.
        Log.i("Daemon", "getUserSerial-->" + getUserSerial());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private String getUserSerial() {
        Object userManager = getSystemService(Context.USER_SERVICE);
        if (userManager == null) {
            Log.e("Daemon", "userManager not exsit !!!");
            return null;
        }

        try {
            Method myUserHandleMethod = android.os.Process.class.getMethod("myUserHandle", (Class<?>[]) null);
            Object myUserHandle = myUserHandleMethod.invoke(android.os.Process.class, (Object[]) null);
            // The parameter type is the handle's runtime class, so the lookup succeeds only if the
            // method is declared with exactly that class.
            Method getSerialNumberForUser = userManager.getClass().getMethod("getSerialNumberForUser",
                    myUserHandle.getClass());
            long userSerial = (Long) getSerialNumberForUser.invoke(userManager, myUserHandle);
            return String.valueOf(userSerial);
        } catch (NoSuchMethodException e) {
            Log.e("Daemon", "", e);
        } catch (IllegalArgumentException e) {
            Log.e("Daemon", "", e);
        } catch (IllegalAccessException e) {
            Log.e("Daemon", "", e);
        } catch (InvocationTargetException e) {
            Log.e("Daemon", "", e);
        }
        return null;
    }
}
