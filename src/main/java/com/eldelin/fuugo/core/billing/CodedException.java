package com.eldelin.fuugo.core.billing;

public class CodedException extends Exception {
    private ErrorInfo error;
    public CodedException(ErrorInfo error) {
        this(error, null);
    }

    public CodedException(int errorCode, String message) {
        this(new ErrorInfo(errorCode, message));
    }

    public CodedException(ErrorInfo error, Exception e) {
        super(error.getMessage(), e);
        this.error = error;
    }

    public CodedException(int errorCode, String message, Exception e) {
        this(new ErrorInfo(errorCode, message), e);
    }

    public ErrorInfo getError() {
        return error;
    }
}
