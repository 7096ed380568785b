/*
 * Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging): one pushed
 * message, its data map and its sender. It is made from the extras of the intent that delivers a
 * push to the app's FirebaseMessagingService.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteMessage {
    private final String from;
    private final Map<String, String> data;

    /**
     * From a delivery intent's extras: "from" is the sender; the other string extras are the data,
     * except the transport's own keys ("google.*", "gcm.*", "collapse_key", "message_type").
     */
    public RemoteMessage(Bundle extras) {
        Map<String, String> map = new LinkedHashMap<>();
        String sender = null;
        if (extras != null) {
            sender = extras.getString("from");
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (!(value instanceof String) || key.equals("from") || key.startsWith("google.")
                        || key.startsWith("gcm.") || key.equals("collapse_key") || key.equals("message_type")) {
                    continue;
                }
                map.put(key, (String) value);
            }
        }
        this.from = sender;
        this.data = Collections.unmodifiableMap(map);
    }

    /** The sender of the message. */
    public String getFrom() {
        return from;
    }

    /** The message's data payload; empty when it has none. */
    public Map<String, String> getData() {
        return data;
    }
}
