// Stand-in for the Cast Companion Library 1.x (com.google.sample.castcompanionlibrary, never
// published to a registry): the checked exception for an operation that needs a cast device while none is connected.
package com.google.sample.castcompanionlibrary.cast.exceptions;

public class NoConnectionException extends Exception {

    public NoConnectionException() {
    }

    public NoConnectionException(String message) {
        super(message);
    }
}
