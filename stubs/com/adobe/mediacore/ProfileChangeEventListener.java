package com.adobe.mediacore;

/** Stand-in for Adobe's player API: the listener of the player event its name gives. */
public interface ProfileChangeEventListener extends EventListener {
    void onProfileChanged(ProfileEvent event);
}
