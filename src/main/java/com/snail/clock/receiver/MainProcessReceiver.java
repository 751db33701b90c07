/*
 * Broadcast receiver whose onReceive is empty, so any intent delivered to it is accepted and
 * dropped without effect.
 */
package com.snail.clock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MainProcessReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
