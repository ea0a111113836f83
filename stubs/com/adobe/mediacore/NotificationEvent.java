package com.adobe.mediacore;

import com.adobe.mediacore.metadata.Notification;

/** Stand-in for Adobe's player API: a player event and the value it carries. */
public class NotificationEvent {
    private final Notification value;

    public NotificationEvent(Notification value) {
        this.value = value;
    }

    public Notification getNotification() {
        return value;
    }
}
