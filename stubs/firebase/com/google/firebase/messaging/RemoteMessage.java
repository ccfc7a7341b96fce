// Stand-in for Firebase Cloud Messaging (the push service can't be had here): a push message read
// from a Bundle the way the push service delivers it.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    /**
     * String extras become the data, except the push service's own "google." and "gcm." keys;
     * "gcm.notification.body", when present, is the notification's body.
     */
    public RemoteMessage(Bundle extras) {
        String body = null;
        if (extras != null) {
            for (String key : extras.keySet()) {
                String value = extras.getString(key);
                if (key.equals("gcm.notification.body")) {
                    body = value;
                } else if (value != null && !key.startsWith("google.") && !key.startsWith("gcm.")) {
                    data.put(key, value);
                }
            }
        }
        notification = body != null ? new Notification(body) : null;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
