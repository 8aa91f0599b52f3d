/*
 * Robolectric tests of GcmService. Each test delivers a push Intent carrying a Bundle payload,
 * runs the service's start command and then the main looper, and checks what came out as an in-app
 * broadcast and as posted notifications. The static helpers are also used by LiveAuctionsExample.
 */
package com.fentazo.auctions.gcm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.fentazo.auctions.svc.node.PushNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GcmServiceTest {

    /**
     * Built in a field initializer, so the receiver is registered before any delivery; JUnit makes
     * a new instance for each test.
     */
    private final List<PushNotification> broadcasts = listenForBroadcasts();

    @Test
    public void broadcastPayloadIsBroadcastInsideTheApp() {
        deliver(payload("broadcast", "Lot 7", "Bidding opens"));
        assertEquals(1, broadcasts.size());
        assertEquals("Bidding opens", broadcasts.get(0).getMessage());
        // The broadcast Intent is expected to name this app's package, so it reaches no other app.
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getPackage());
        // A broadcast payload is expected to post no notification.
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void otherPayloadsEachPostANotification() {
        deliver(payload("outbid", "Outbid", "A bid of 130.00 tops yours"));
        assertEquals("Outbid", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // A null type is not a broadcast, so it notifies too; distinct ids keep both notifications
        // instead of replacing the first.
        deliver(payload(null, "Won", "Lot 7 is yours"));
        assertEquals(2, notifications().size());
        assertTrue(broadcasts.isEmpty());
    }

    @Test
    public void emptyPayloadSendsNothing() {
        // An empty Bundle has no type, title or message, and the service is expected to send
        // neither a broadcast nor a notification.
        deliver(new Bundle());
        assertTrue(broadcasts.isEmpty());
        assertTrue(notifications().isEmpty());
    }

    public static List<PushNotification> listenForBroadcasts() {
        List<PushNotification> received = new ArrayList<>();
        // Listens for the action the service is expected to broadcast; RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps out.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The payload comes back as the Serializable PushNotification extra.
                received.add((PushNotification) intent.getSerializableExtra(PushNotification.ARG_NOTIFICATION));
            }
        }, new IntentFilter("com.fentazo.auctions.unicornauctions.PushNotification"), Context.RECEIVER_NOT_EXPORTED);
        return received;
    }

    public static Bundle payload(String type, String title, String message) {
        Bundle data = new Bundle();
        data.putString("type", type);
        data.putString("title", title);
        data.putString("message", message);
        return data;
    }

    public static void deliver(Bundle data) {
        // Uses the GCM receive action with a sender, with the payload's keys merged into the
        // Intent's extras.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "sender-1").putExtras(data);
        // startCommand(0, 1) passes flags 0 and start id 1.
        Robolectric.buildService(GcmService.class, intent).create().startCommand(0, 1);
        // Runs what the service posted to the main looper, so a broadcast reaches the receiver
        // before the asserts.
        ShadowLooper.idleMainLooper();
    }

    public static List<Notification> notifications() {
        // Returns every notification posted so far, read through the shadow NotificationManager.
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
    }
}
