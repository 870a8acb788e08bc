package com.dorvofen.locationmessaging.messages.internal;

/**
 * The server answered a message request without any message.
 */
public class EmptyMessageException extends Exception {

    public EmptyMessageException(String message) {
        super(message);
    }
}
