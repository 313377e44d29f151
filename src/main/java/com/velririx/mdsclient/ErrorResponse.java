/*
 * Gson target for an error body shaped {"error": {"code": ..., "title": ...}}; the code arrives as
 * a string, and BaseMdsClient.handleError parses it as an int.
 */
package com.velririx.mdsclient;

public class ErrorResponse {
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("error")
    public ErrorDetail error;

    public static class ErrorDetail {
        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("code")
        public String code;

        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("title")
        public String title;
    }
}
