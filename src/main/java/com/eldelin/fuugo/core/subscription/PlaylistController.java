package com.eldelin.fuugo.core.subscription;

import android.util.Log;

import com.eldelin.fuugo.callbacks.SectionController;
import com.eldelin.fuugo.callbacks.SectionSelectionListener;
import com.eldelin.fuugo.catalog.media.ContentContainer;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.data.epg.MediaItemLoader;
import com.eldelin.fuugo.jce.JceMediaItemFactory;
import com.eldelin.fuugo.utils.http.HttpGetQuery;
import com.eldelin.fuugo.utils.http.HttpQuery;

/**
 * This {@link SectionController} handles a container of the category "playlist" which needs
 * to append an undetermined number of sub-items, which are not from the same type, but requires to
 * fetch those sub-items first via an additional request.
 * All found elements are added to the opened container; nested playlists are opened through an
 * internal {@link MediaItemLoader}, and the listener is notified when that loader is ready.
 */
public class PlaylistController implements SectionController{

    private final WallConfig config;
    private final String url;
    private final SectionController delegate = new MediaItemLoader();
    private SectionSelectionListener listener;
    private ContentContainer playlist;

    public PlaylistController(WallConfig config, String url){
        this.config = config;
        this.url = url;
        // Nested playlists opened on the delegate report back through here, so the outer listener
        // can be notified after the sub-load as well.
        delegate.addListener(new SectionSelectionListener() {
            @Override
            public void onSectionSelected(SectionSelectionListener source, ContentItem section, boolean loaded) {
                notifyIfReady();
            }
        });
    }

    @Override
    public void addListener(SectionSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void removeListener(SectionSelectionListener listener) {
        // Clears the listener whichever instance is passed, since only one is held.
        this.listener = null;
    }

    @Override
    public boolean canOpen(ContentItem section) {
        // Reports true only before any section has been opened, so it cannot open a second
        // playlist.
        return isIdle();
    }

    @Override
    public void openSection(ContentItem section) {
        if(section instanceof ContentContainer){
            playlist = (ContentContainer) section;
            fetchPlaylist();
        }
    }

    @Override
    public void bindSection(ContentItem section, Object e) {

    }

    @Override
    public void reload() {
        // Drops the listener but keeps the current playlist, so isIdle stays false.
        listener = null;
    }

    @Override
    public boolean isIdle() {
        return playlist == null;
    }

    private void fetchPlaylist() {
        HttpGetQuery request = new HttpGetQuery(url);
        request.addParam("type", "get");
        // Needs a provider set on the config; without one getProvider() returns null and this call
        // throws.
        request.addParam("authentication_id", config.getProvider().getAuthenticationId());
        request.addParam("include", "playlist");
        request.start(new HttpQuery.HttpQueryListener() {

            @Override
            public void onQueryFinished(HttpQuery query, boolean success) {

                if (success) {
                    for (ContentItem child : JceMediaItemFactory.parseItemPage(query.getResponse()).items){
                        if (child.getType() == ContentItem.ContentType.PLAYLIST) {
                            ContentContainer subsection = (ContentContainer) child;
                            // move the nested playlist's children into the current container
                            for (ContentItem i: subsection.getChildren()){
                                playlist.addChild(i);
                            }
                            subsection.reload();
                            delegate.openSection(subsection);
                        } else {
                            playlist.addChild(child);
                        }
                    }
                    // May notify before the delegate has finished the nested playlists, and again
                    // through the delegate's listener, so the listener can be called more than
                    // once.
                    notifyIfReady();
                } else {
                    Log.i("SmartMemoryLoader", "onFinished() - FAILED: " + query.getMessage());
                    if(listener != null) {
                        // On failure the listener gets the container unchanged with loaded set to
                        // false.
                        listener.onSectionSelected(listener, playlist, false);
                    }
                }
            }
        });
    }

    private void notifyIfReady() {
        // Notifies only once the delegate is idle and a listener is set.
        if (delegate.isIdle() && listener != null) {
            listener.onSectionSelected(listener, playlist, true);
        }
    }
}
