// Stand-in for the YouTube Android Player API (com.google.android.youtube.player, never published
// to a registry): a support fragment that, once initialize() is called, hands its listener a
// StandInYouTubePlayer on the main looper (as the real one does after binding to the YouTube
// service). Its view is an empty frame; nothing is played.
package com.google.android.youtube.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /**
     * The key is ignored and success always follows; the YouTube API can call
     * onInitializationFailure instead.
     */
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerSupportFragment.this, new StandInYouTubePlayer(), false);
            }
        });
    }
}
