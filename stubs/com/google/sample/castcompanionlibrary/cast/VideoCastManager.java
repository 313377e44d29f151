// Stand-in for the Cast Companion Library 1.x (com.google.sample.castcompanionlibrary, never
// published to a registry): the shared cast manager. No cast device is reachable here, so this
// manager is not connected unless a test stands for the user picking a device (connectForTest,
// which tells the consumers that the device and then the receiver application connected): until
// then its player state stays unknown and every remote operation throws NoConnectionException;
// once connected, loaded media plays and shows on the mini controllers, and stop leaves the player
// idle; when the device drops (disconnectForTest) the consumers are told and its state is unknown
// again. It keeps its consumers and mini controllers, and hands the failures its mini controllers
// report on to the consumers.
package com.google.sample.castcompanionlibrary.cast;

import android.content.Context;
import android.view.Menu;
import android.view.View;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.sample.castcompanionlibrary.cast.callbacks.IVideoCastConsumer;
import com.google.sample.castcompanionlibrary.cast.exceptions.CastException;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.sample.castcompanionlibrary.widgets.IMiniController;
import com.google.sample.castcompanionlibrary.widgets.MiniController;

import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;

public class VideoCastManager implements MiniController.OnMiniControllerChangedListener {

    private static VideoCastManager instance;

    private final String applicationId;
    private Context context;
    private int features;
    private boolean stopOnDisconnect = true;
    private int uiCounter;
    private final Set<IVideoCastConsumer> consumers = new LinkedHashSet<IVideoCastConsumer>();
    private final Set<IMiniController> miniControllers = new LinkedHashSet<IMiniController>();
    private boolean connected;
    private MediaInfo remoteMedia;
    private int playbackStatus = MediaStatus.PLAYER_STATE_UNKNOWN;

    private VideoCastManager(Context context, String applicationId) {
        this.context = context;
        this.applicationId = applicationId;
    }

    /**
     * targetActivity and dataNamespace are ignored here; the library keeps them for its controller
     * activity and data channel.
     */
    public static synchronized VideoCastManager initialize(Context context, String applicationId,
                                                           Class<?> targetActivity, String dataNamespace) {
        if (instance == null) {
            instance = new VideoCastManager(context, applicationId);
        }
        return instance;
    }

    public void enableFeatures(int features) {
        this.features = features;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void clearContext(Context context) {
        if (this.context == context) {
            this.context = null;
        }
    }

    public void setStopOnDisconnect(boolean stopOnDisconnect) {
        this.stopOnDisconnect = stopOnDisconnect;
    }

    /**
     * Only counts in this stub; in the library the UI counter starts and stops cast device
     * discovery.
     */
    public void incrementUiCounter() {
        uiCounter++;
    }

    public void decrementUiCounter() {
        uiCounter--;
    }

    /** Stands for the user picking a cast device in the route chooser; only a test calls it. */
    public void connectForTest() {
        connected = true;
        for (IVideoCastConsumer consumer : consumers) {
            consumer.onConnected();
            consumer.onApplicationConnected(null, "stand-in-session", true);
        }
    }

    /** Stands for the picked cast device dropping off; only a test calls it. */
    public void disconnectForTest() {
        // remoteMedia is kept, so after a later connectForTest isRemoteMediaLoaded is true again
        // with the earlier media.
        connected = false;
        playbackStatus = MediaStatus.PLAYER_STATE_UNKNOWN;
        for (IVideoCastConsumer consumer : consumers) {
            consumer.onDisconnected();
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public int getPlaybackStatus() {
        return playbackStatus;
    }

    public int getIdleReason() {
        return MediaStatus.IDLE_REASON_NONE;
    }

    public void addVideoCastConsumer(IVideoCastConsumer consumer) {
        if (consumer != null) {
            consumers.add(consumer);
        }
    }

    public void removeVideoCastConsumer(IVideoCastConsumer consumer) {
        consumers.remove(consumer);
    }

    public void addMiniController(IMiniController miniController) {
        if (miniControllers.add(miniController)) {
            miniController.setOnMiniControllerChangedListener(this);
        }
    }

    public void removeMiniController(IMiniController miniController) {
        miniControllers.remove(miniController);
    }

    /** No cast route can be discovered here, so the menu item is left as it is. */
    public void addMediaRouterButton(Menu menu, int menuResourceId) {
    }

    public MediaInfo getRemoteMediaInformation()
            throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return remoteMedia;
    }

    public boolean isRemoteMediaLoaded() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return remoteMedia != null;
    }

    public void loadMedia(MediaInfo media, boolean autoPlay, int position, JSONObject customData)
            throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        remoteMedia = media;
        // The state is set at once and consumers get no onRemoteMediaPlayerStatusUpdated; position
        // and customData are ignored, whereas the library takes the state from the receiver's next
        // status update.
        playbackStatus = autoPlay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED;
        for (IMiniController miniController : miniControllers) {
            miniController.setTitle(media.getMetadata().getString(MediaMetadata.KEY_TITLE));
            miniController.setVisibility(View.VISIBLE);
        }
    }

    public void stop() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        playbackStatus = MediaStatus.PLAYER_STATE_IDLE;
    }

    public void seek(int position) throws TransientNetworkDisconnectionException, NoConnectionException {
        // Moves nothing; getCurrentMediaPosition and getMediaDuration give 0 whatever was loaded
        // or sought.
        checkConnectivity();
    }

    public long getCurrentMediaPosition() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return 0;
    }

    public long getMediaDuration() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return 0;
    }

    @Override
    public void onPlayPauseClicked(View v)
            throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        // Only checks the connection; the library toggles play and pause here, so a mini
        // controller click never changes playbackStatus in this stub.
        checkConnectivity();
    }

    @Override
    public void onTargetActivityInvoked(Context context)
            throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
    }

    @Override
    public void onFailed(int resourceId, int statusCode) {
        for (IVideoCastConsumer consumer : consumers) {
            consumer.onFailed(resourceId, statusCode);
        }
    }

    private void checkConnectivity() throws NoConnectionException {
        if (!isConnected()) {
            throw new NoConnectionException("not connected to a cast device");
        }
    }
}
