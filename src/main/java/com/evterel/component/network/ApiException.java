package com.evterel.component.network;

/**
 * A server answer with a non-zero code; the message is the server's.
 */
public class ApiException extends RuntimeException {
    public ApiException(String message) {
        super(message);
    }
}
