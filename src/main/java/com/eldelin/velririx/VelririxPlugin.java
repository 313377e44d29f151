/*
 * Adapts an MDS streaming backend to the host app's Player and PlayerSession interfaces, and
 * serves as its own session. Settings arrive one key/value pair at a time through setCredentials,
 * and the VOD and live clients are each built once all the values they need are present. playVideo
 * sends an item to live, VOD or DRM VOD loading. Each of these asks its client for a source, and
 * the result reaches the registered callbacks through notifySourceLoaded or notifyError. Many of
 * the other interface methods return fixed values or do nothing.
 */
package com.eldelin.velririx;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;

import com.eldelin.fuugo.playback.model.MediaItem;
import com.eldelin.fuugo.playback.model.PlaybackControls;
import com.eldelin.fuugo.playback.model.Player;
import com.eldelin.fuugo.playback.model.PlayerCallback;
import com.eldelin.fuugo.playback.model.PlayerListener;
import com.eldelin.fuugo.playback.model.PlayerSession;
import com.eldelin.fuugo.playback.model.QualityUrl;
import com.velririx.video.MdsException;
import com.velririx.video.MdsModel;
import com.velririx.mdsclient.MdsCallback;
import com.velririx.mdsclient.api.MdsClient;
import com.velririx.mdsclient.api.urls.Delivery;
import com.velririx.mdsclient.api.urls.VasLiveSource;
import com.velririx.mdsclient.vas30.Vas30Client;
import com.velririx.mdsclient.api.urls.UrlInfo;
import com.velririx.mdsclient.vas30.model.urls.Vas30Source;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * This class represents a velririx plugin integration.
 */
public class VelririxPlugin implements Player, PlayerSession {

    /**
     * Used as the log tag and as the prefix of toString.
     */
    public static final String TAG = VelririxPlugin.class.getSimpleName();

    /**
     * Returned as the session id by getSessionId.
     */
    private final String brandName = "Velririx";
    private final String sdkVersionPrefix = "Velririx SDK version ";
    /**
     * Passed as the advice argument of every error notification.
     */
    private final String genericErrorMessage = "An error occurred";
    /**
     * Error description used when playback is asked for before the matching client has been built.
     */
    private final String noClientMessage = "No mdsClient";

    /**
     * Registered callbacks that receive playback starts and errors. Only the synchronized
     * addListener and removeListener change it, and addListener skips duplicates.
     */
    private Vector<PlayerCallback> videoListeners = new Vector<PlayerCallback>();
    /**
     * Replaced by reference, not copied, in setPlaylist.
     */
    private Vector<MediaItem> videos = new Vector<MediaItem>();

    /**
     * The base URLs and the key material below stay null until setCredentials receives the
     * matching key.
     */
    private String baseUrlVod;
    private String baseUrlLive;
    private String vodClientId;
    private String vodSecret;
    private String liveClientId;
    private String liveSecret;
    private String encryptionKey;
    private String initializationVector;
    private String salt;

    // Clients, created once all of their settings have been received
    private MdsClient liveClient;
    /**
     * Set to null by stop, so the next setCredentials call builds it again if its settings are
     * still present.
     */
    private Vas30Client vodClient;

    /**
     * Only the client ids and secrets come in here. The base URLs and key material arrive later
     * through setCredentials, so neither client exists yet.
     */
    public VelririxPlugin(String vodClientId, String vodSecret, String liveClientId, String liveSecret) {
        this.vodClientId = vodClientId;
        this.vodSecret = vodSecret;
        this.liveClientId = liveClientId;
        this.liveSecret = liveSecret;
    }

    @Override
    public String toString() {
        // Example result: "VelririxPlugin@info=Velririx SDK version 3.1.1".
        return VelririxPlugin.TAG + "@info=" + getVersion();
    }

    @Override
    public String getVersion() {
        return sdkVersion();
    }

    public String sdkVersion() {
        return sdkVersionPrefix + "3.1.1";
    }

    @Override
    public String getPlayerId() {
        return "com.eldelin.fuugo.frontend.id.velririx";
    }

    @Override
    public void initialize(Context context, PlayerListener listener) {

    }

    @Override
    public void stop(PlayerListener listener) {
        // Only the VOD client is dropped; the live client is kept. Until a later setCredentials
        // call builds it again, VOD requests end in the no-client error. The listener then gets
        // this instance back through attachPlayer.
        vodClient = null;
        listener.attachPlayer(this);
    }

    @Override
    public void release() {

    }

    @Override
    public PlayerSession getSession() {
        // The plugin implements PlayerSession itself, so it returns itself.
        return this;
    }

