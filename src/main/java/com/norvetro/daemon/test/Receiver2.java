/*
 * Receiver named in the second daemon configuration; it ignores every broadcast it gets.
 */
package com.norvetro.daemon.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Receiver2 extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
