/*
 * Plays media on the device in a VideoView. Factory reuses an existing local fragment or builds a
 * new one bound to itself. onCreateView inflates the layout and hooks up the prepared callback.
 * onUriReady starts playback of the resolved Uri, and the position, seek and pause calls go
 * straight to the VideoView.
 */
package com.eldelin.fuugo.player.api;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.eldelin.fuugo.playback.model.MediaItem;
import com.eldelin.fuugo.playback.model.PlaybackControls;

/**
 * Player fragment that plays the media on the device itself, in a VideoView.
 */
public class LocalPlayerFragment extends BasePlayerFragment implements BasePlayerFragment.PlayerCallback {
    private VideoView videoView;

    /**
     * Configuration that produces the local fragment; the player of kind 0 in the registry.
     */
    public static class Factory extends PlayerConfig {
        @Override
        public int getKind() {
            return 0;
        }

        @Override
        public PlayerConfig reset() {
            // A new, empty Factory rather than this one, so no state carries over.
            return new Factory();
        }

        @Override
        public PlayerView attachView(PlayerView playerView) {
            // An existing local fragment is reused as is; any other view is replaced.
            if (playerView instanceof LocalPlayerFragment) {
                return playerView;
            }
            LocalPlayerFragment fragment = new LocalPlayerFragment();
            // The new fragment keeps a reference to the configuration that made it.
            fragment.config = this;
            return fragment;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; the fragment machinery adds the returned view to the container
        // itself.
        final View view = inflater.inflate(R.layout.fragment_local_player, container, false /*attachToRoot*/);
        videoView = (VideoView) view.findViewById(R.id.video_view);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The duration is known once prepared: the seek bar spans it and follows the
                // position from now on.
                ((SeekBar) view.findViewById(Resources2.IdRes.player_control_seek_bar)).setMax(videoView.getDuration());
                // Removing before posting leaves a single queued progressTask even if onPrepared
                // runs again after a new Uri.
                handler.removeCallbacks(progressTask);
                handler.post(progressTask);
            }
        });
        return view;
    }

    @Override
    protected void onUriReady(MediaItem item, Uri uri, PlaybackControls controls) {
        videoView.setVideoURI(uri);
        // Starts at once; the seek bar's maximum is set later, in onPrepared, once the duration is
        // known.
        videoView.start();
    }

    @Override
    protected boolean shouldTickProgress() {
        return true;
    }

    @Override
    public void stop() {
        super.stop();
        // The host may stop a fragment that it has only just added, before its view exists.
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    @Override
    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        videoView.seekTo(pos);
    }

    @Override
    public void pause() {
        videoView.pause();
    }
}
