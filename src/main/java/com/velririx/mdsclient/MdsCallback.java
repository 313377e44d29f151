/*
 * Receives one request's outcome: the result, a server error, or another failure.
 */
package com.velririx.mdsclient;

import com.velririx.video.MdsException;

public interface MdsCallback<T> {
    void onSuccess(T result);
    void onError(MdsException mdsException);
    void onFailure(Throwable t);
}
