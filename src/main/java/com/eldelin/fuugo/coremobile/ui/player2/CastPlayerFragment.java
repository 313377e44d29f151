/*
 * Shows details of the item being cast and passes playback requests to a cast player supplied by
 * the host activity. onAttach binds that activity as four collaborators, and onActivityCreated and
 * onItemSelected fill the poster, title and description views through onItemRemoved.
 * onItemSelected sets the playing flag and, when the caster is idle, reports the item to the
 * activity callback. onItemChanged then either asks the session to play or, without a session,
 * goes straight to onPlaybackStart, which loads the resolved URI into the caster unless the
 * configured source is YouTube. A stored session has this fragment as a listener between onStart
 * and onStop.
 */
package com.eldelin.fuugo.coremobile.ui.player2;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldelin.fuugo.core.utils.PlayerConfig;
import com.eldelin.fuugo.coremobile.AppResources;
import com.eldelin.fuugo.coremobile.CastPlayerActivity;
import com.eldelin.fuugo.coremobile.ui.curtainpages.FragmentHelper;
import com.eldelin.fuugo.coremobile.ui.curtainpages.Messenger;
import com.eldelin.fuugo.player.api.cast.CastPlayer;
import com.eldelin.fuugo.playback.model.MediaItem;
import com.eldelin.fuugo.playback.model.PlaybackControls;
import com.eldelin.fuugo.playback.model.PlayerCallback;
import com.eldelin.fuugo.playback.model.PlayerSession;
import com.squareup.picasso.Picasso;

import java.util.Vector;

