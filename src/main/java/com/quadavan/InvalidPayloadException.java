package com.quadavan;

/**
 * Thrown when an event's payload cannot be sent as it is.
 */
public class InvalidPayloadException extends Exception {

    /**
     * A checked exception, so callers must catch it or declare it.
     */
    public InvalidPayloadException(String message) {
        super(message);
    }
}
