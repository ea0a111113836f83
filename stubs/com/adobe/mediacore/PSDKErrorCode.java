package com.adobe.mediacore;

/** Stand-in for Adobe's player API: the player's error codes, each with its number. */
public enum PSDKErrorCode {
    ACCESS_FROM_DIFFERENT_THREAD(1), INVALID_ARGUMENT(2), NULL_POINTER(3), RESOURCE_LOAD_FAILED(4);

    private final int error;

    PSDKErrorCode(int error) {
        this.error = error;
    }

    public int getError() {
        return error;
    }

    /** The code of the given number, or null for a number that is none. */
    public static PSDKErrorCode valueOf(int error) {
        for (PSDKErrorCode code : values()) {
            if (code.error == error) {
                return code;
            }
        }
        return null;
    }
}
