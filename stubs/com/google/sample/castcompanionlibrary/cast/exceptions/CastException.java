// Stand-in for the Cast Companion Library 1.x (com.google.sample.castcompanionlibrary, never
// published to a registry): the checked exception for a cast operation that failed.
package com.google.sample.castcompanionlibrary.cast.exceptions;

public class CastException extends Exception {

    public CastException() {
    }

    public CastException(String message) {
        super(message);
    }
}
