package com.adobe.mediacore.metadata;

/** Stand-in for Adobe's player API: a notice from the player, maybe caused by an inner one. */
public class Notification {
    public enum Type {
        INFO, WARNING, ERROR, NONE
    }

    private final Type type;
    private final int code;
    private final Metadata metadata;
    private final Notification innerNotification;

    public Notification(Type type, int code, Metadata metadata, Notification innerNotification) {
        this.type = type;
        this.code = code;
        this.metadata = metadata;
        this.innerNotification = innerNotification;
    }

    public Type getType() {
        return type;
    }

    public int getCode() {
        return code;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public Notification getInnerNotification() {
        return innerNotification;
    }
}
