// Stand-in for the Cast Companion Library 1.x (com.google.sample.castcompanionlibrary, never
// published to a registry): the interface of a mini controller that the cast manager updates.
package com.google.sample.castcompanionlibrary.widgets;

import android.graphics.Bitmap;
import android.net.Uri;

public interface IMiniController {

    void setIcon(Bitmap bitmap);

    void setIcon(Uri uri);

    void setTitle(String title);

    void setSubTitle(String subTitle);

    void setPlaybackStatus(int state, int streamType);

    boolean isVisible();

    void setVisibility(int visibility);

    void setOnMiniControllerChangedListener(MiniController.OnMiniControllerChangedListener listener);

    void setStreamType(int streamType);
}
