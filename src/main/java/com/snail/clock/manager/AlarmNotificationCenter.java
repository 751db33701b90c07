/*
 * Shows and removes the snooze notification for one alarm. Both operations use the same id,
 * derived from the package name and the alarm's id, so they always address the same notification.
 * The custom layout's body opens the main activity. Its close button sends a broadcast restricted
 * to this package that carries the alarm object and its id.
 */
package com.snail.clock.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v7.app.NotificationCompat;
import android.widget.RemoteViews;

import com.pelrolix.iclock.timemanager.R;
import com.snail.clock.activity.AlarmClockMainActivity;
import com.snail.clock.bean.AlarmClock;
import com.snail.clock.utils.AlarmtUtil;

public class AlarmNotificationCenter {
    public static void showNapNotification(Context context, AlarmClock alarmClock){
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_icon_round);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.nap_notification);
        views.setTextViewText(R.id.title, "小睡闹钟");
        // The body text is a fixed prefix followed by the nap wake-up time, which is turned into a
        // Calendar and formatted with AlarmtUtil.calendarDM2String.
        views.setTextViewText(R.id.content,"响起："+AlarmtUtil.calendarDM2String(AlarmtUtil.newCalendarByTimeMillis(alarmClock.getNapWakeupTime())));
        views.setImageViewBitmap(R.id.icon, BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_icon));

        Intent intent = new Intent(context, AlarmClockMainActivity.class);
        // Request code 0 means every nap notification shares this one activity PendingIntent.
        // FLAG_UPDATE_CURRENT makes a later call reuse it rather than create another.
        PendingIntent pintent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.notify_view, pintent);

        Intent intent2 = new Intent("com.snail_alarm_colse_nap");
        intent2.putExtra("alarm_clock_data", alarmClock);
        intent2.putExtra("alarm_clock_id", alarmClock.getId());
        // Setting the package limits delivery of the close broadcast to receivers inside this app.
        intent2.setPackage(context.getPackageName());
        // The per-alarm request code gives each alarm its own broadcast PendingIntent. With one
        // shared code, FLAG_UPDATE_CURRENT would overwrite the extras behind an earlier alarm's
        // close button.
        PendingIntent pintent2 = PendingIntent.getBroadcast(context, toNotificationId(context, alarmClock), intent2, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.close, pintent2);

        builder.setContent(views);
        Notification notification = builder.build();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifying again with the same id replaces this alarm's nap notification instead of
        // adding a second one.
        manager.notify(toNotificationId(context, alarmClock), notification);
    }

    /**
     * For example, package "p" and alarm id 7 give "p.nap7".hashCode().
     */
    private static int toNotificationId(Context context, AlarmClock alarmClock) {
        return (context.getPackageName() + ".nap" + alarmClock.getId()).hashCode();
    }

    /**
     * Cancelling recomputes the id that showNapNotification used for this alarm.
     */
    public static void cancelNapNotification(Context context, AlarmClock alarmClock){
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(toNotificationId(context, alarmClock));
    }
}
