/*
 * Copies a push payload's strings out of its Bundle, so the payload can travel as a Serializable
 * extra under ARG_NOTIFICATION. A missing key gives null.
 */
package com.fentazo.auctions.svc.node;

import android.os.Bundle;

import java.io.Serializable;

/** A GCM payload: its "type", "title" and "message" keys. */
public class PushNotification implements Serializable {

    public static final String ARG_NOTIFICATION = "notification";

    private final String type;
    private final String title;
    private final String message;

    public PushNotification(Bundle data) {
        this.type = data.getString("type");
        this.title = data.getString("title");
        this.message = data.getString("message");
    }

    public boolean isBroadcastMessage() {
        // The constant comes first, so a null type gives false instead of a NullPointerException.
        return "broadcast".equals(type);
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
