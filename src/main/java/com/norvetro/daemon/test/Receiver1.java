/*
 * Receiver named in the first daemon configuration; it ignores every broadcast it gets.
 */
package com.norvetro.daemon.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Receiver1 extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