    @Override
    public boolean isPlaying() {
        return true;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public Pair<String, String> getCredentials() {
        // The stored credentials are never handed back; callers always get a pair of two empty
        // strings.
        return new Pair<String, String>("", "");
    }

    @Override
    public Set<MediaItem> getVideoCache() {
        // Each call returns a new anonymous set that holds nothing. add refuses items by returning
        // false, and its iterator has no elements.
        return new Set<MediaItem>() {
            @Override
            public int size() {
                return 0;
            }

            @Override
            public boolean isEmpty() {
                return false;
            }

            @Override
            public boolean contains(Object o) {
                return false;
            }

            @Override
            public Iterator<MediaItem> iterator() {
                return new Iterator<MediaItem>() {
                    @Override
                    public boolean hasNext() {
                        return false;
                    }

                    @Override
                    public MediaItem next() {
                        return null;
                    }
                };
            }

            @Override
            public Object[] toArray() {
                return new Object[0];
            }

            @Override
            public <T> T[] toArray(T[] items) {
                return null;
            }

            @Override
            public boolean add(MediaItem mediaItem) {
                return false;
            }

            @Override
            public boolean remove(Object o) {
                return false;
            }

            @Override
            public boolean containsAll(Collection<?> collection) {
                return false;
            }

            @Override
            public boolean addAll(Collection<? extends MediaItem> collection) {
                return false;
            }

            @Override
            public boolean retainAll(Collection<?> collection) {
                return false;
            }

            @Override
            public boolean removeAll(Collection<?> collection) {
                return false;
            }

            @Override
            public void clear() {

            }
        };
    }

    @Override
    public void startPlayback(MediaItem mediaItem, String url, String postBodyParameters) {

    }

    @Override
    public long getPositionOf(String mediaId) {
        return 0;
    }

    @Override
    public String getSessionId() {
        // Returns the fixed brand name rather than any per-playback id.
        return brandName;
    }

    @Override
    public void setCredentials(Pair<String, String> credentials) {
        // A null pair is ignored. A pair whose key is null would make the String switch throw
        // NullPointerException.
        if (credentials != null) {
            // Keys other than the five handled here change no field, but the client checks below
            // still run.
            switch (credentials.first) {
                case "baseUrlVod":
                    baseUrlVod = credentials.second;
                    break;
                case "baseUrlLive":
                    baseUrlLive = credentials.second;
                    break;
                case "initializationVector":
                    initializationVector = credentials.second;
                    break;
                case "encryptionKey":
                    encryptionKey = credentials.second;
                    break;
                case "salt":
                    salt = credentials.second;
                    break;
            }
            // The pairs may come in any order. For example, if baseUrlVod, then encryptionKey,
            // then initializationVector arrive, the client is built on the third call. Later
            // changes to these keys do not rebuild it while vodClient is non-null.
            if (vodClient == null && baseUrlVod != null && encryptionKey != null && initializationVector != null) {
                Log.i(TAG, "Velririx VOD client create");
                vodClient = new Vas30Client(baseUrlVod, this.vodClientId, this.vodSecret, encryptionKey, initializationVector);
            }
            // The live client needs only its base URL and the salt, and it is built at most once
            // in the same way.
            if (liveClient == null && baseUrlLive != null && salt != null) {
                Log.i(TAG, "Velririx Live client create");
                liveClient = new MdsClient(baseUrlLive, this.liveClientId, this.liveSecret, salt);
            }
        }
    }

    @Override
    public synchronized void addListener(PlayerCallback listener) {
        // Vector.contains compares with equals, so adding an equal listener a second time is
        // ignored.
        if (!videoListeners.contains(listener)) {
            Log.i(TAG, "addVideoEventListener() - " + listener);
            videoListeners.add(listener);
        }
    }

    @Override
    public synchronized void removeListener(PlayerCallback listener) {
        // Removing a listener that is not registered changes nothing, though it is still logged.
        Log.i(TAG, "removeVideoEventListener() - " + listener);
        videoListeners.remove(listener);
    }

    @Override
    public void setPlaylist(Vector<MediaItem> videos) {
        // A null playlist throws here. Otherwise the item count and every quality of every item
        // are logged.
        Log.i(TAG, "setVideos() - " + videos.size());
        this.videos = videos;
        for (MediaItem video : videos) {
            for (QualityUrl quality : video.getQualities()) {
                Log.i(TAG, "... " + quality);
            }
        }

    }

    private void loadLive(final MediaItem item) {
        if (liveClient == null) {
            notifyError(item, noClientMessage, genericErrorMessage);
        } else {
            // The source comes back through the callback. onError and onFailure both end in
            // notifyError with the exception message.
            liveClient.getLiveStream(item.getInfo().getVelririxId(), new MdsCallback<VasLiveSource>() {
                @Override
                public void onSuccess(VasLiveSource model) {
                    notifySourceLoaded(item, model);
                }

                @Override
                public void onError(MdsException e) {
                    e.printStackTrace();
                    notifyError(item, e.getMessage(), genericErrorMessage);
                }

                @Override
                public void onFailure(Throwable t) {
                    t.printStackTrace();
                    notifyError(item, t.getMessage(), genericErrorMessage);
                }
            });
        }
    }

    /**
     * Asks the VOD client for a source using the item's plain id.
     */
    private void loadVod(final MediaItem item) {
        if (vodClient == null) {
            notifyError(item, noClientMessage, genericErrorMessage);
        } else {
            vodClient.requestSource(item.getInfo().getVelririxId(), new MdsCallback<Vas30Source>() {
                @Override
                public void onSuccess(Vas30Source model) {
                    notifySourceLoaded(item, model);
                }

                @Override
                public void onError(MdsException e) {
                    e.printStackTrace();
                    notifyError(item, e.getMessage(), genericErrorMessage);
                }

                @Override
                public void onFailure(Throwable t) {
                    t.printStackTrace();
                    notifyError(item, t.getMessage(), genericErrorMessage);
                }
            });
        }
    }

    private void loadVodDrm(final MediaItem item) {
        if (vodClient == null) {
            notifyError(item, noClientMessage, genericErrorMessage);
        } else {
            // DRM items use the VOD client, but with the id for the live product instead of the
            // plain id.
            vodClient.requestSource(item.getInfo().getVelririxIdForLiveProduct(), new MdsCallback<Vas30Source>() {
                @Override
                public void onSuccess(Vas30Source model) {
                    notifySourceLoaded(item, model);
                }

                @Override
                public void onError(MdsException e) {
                    e.printStackTrace();
                    notifyError(item, e.getMessage(), genericErrorMessage);
                }

                @Override
                public void onFailure(Throwable t) {
                    t.printStackTrace();
                    notifyError(item, t.getMessage(), genericErrorMessage);
                }
            });
        }
    }

    private void notifySourceLoaded(MediaItem item, MdsModel model) {

        // A fresh controls object is made for each loaded item.
        PlaybackControls playbackListener = createPlaybackListener(item);
        // Stays empty when no clear HLS delivery is found. An empty string is still parsed into a
        // Uri and passed on.
        String url = "";
        if (model instanceof Vas30Source) {
            // VOD sources look the URL up through getMdsUrlMap. For example, a map with "hls"
            // whose delivery types include "clear" yields that entry's URL. If either key is
            // missing, the URL stays "".
            Delivery urls = ((Vas30Source) model).getUrls().getMdsUrlMap().get("hls");
            url = urls != null && urls.getDeliveryTypes().get("clear") != null ? urls.getDeliveryTypes().get("clear").getUrl() : "";
        } else if (model instanceof VasLiveSource) {
            // Live sources take the same "hls" then "clear" path, but through getEntries.
            Delivery urls = ((VasLiveSource) model).getUrls().getEntries().get("hls");
            url = urls != null && urls.getDeliveryTypes().get("clear") != null ? urls.getDeliveryTypes().get("clear").getUrl() : "";
        }
        Log.i(TAG, "URL: " + url);

        for (PlayerCallback listener : videoListeners) {
            Log.i(TAG, "... " + listener + ", " + listener.isPlaybackComplete());
            // Only listeners whose isPlaybackComplete returns true are told to start, always from
            // position 0.
            if (listener.isPlaybackComplete()) {
                listener.onPlaybackStart(item, Uri.parse(url), 0L, playbackListener);
            }
        }
    }

    private void notifyError(MediaItem item, String description, String advice) {
        for (PlayerCallback listener : videoListeners) {
            if (listener.isPlaybackComplete()) {
                // Errors reach the same subset of listeners, always with code 0.
                listener.onError4(item, 0, description, advice);
            }
        }
    }

    /**
     * Both controls only log the item; neither acts on playback.
     */
    private PlaybackControls createPlaybackListener(final MediaItem item) {
        return new PlaybackControls() {

            @Override
            public void play() {
                Log.i(TAG, "onMediaPlaybackStarted() - " + item);
            }

            @Override
            public void pause() {
                Log.i(TAG, "onMediaPlaybackCompleted() - " + item);
            }
        };
    }

    @Override
    public void playVideo(MediaItem item) {
        // The checks run in order, so an item flagged as both live and VOD is loaded as live.
        if (item.getInfo().isLive()) {
            loadLive(item);
        } else if (item.getInfo().isVod() && !item.getInfo().isDrmProtected()) {
            loadVod(item);
        } else if (item.getInfo().isVod() && item.getInfo().isDrmProtected()) {
            loadVodDrm(item);
        } else {
            // An item that is neither live nor VOD falls back to plain VOD loading.
            loadVod(item);
        }
    }

    @Override
    public void playVideoAt(MediaItem mediaItem, long l) {

    }

    @Override
    public String formatProgress(int what, int extra) {
        // The two codes are joined with no separator: what 1 and extra -4 give
        // "MediaPlayerError:1-4", and what 14 and extra 0 give "MediaPlayerError:140".
        return "MediaPlayerError:" + String.valueOf(what) + String.valueOf(extra);
    }

    @Override
    public long getPosition() {
        // Always reports position 0, whatever is playing.
        return 0L;
    }
}
