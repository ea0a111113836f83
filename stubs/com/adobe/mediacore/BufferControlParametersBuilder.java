package com.adobe.mediacore;

/** Stand-in for Adobe's player API: builds the default BufferControlParameters. */
public class BufferControlParametersBuilder {
    public BufferControlParameters toBufferControlParameters() {
        return new BufferControlParameters();
    }
}
