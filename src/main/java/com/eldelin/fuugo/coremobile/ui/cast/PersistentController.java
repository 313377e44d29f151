/*
 * Shows a compact cast controller with an icon, title, subtitle, play/pause button and loading
 * spinner, plus an embedded PlayerController that carries a seek bar. The cast-library callbacks
 * for title, icon and playback status update these views. Button and container clicks are
 * forwarded to a single MiniController listener, which also receives any failure through onFailed.
 * Icon URIs are downloaded on a background thread and the bitmap is posted back to the UI thread.
 * The seek methods delegate to the PlayerController, and showInfo hides it for items that
 * isSeekable rejects.
 */
package com.eldelin.fuugo.coremobile.ui.cast;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldelin.fuugo.coremobile.AppResources;
import com.eldelin.fuugo.coremobile.ui.player2.PlaybackMonitor;
import com.eldelin.fuugo.coremobile.ui.player2.PlayerController;
import com.eldelin.fuugo.playback.model.MediaItem;
import com.eldelin.fuugo.playback.model.PlayerParam;
import com.google.sample.castcompanionlibrary.R;
import com.google.sample.castcompanionlibrary.cast.exceptions.CastException;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.sample.castcompanionlibrary.utils.LogUtils;
import com.google.sample.castcompanionlibrary.widgets.IMiniController;
import com.google.sample.castcompanionlibrary.widgets.MiniController;

import java.net.URL;

