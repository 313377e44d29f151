// Stand-in for the Cast Companion Library 1.x (com.google.sample.castcompanionlibrary, never
// published to a registry): only the listener interface of its mini controller widget, through
// which a mini controller hands its clicks to the cast manager.
package com.google.sample.castcompanionlibrary.widgets;

import android.content.Context;
import android.view.View;

import com.google.sample.castcompanionlibrary.cast.exceptions.CastException;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

/**
 * A bare holder of the listener here; the library's MiniController is a view widget that
 * implements IMiniController.
 */
public class MiniController {

    public interface OnMiniControllerChangedListener {

        void onPlayPauseClicked(View v)
                throws CastException, TransientNetworkDisconnectionException, NoConnectionException;

        void onTargetActivityInvoked(Context context)
                throws TransientNetworkDisconnectionException, NoConnectionException;

        void onFailed(int resourceId, int statusCode);
    }
}
