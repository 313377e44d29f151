/*
 * Implements the home screen listener by forwarding each lifecycle call to one callback of a
 * stored state listener, passing itself; isLoading always reports true and release does nothing.
 */
package com.eldelin.fuugo.device;

import android.content.Context;

import com.eldelin.fuugo.e.a.callbacks.HomeScreenListener;

public class DummyDevice implements HomeScreenListener {

    /**
     * Set only by setStateListener, which must run before attachContext, showError, show, hide or
     * reload, since each of those dereferences it unchecked.
     */
    private HomeScreenStateListener listener;

    @Override
    public String toString() {
        return "Jce@" + "Dev";
    }

    @Override
    public void attachContext(Context context) {
        listener.onLoadStart(this);
    }

    @Override
    public void setStateListener(HomeScreenStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void showError(String message) {
        listener.onLoadSuccess(this);
    }

    @Override
    public void show() {
        listener.onLoadFailure(this);
    }

    @Override
    public void hide() {
        listener.onLoadCancel(this);
    }

    @Override
    public void reload() {
        listener.onRetry(this);
    }

    @Override
    public boolean isLoading() {
        return true;
    }

    @Override
    public void release() {
    }

}
