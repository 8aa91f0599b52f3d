/*
 * Posts each push payload as its own system notification on one channel, titled and worded from
 * the payload and removed when tapped.
 */
package com.fentazo.auctions.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.fentazo.auctions.svc.node.PushNotification;

import java.util.concurrent.atomic.AtomicInteger;

public class NotificationUtil {

    private static final String CHANNEL_ID = "push_notifications";

    // Each notification gets its own id, so a new one doesn't replace the one before it.
    private static final AtomicInteger sNextId = new AtomicInteger();

    public static void sendNotification(Context context, PushNotification notification) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Creating a channel whose id already exists leaves it as it is, so doing this on every
        // call keeps the channel present before notify. NotificationChannel needs API 26.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Auctions",
                NotificationManager.IMPORTANCE_DEFAULT));
        // Ids start at 1 and count up for the life of the process; for example, the second payload
        // gets 2.
        manager.notify(sNextId.incrementAndGet(), new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getMessage())
                .setAutoCancel(true)
                .build());
    }
}
