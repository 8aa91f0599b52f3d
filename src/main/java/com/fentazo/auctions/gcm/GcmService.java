/*
 * Receives GCM push messages and routes each non-empty payload. The Bundle is wrapped in a
 * PushNotification, which decides the route: either an ordered broadcast carrying the notification
 * as an extra, or a notification posted through NotificationUtil. Empty bundles are only logged.
 * The send, error and deleted-message callbacks do nothing.
 */
package com.fentazo.auctions.gcm;

import android.content.Intent;
import android.os.Bundle;

import com.fentazo.auctions.svc.node.PushNotification;
import com.fentazo.auctions.util.LogUtil;
import com.fentazo.auctions.util.NotificationUtil;
import com.google.android.gms.gcm.GcmListenerService;

public class GcmService extends GcmListenerService {

    private static final String TAG = "GcmService";

    /**
     * Action that in-app receivers must filter on to get broadcast-type pushes.
     */
    private static final String ACTION_PUSH_NOTIFICATION = "com.fentazo.auctions.unicornauctions.PushNotification";

    @Override
    public void onMessageReceived(String from, Bundle data) {
        LogUtil.LOGD(TAG, "GCM Message = " + data);
        // An empty bundle yields neither a broadcast nor a notification; it is only logged above.
        if (data.isEmpty()) {
            // empty notification
        } else {
            PushNotification gcmNotification = new PushNotification(data);
            if (gcmNotification.isBroadcastMessage()) {
                //send broadcast intent
                Intent intent = new Intent();
                intent.setAction(ACTION_PUSH_NOTIFICATION);
                intent.putExtra(PushNotification.ARG_NOTIFICATION, gcmNotification);
                // Held to this app, so no other app can read or abort it.
                intent.setPackage(getPackageName());
                // Ordered delivery hands the intent to receivers one at a time by priority, so any
                // of them may abort it before lower-priority receivers see it.
                sendOrderedBroadcast(intent, null);
            } else {
                //show a regular notification
                NotificationUtil.sendNotification(getApplicationContext(), gcmNotification);
            }

        }
    }

    @Override
    public void onSendError(String msgId, String error) {
    }

    @Override
    public void onMessageSent(String msgId) {
    }

    @Override
    public void onDeletedMessages() {
    }


}
