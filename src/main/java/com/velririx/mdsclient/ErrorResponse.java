package com.velririx.mdsclient;

/**
 * Gson model for error bodies shaped like {"error":{"code":..,"title":..}}.
 */
public class ErrorResponse {
    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "error")
    public ErrorDetail error;

    public static class ErrorDetail {
        @com.google.a.a.a_2
        @com.google.a.a.c_2(a = "code")
        public String code;

        @com.google.a.a.a_2
        @com.google.a.a.c_2(a = "title")
        public String title;
    }
}
