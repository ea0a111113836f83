package com.adobe.mediacore;

/** Stand-in for Adobe's player API: builds the default ABRControlParameters. */
public class ABRControlParametersBuilder {
    public ABRControlParameters toABRControlParameters() {
        return new ABRControlParameters();
    }
}
