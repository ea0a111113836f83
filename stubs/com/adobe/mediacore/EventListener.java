package com.adobe.mediacore;

/** Stand-in for Adobe's player API: what every player event listener is. */
public interface EventListener {
}
