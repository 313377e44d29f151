package com.velririx.video;

/**
 * Error of a media delivery service request: a negative code from the client itself, or the code
 * and title of the server's error body.
 */
public class MdsException extends RuntimeException {

    private final int code;

    public MdsException(int code) {
        this(code, "MDS error " + code);
    }

    public MdsException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
