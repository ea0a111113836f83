package com.adobe.mediacore;

/** Stand-in for Adobe's player API: a player event that carries nothing that the code reads. */
public class BufferEvent {
}
