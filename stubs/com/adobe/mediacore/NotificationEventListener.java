package com.adobe.mediacore;

/** Stand-in for Adobe's player API: the listener of the player event its name gives. */
public interface NotificationEventListener extends EventListener {
    void onNotification(NotificationEvent event);
}
