package com.intertrust.wasabi;

/**
 * Stand-in for Intertrust Wasabi's ErrorCodeException: a runtime call failed.
 */
public class ErrorCodeException extends Exception {

    public ErrorCodeException(String message) {
        super(message);
    }
}
