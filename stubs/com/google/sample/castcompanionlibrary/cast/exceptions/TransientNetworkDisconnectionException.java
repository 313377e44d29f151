// Stand-in for the Cast Companion Library 1.x (com.google.sample.castcompanionlibrary, never
// published to a registry): the checked exception for an operation attempted while the connection to the cast device is temporarily lost.
package com.google.sample.castcompanionlibrary.cast.exceptions;

public class TransientNetworkDisconnectionException extends Exception {

    public TransientNetworkDisconnectionException() {
    }

    public TransientNetworkDisconnectionException(String message) {
        super(message);
    }
}
