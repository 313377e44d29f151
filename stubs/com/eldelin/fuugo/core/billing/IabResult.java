// Stand-in for the in-app billing helper (the Play Billing sample's IabHelper util, which the
// project kept in com.eldelin.fuugo.core.billing; never published to a registry): the outcome of a
// billing operation, a response code (0 = success) with a message.
package com.eldelin.fuugo.core.billing;

public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
