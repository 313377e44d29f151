/*
 * Checked exception with an optional message and nothing more.
 */
package com.eldelin.fuugo.core.billing;

public class MessageException extends Exception {
    public MessageException() {
        super();
    }

    public MessageException(String message) {
        super(message);
    }
}
