/*
 * Single-method callback signalling that an operation has finished.
 */
package com.eldelin.fuugo.utils;

public interface Callback2 {
    void onDone();
}