public class PersistentController
  extends RelativeLayout
  implements IMiniController
{
  protected PlayerController playerController;
  private View bigContainer;
  protected ImageView iconView;
  protected TextView titleView;
  protected TextView subTitleView;
  protected ImageView playPauseView;
  protected ProgressBar loadingView;
  /**
   * The last requested icon address, so setIcon(Uri) can skip a download when the same URI arrives
   * again.
   */
  private Uri iconUri;
  /**
   * Starts at 1, which getPauseStopButton maps to the pause drawable; a stored 2 maps to the stop
   * drawable instead.
   */
  private int streamType = 1;
  private MiniController.OnMiniControllerChangedListener listener;
  private Drawable pauseDrawable;
  private Drawable playDrawable;
  private Drawable stopDrawable;
  
  public PersistentController(Context context)
  {
    super(context);
    initViews();
  }
  
  /**
   * The layout is inflated before initViews because findViewById finds nothing until the children
   * exist. The three drawables are loaded once here so that setPlaybackStatus can swap them on
   * every status change.
   */
  public PersistentController(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    LayoutInflater inflater = LayoutInflater.from(context);
    inflater.inflate(AppResources.AppLayoutRes.persistent_controller, this);
    
    Resources res = getResources();
    this.pauseDrawable = res.getDrawable(R.drawable.ic_mini_controller_pause);
    this.playDrawable = res.getDrawable(R.drawable.ic_mini_controller_play);
    this.stopDrawable = res.getDrawable(R.drawable.ic_mini_controller_stop);
    initViews();
    setupClickListeners();
  }
  
  @Override
  public void setOnMiniControllerChangedListener(MiniController.OnMiniControllerChangedListener listener)
  {
    // A null argument is ignored, so this method cannot clear the listener;
    // unsetMiniControllerChangedListener does that.
    if (listener != null)
    {
      Log.i("PersistentController", "setOnMiniControllerChangedListener() - " + listener);
      this.listener = listener;
    }
  }
  
  public void unsetMiniControllerChangedListener(MiniController.OnMiniControllerChangedListener listener)
  {
    if (listener != null) {
      // Clears only when the exact same instance is passed, so an older caller cannot remove a
      // listener registered after it.
      if (this.listener == listener) {
        this.listener = null;
      }
    }
  }
  
  @Override
  public void setStreamType(int streamType)
  {
    this.streamType = streamType;
  }
  
  private void setupClickListeners()
  {
    // findViewById returns null for ids missing from the layout, so each click listener is
    // attached only if its view was found.
    if (playPauseView != null)
    {
      playPauseView.setOnClickListener(new OnClickListener()
      {
        public void onClick(View view)
        {
          if (PersistentController.this.listener != null)
          {
            // The spinner is shown before the callback runs; setPlaybackStatus hides it again for
            // every state except 4.
            PersistentController.this.setLoadingVisibility(true);
            try
            {
              PersistentController.this.listener.onPlayPauseClicked(view);
            }
            catch (CastException e)
            {
              PersistentController.this.listener.onFailed(R.string.failed_perform_action, -1);
            }
            catch (TransientNetworkDisconnectionException e)
            {
              PersistentController.this.listener.onFailed(R.string.failed_no_connection_trans, -1);
            }
            catch (NoConnectionException e)
            {
              PersistentController.this.listener.onFailed(R.string.failed_no_connection, -1);
            }
          }
        }
      });
    }
    if (bigContainer != null)
    {
      bigContainer.setOnClickListener(new OnClickListener()
      {
        public void onClick(View view)
        {
          if (PersistentController.this.listener != null)
          {
            // Opening the target activity hides the spinner, and any exception from it is reported
            // as a generic action failure.
            PersistentController.this.setLoadingVisibility(false);
            try
            {
              PersistentController.this.listener.onTargetActivityInvoked(PersistentController.this.iconView.getContext());
            }
            catch (Exception e)
            {
              PersistentController.this.listener.onFailed(R.string.failed_perform_action, -1);
            }
          }
        }
      });
    }
  }
  
  @Override
  public final void setIcon(Bitmap bm)
  {
    this.iconView.setImageBitmap(bm);
  }
  
  @Override
  public void setIcon(Uri uri)
  {
    // The first call always passes because iconUri is null; after that, only a URI different from
    // the last requested one triggers a download.
    if ((this.iconUri == null) || (!this.iconUri.equals(uri)))
    {
      this.iconUri = uri;
      // The network read runs on a new thread to keep it off the UI thread, and the result goes
      // through iconView.post because views may only be changed on the thread that created them.
      new Thread(new Runnable()
      {
        Bitmap bm = null;
        
        public void run()
        {
          try
          {
            this.bm = BitmapFactory.decodeStream(new URL(PersistentController.this.iconUri.toString()).openStream());
          }
          catch (Exception e)
          {
            LogUtils.LOGE("PersistentController", "setIcon(): Failed to load the image with url: " + PersistentController.this.iconUri + ", using the default one", e);
            // Any failure, such as an unreachable URL, decodes the bundled placeholder art
            // instead, so a failed download still sets an image.
            this.bm = BitmapFactory.decodeResource(PersistentController.this.getResources(), R.drawable.dummy_album_art);
          }
          PersistentController.this.iconView.post(new Runnable()
          {
            public void run()
            {
              PersistentController.this.setIcon(bm);
            }
          });
        }
      }).start();
    }
  }
  
  @Override
  public void setTitle(String title)
  {
    this.titleView.setText(title);
  }
  
  @Override
  public void setSubTitle(String subTitle)
  {
    this.subTitleView.setText(subTitle);
  }
  
  @Override
  public void setPlaybackStatus(int state, int streamType)
  {
    // Visibility values are Android constants: 0 is VISIBLE, 4 is INVISIBLE, which keeps the
    // button's layout space, and 8 is GONE.
    switch (state)
    {
    // State 2 shows the pause or stop drawable that the stored stream type selects. State 3 shows
    // the play drawable. State 4 hides the button and shows the spinner.
    case 2: 
      this.playPauseView.setVisibility(0);
      this.playPauseView.setImageDrawable(getPauseStopButton());
      setLoadingVisibility(false);
      break;
    case 3: 
      this.playPauseView.setVisibility(0);
      this.playPauseView.setImageDrawable(this.playDrawable);
      setLoadingVisibility(false);
      break;
    case 4: 
      this.playPauseView.setVisibility(4);
      setLoadingVisibility(true);
      break;
    // State 1 checks both the stored streamType and the argument. The play button appears only
    // when both are 2; a stored 1 hides it; any other stored value leaves the views as they were.
    case 1: 
      switch (this.streamType)
      {
      case 2: 
        if (streamType == 2)
        {
          this.playPauseView.setVisibility(0);
          this.playPauseView.setImageDrawable(this.playDrawable);
          setLoadingVisibility(false);
        }
        else
        {
          this.playPauseView.setVisibility(4);
          setLoadingVisibility(false);
        }
        break;
      case 1: 
        this.playPauseView.setVisibility(4);
        setLoadingVisibility(false);
        break;
      }
      break;
    default: 
      this.playPauseView.setVisibility(4);
      setLoadingVisibility(false);
    }
  }
  
  @Override
  public boolean isVisible()
  {
    return isShown();
  }
  
  /**
   * Fields stay null when their id is absent from the inflated layout, and the player control is
   * looked up by an app-level id.
   */
  private void initViews()
  {
    iconView = (ImageView)findViewById(R.id.iconView);
    titleView = (TextView)findViewById(R.id.titleView);
    subTitleView = (TextView)findViewById(R.id.subTitleView);
    playPauseView = (ImageView)findViewById(R.id.playPauseView);
    loadingView = (ProgressBar)findViewById(R.id.loadingView);
    bigContainer = findViewById(R.id.bigContainer);
    playerController = (PlayerController)findViewById(AppResources.AppIdRes.player_control);
  }
  
  private void setLoadingVisibility(boolean show)
  {
    // Hiding uses GONE rather than INVISIBLE, so the spinner gives up its space when it is not
    // shown.
    PersistentController.this.loadingView.setVisibility(show ? 0 : 8);
  }
  
  private Drawable getPauseStopButton()
  {
    Drawable drawable;
    switch (this.streamType)
    {
    case 1: 
      drawable = this.pauseDrawable;
      break;
    case 2: 
      drawable = this.stopDrawable;
      break;
    default: 
      drawable = this.pauseDrawable;
    }
    return drawable;
  }
  
  public void setPlayerControllerListener(PlaybackMonitor listener)
  {
    playerController.setPlayerControllerListener(listener);
  }
  
  /**
   * Items that cannot seek hide the whole player control with GONE. Seekable items make it visible
   * and refresh the seek bar for that item.
   */
  public void showInfo(MediaItem mi)
  {
    if (isSeekable(mi))
    {
      playerController.setVisibility(0);
      playerController.updateSeekBar(mi);
    }
    else
    {
      playerController.setVisibility(8);
    }
  }
  
  public double getCurrentPositionFromSeekBarAsPercentage()
  {
    return playerController.getCurrentPositionFromSeekBarAsPercentage();
  }
  
  public int getPositionFor(MediaItem mi)
  {
    return playerController.getSeekPosition(mi);
  }
  
  /**
   * Resets the embedded player control; stop cancels its pending updates.
   */
  public void start()
  {
    playerController.reset();
  }
  
  public void stop()
  {
    playerController.cancelUpdates();
  }
  
  // Only items whose player parameters are explicitly NOT_SEEKABLE hide the seek bar.
  private static boolean isSeekable(MediaItem mi)
  {
    boolean result;
    // A null item gives false. Null params or BACKEND or NATIVE mode give true, and so does any
    // other mode except NOT_SEEKABLE.
    if (mi != null)
    {
      PlayerParam pp = mi.getSelectedQuality().getParams();
      if ((pp != null) && 
        (pp.getSeekMode() != PlayerParam.SeekMode.BACKEND))
      {
        if (pp.getSeekMode() == PlayerParam.SeekMode.NATIVE)
        {
          result = true;
        }
        else
        {
          if (pp.getSeekMode() == PlayerParam.SeekMode.NOT_SEEKABLE) {
            result = false;
          } else {
            result = true;
          }
        }
      }
      else {
        result = true;
      }
    }
    else
    {
      result = false;
    }
    return result;
  }
}
