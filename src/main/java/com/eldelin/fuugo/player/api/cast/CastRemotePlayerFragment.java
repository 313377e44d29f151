/*
 * Player fragment for remote Cast playback whose view holds only a cover image, built through its
 * nested Factory config. The Factory's attachView keeps an existing fragment of this class and
 * otherwise creates a new one, whose config field points back at that factory. A ready URI is
 * passed on to onItemStarted, and cover visibility switches between VISIBLE and GONE.
 */
package com.eldelin.fuugo.player.api.cast;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eldelin.fuugo.playback.model.MediaItem;
import com.eldelin.fuugo.playback.model.PlaybackControls;
import com.eldelin.fuugo.player.api.BasePlayerFragment;
import com.eldelin.fuugo.player.api.PlayerConfig;
import com.eldelin.fuugo.player.api.PlayerView;
import com.eldelin.fuugo.player.api.Resources2;

/**
 * Player fragment used while media plays on a remote Cast device; it only shows a cover image.
 */
public class CastRemotePlayerFragment extends BasePlayerFragment {
    /**
     * Assigned in onCreateView, so setCoverVisible works only after the view has been created.
     */
    private ImageView coverImage;

    public static class Factory extends PlayerConfig {
        public PlayerView newFragment() {
            return create(this);
        }

        @Override
        public int getKind() {
            return 0;
        }

        @Override
        public PlayerConfig reset() {
            return new Factory();
        }

        /**
         * Reuses the given view when it already is a CastRemotePlayerFragment, so switching to
         * this config does not rebuild it; any other view is replaced by a new fragment.
         */
        @Override
        public PlayerView attachView(PlayerView playerView) {
            if (playerView instanceof CastRemotePlayerFragment) {
                return playerView;
            }
            return newFragment();
        }
    }

    /**
     * Links the new fragment to the factory that made it through the inherited config field.
     */
    private static CastRemotePlayerFragment create(Factory factory) {
        CastRemotePlayerFragment fragment = new CastRemotePlayerFragment();
        fragment.config = factory;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(Resources2.LayoutRes.fragment_cast_remote_player, container, false /*attachToRoot*/);
        coverImage = (ImageView) view.findViewById(Resources2.IdRes.cover_image);

        return view;
    }

    @Override
    public void onUriReady(MediaItem item, Uri uri, PlaybackControls controls) {
        onItemStarted(item);
    }

    @Override
    public void onItemStarted(MediaItem item) {
        if (!item.getQualities().isEmpty()) {
        }
    }

    @Override
    protected void setCoverVisible(boolean visible) {
        if (visible) {
            coverImage.setVisibility(View.VISIBLE);
        } else {
            coverImage.setVisibility(View.GONE);
        }
    }

}