public class CastPlayerFragment extends Fragment
		implements PlayerView, PlayerCallback {

    /**
     * Last item passed to onItemRemoved or play2; stays null until one of them runs, so views are
     * not filled before that.
     */
    private MediaItem video = null;
    private PlayerSession session = null;
    /**
     * Set true by play2 and cleared by onPause and onResume2; isPlaybackComplete returns it as is.
     */
    private boolean playing = false;

    private FragmentHelper fragmentHelper;
	private com.eldelin.fuugo.coremobile.ui.player2.PlayerCallback callbacks2;
	private CastPlayer chromeCaster;
    private Messenger messenger;
	/**
	 * Built when the fragment is constructed, so onError4 runs its work on that thread's looper.
	 */
	private Handler handler = new Handler();

	public String toString() {
		return "CastPlayerFragment@Video=" + video;
	}

	public static CastPlayerFragment newInstance() {
		return new CastPlayerFragment();
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i("CastPlayerFragment", "onAttach() - " + activity);

		// Each cast rethrows with a message naming the interface, so an activity lacking any of
		// the four fails here at attach time.
		try {
			fragmentHelper = (FragmentHelper) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement FragmentHelper");
		}

		try {
			messenger = (Messenger) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement Messenger");
		}
		try {
			callbacks2 = (com.eldelin.fuugo.coremobile.ui.player2.PlayerCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement PlayerFragmentCallback2");
		}
        try {
            chromeCaster = (CastPlayer) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ChromeCaster");
        }

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(
                AppResources.AppLayoutRes.fragment_cast_player, container, false);
		return fragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Log.i("CastPlayerFragment", "onActivityCreated()");

		// Views now exist, so an item stored earlier is drawn; with no item yet this only logs
		// that it is not ready.
		onItemRemoved(video);
	}

	@Override
	public void showItems(PlayerSession session, Vector<MediaItem> videos) {
        this.session = session;
        // The session is stored even when null, which also makes onStart, onStop and onItemChanged
        // skip it.
        if (this.session != null) session.setPlaylist(videos);
	}

	@Override
	public void onItemSelected(final MediaItem video) {
		Log.i("CastPlayerFragment", "startWhenReady() - " + video);

		// Views are refreshed before play2, so details show even when the caster is busy and
		// nothing is reported.
		onItemRemoved(video);

		play2(video);
	}

	private void play2(MediaItem video) {
		Log.i("CastPlayerFragment", "play() - " + video);
		this.video = video;
		playing = true;

        // The activity callback is told only while the caster is idle; otherwise only the field
        // and flag change.
        if (chromeCaster.getState() == CastPlayer.PlaybackState.IDLE) {
            callbacks2.onRemoved(this.video);
        }
	}

	@Override
	public void onItemChanged(MediaItem video) {
		Log.i("CastPlayerFragment", "onAuthorized() - " + video);
        // With a session, a busy caster means the request is dropped rather than queued.
        if (session != null) {
            if (chromeCaster.getState() == CastPlayer.PlaybackState.IDLE) {
                session.playVideo(video);
            }
        }
        else {
            // No session: plays the selected quality's URL from position 0 with no controls.
            onPlaybackStart(video, Uri.parse(video.getSelectedQuality().url), 0, null);
        }
	}

	@Override
	public void onPlaybackStart(MediaItem video, Uri resolvedUri, long position, PlaybackControls controls) {
		// Expects the activity intent to carry a PlayerConfig under this key; the source is
		// matched as a plain string.
		String source = ((PlayerConfig) getActivity().getIntent().getExtras().getParcelable(
				"com.eldelin.fuugo.core.extras.id.player.config")).getSource();

		// stream not available on google cast
		if (source.equals("com.eldelin.fuugo.core.player.context.youtube.live")
				|| source.equals("com.eldelin.fuugo.core.player.context.youtube.vod")) {
			Log.w("CastPlayerFragment", "onUriResolved() - WARNING - YouTube not supported");
			messenger.onFinished("YouTube not supported!");
		} else {
			// Uses the index of the item passed to this method.
			int index = callbacks2.indexOf(video);
			chromeCaster.load2(video, resolvedUri, index, position);
		}
	}

	@Override
	public void onItemRemoved(final MediaItem video) {
		this.video = video;
		// fragmentHelper is only set in onAttach, so calls made before attachment just log.
		if (fragmentHelper != null && video != null) {
			Log.i("CastPlayerFragment", "updateViews() - " + video);

			final ImageView imageView = (ImageView) getActivity().findViewById(AppResources.AppIdRes.imageView1);

			if (getActivity() instanceof CastPlayerActivity) {
				// The mini controller is shown only for a REMOTE source and hidden otherwise;
				// other activity types leave it unchanged.
				if (((CastPlayerActivity) getActivity()).getSource() == CastPlayer.PlayerSource.REMOTE) {
					getActivity().findViewById(AppResources.AppIdRes.castMiniController).setVisibility(View.VISIBLE);
				} else {
					getActivity().findViewById(AppResources.AppIdRes.castMiniController).setVisibility(View.GONE);
				}
			}

			// Zero specs are UNSPECIFIED, so the measured size is the view's own preferred size,
			// later used to resize the poster.
			imageView.measure(0, 0);
			// Loading waits 200 ms; an empty poster URL leaves the image unchanged, and a failed
			// load shows the default background.
			imageView.postDelayed(new Runnable() {
				@Override
				public void run() {
					final String url = video.getInfo().getPosterLargeCopy();
					if (!url.isEmpty()) {
						Picasso.with(imageView.getContext())
								.load(url)
								.centerCrop()
								.skipMemoryCache()
								.resize(imageView.getMeasuredWidth(),
										imageView.getMeasuredHeight())
								.error(AppResources.AppDrawableRes.default_background)
								.into(imageView);
					}
				}
			}, 200);

			((TextView) getActivity().findViewById(AppResources.AppIdRes.textView1)).setText(video.getInfo().getTitle());
			((TextView) getActivity().findViewById(AppResources.AppIdRes.textView2)).setText(video.getInfo().getDescription());
		} else {
			Log.i("CastPlayerFragment", "updateViews() - not ready! Waiting for onActivityCreated()");
		}
	}

	@Override
	public void onError4(final MediaItem video, final int error, final String source, final String message) {
		// Both calls run in posted order, so the message is passed on before the error callback.
		handler.post(new Runnable() {
			@Override
			public void run() {
				messenger.onFinished(message);
				callbacks2.onError(video, error, source);
			}
		});
	}

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public boolean isPlaybackComplete() {
        return playing;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("CastPlayerFragment", "onStart() - " + this);
        // Listener registration needs showItems to have stored a session before onStart; a session
        // stored later is not listened to until the next start.
        if (session != null) session.addListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("CastPlayerFragment", "onStop() - " + this);
        if (session != null) session.removeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("CastPlayerFragment", "onPause() - " + this);
        playing = false;
    }

    @Override
	public void onResume2() {
		Log.i("CastPlayerFragment", "onRemotePlayer()");
		playing = false;
	}

	@Override
	public void stopPlayback() {
	}

	@Override
	public void showControls() {
	}

	@Override
	public void hideControls() {
	}

	@Override
	public boolean isShowing() {
		return false;
	}

	@Override
	public void hideLoadingScreen() {
		Log.i("CastPlayerFragment", "onVideoAuthorizationFailed()");
	}

	@Override
	public void showItemsLegacy(Vector<MediaItem> videos) {
	}

	@Override
	public void onStart2() {
	}

	@Override
	public int getWidth() {
		// Reports the caster's position under this method name.
		return chromeCaster.getPosition();
	}

	@Override
	public int getHeight() {
		// Reports the caster's duration under this method name.
		return chromeCaster.getDuration();
	}

	@Override
	public void setLoading(boolean visible) {
	}

	@Override
	public void onStop2() {
	}

	@Override
	public void setScale(int scaleType) {
	}

    @Override
    public void setVisibleState(boolean visible) {
    }

}
