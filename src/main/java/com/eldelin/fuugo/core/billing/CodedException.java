/*
 * Checked exception that carries an IabResult. The int-and-message constructors build one, its
 * message becomes the exception message, and getError() returns it to callers.
 */
package com.eldelin.fuugo.core.billing;

public class CodedException extends Exception {
    private IabResult error;
    public CodedException(IabResult error) {
        this(error, null);
    }

    public CodedException(int errorCode, String message) {
        this(new IabResult(errorCode, message));
    }

    public CodedException(IabResult error, Exception e) {
        super(error.getMessage(), e);
        this.error = error;
    }

    public CodedException(int errorCode, String message, Exception e) {
        this(new IabResult(errorCode, message), e);
    }

    public IabResult getError() {
        return error;
    }
}
