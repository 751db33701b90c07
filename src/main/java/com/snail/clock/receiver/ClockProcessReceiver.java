/*
 * Broadcast receiver that passes itself and each intent it receives to DaemonAPI's
 * statisticsDaemonEffect singleton call, and does nothing else.
 */
package com.snail.clock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norvetro.daemon.DaemonAPI;

public class ClockProcessReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DaemonAPI.getInstance().statisticsDaemonEffect(this,intent);
    }
}
