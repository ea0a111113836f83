package com.adobe.mediacore.metadata;

/** Stand-in for Adobe's player API: how an item marks its ad breaks. */
public enum AdSignalingMode {
    DEFAULT
}
