/*
 * Adapts the media player fragment for TV playback by configuring the activity's player controls,
 * a TvInfoView and a CommentView. Once the activity exists, it reads a PlayerConfig from the
 * launching intent and playback flags from the activity, then hides the control buttons that the
 * config or those flags rule out. It also looks up the info and comment views. Whenever a video
 * starts, or the controls become visible while the controller was not showing, it makes sure
 * keyboard focus sits on one of the controls. Showing the controls hides comments and refreshes
 * the info panel, and hiding them schedules the next comment.
 */
package com.eldelin.fuugo.coremobile.ui.player.tv;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.core.utils.PlayerConfig;
import com.eldelin.fuugo.coremobile.AppResources;
import com.eldelin.fuugo.coremobile.ui.curtainpages.PlaybackControl;
import com.eldelin.fuugo.coremobile.ui.player2.MediaPlayerFragment;
import com.eldelin.fuugo.coremobile.ui.player2.PlayerController;
import com.eldelin.fuugo.module.ModuleController;
import com.eldelin.fuugo.playback.model.MediaItem;
import com.eldelin.fuugo.utils.Size;

@Deprecated
public class TvPlayerFragment extends MediaPlayerFragment
{

    private TvInfoView tvInfoView;
    private CommentView commentView;
    private ImageButton commentsButton;

    /**
     * Plain factory; nothing is configured until onActivityCreated runs.
     */
    public static TvPlayerFragment initPlayerController2()
    {
        return new TvPlayerFragment();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);


        // The launching intent must carry this parcelable extra, because every button rule below
        // reads it.
        PlayerConfig config = getActivity().getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.player.config");
        // An activity that does not implement PlaybackControl counts as neither playing nor muted,
        // which hides the buttons that depend on those flags.
        PlaybackControl listener1 = getActivity() instanceof PlaybackControl ? (PlaybackControl) getActivity() : null;

        boolean playing = listener1 != null && listener1.isPlaying();
        // The flag named seeking holds the activity's isMuted() result, and it gates the comments
        // button below.
        boolean seeking = listener1 != null && listener1.isMuted();


        // Configure the Player Controls
        PlayerController controller = (PlayerController) getActivity().findViewById(AppResources.AppIdRes.player_control);
        // The EPG button is kept only when the config shows the timer and playback is already
        // running at this point.
        if (!config.isShowTimer() || !playing)
            controller.findViewById(AppResources.AppIdRes.player_control_epg_button).setVisibility(View.GONE);

        commentsButton = (ImageButton) controller.findViewById(AppResources.AppIdRes.player_control_toggle_comments_button);
        if (!config.isAllowSeek() || !seeking)
            commentsButton.setVisibility(View.GONE);

        // The video selector button follows config.isMuted(), and the channel selector button
        // follows config.isFullscreen().
        if (!config.isMuted())
            controller.findViewById(AppResources.AppIdRes.player_control_video_selector_button).setVisibility(View.GONE);

        if (!config.isFullscreen())
            controller.findViewById(AppResources.AppIdRes.player_control_channel_selector_button).setVisibility(View.GONE);


        tvInfoView = (TvInfoView) getActivity().findViewById(AppResources.AppIdRes.tv_info_view);
        commentView = (CommentView) getActivity().findViewById(AppResources.AppIdRes.comment_view);
        // Comments start hidden; toggleComments is what starts them.
        commentView.setVisibility(View.GONE);
    }


    @Override
    protected void playVideo(MediaItem selectedItem)
    {
        super.playVideo(selectedItem);
        // Moves focus to the controls after each new video, unless one of them already has it.
        getCurrentPosition2();
    }

    private void getCurrentPosition2()
    {
        // The order sets focus priority: the first control that accepts requestFocus wins, so the
        // channel selector is tried first and the seek bar last.
        int[] ids = {
                AppResources.AppIdRes.player_control_channel_selector_button,
                AppResources.AppIdRes.player_control_epg_button, // not always visible
                AppResources.AppIdRes.player_control_toggle_play_pause_button,
                AppResources.AppIdRes.player_control_toggle_comments_button,
                AppResources.AppIdRes.player_control_toggle_view_mode_button,
                AppResources.AppIdRes.player_control_seek_bar2};

        View currentFocus = getActivity().getCurrentFocus();
        boolean doSetFocus = true;

        // See if the current focused View is one of the controls
        for (int id : ids)
        {
            View button = getActivity().findViewById(id);
            if (button != null)
            {
                // If any listed control already holds focus, the user's position is kept.
                if (button == currentFocus)
                {
                    doSetFocus = false;
                }
            }
        }

        // set the focus to some initial position
        if (doSetFocus)
        {
            for (int id : ids)
            {
                View button = getActivity().findViewById(id);
                if (button != null)
                {
                    // A view that is gone or not focusable refuses focus, so the loop moves on to
                    // the next id.
                    boolean focused = button.requestFocus();
                    if (focused)
                        break;
                }
            }
        }
    }


    @Override
    protected void setControlsVisible(boolean visible)
    {
        super.setControlsVisible(visible);
        Log.i("TvPlayerFragment", "setPlayerControlVisible() - " + visible);
        if (visible)
        {
            // Comments are hidden while the controls are up.
            commentView.hide();
            tvInfoView.refresh();


            PlayerController controller = (PlayerController) getActivity().findViewById(AppResources.AppIdRes.player_control);
            // Focus is reset only when the controller view is not VISIBLE at this point, so
            // showing controls that are already on screen leaves focus alone.
            int visibility = controller.getVisibility();
            if (View.VISIBLE != visibility)
                getCurrentPosition2();

        }
        else
        {
            // Hiding the controls lets the comment view schedule its next comment.
            commentView.scheduleNext();
        }
    }


    public void updateTvInfoView(ContentItem info)
    {
        Log.i("TvPlayerFragment", "updateTvInfoView() - " + info);

        // A null item is ignored, so the panel keeps its last content.
        if (info != null)
            tvInfoView.setInfo(info);
    }


    /**
     * Toggle comment display
     */
    public void toggleComments(ModuleController module, String twitterAccount)
    {
        // Toggles on the comment view's running state and swaps the button icon to match; the
        // module is the comment view's manager.
        if (!commentView.isRunning())
        {
            commentView.start5(module, twitterAccount);
            commentsButton.setImageResource(AppResources.AppDrawableRes.logo_twitter_pressed);
        }
        else
        {
            commentView.stop();
            commentsButton.setImageResource(AppResources.AppDrawableRes.logo_twitter);
        }
    }

    public void setAspectRatio(Size size)
    {
        // Only stores the ratio; the info view applies it on its next measure.
        tvInfoView.setBitmapAspectRatio(size);
    }
}
