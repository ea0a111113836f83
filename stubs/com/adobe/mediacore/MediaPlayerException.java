package com.adobe.mediacore;

/**
 * Stand-in for Adobe's player API: a player call that failed. Unchecked, as the player's methods
 * that declare no throws clause (disposeCustomAdView, getRate) throw it.
 */
public class MediaPlayerException extends RuntimeException {
    private final PSDKErrorCode errorCode;

    public MediaPlayerException(PSDKErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public PSDKErrorCode getErrorCode() {
        return errorCode;
    }
}
