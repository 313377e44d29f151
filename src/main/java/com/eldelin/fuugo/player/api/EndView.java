/*
 * End-of-playback overlay whose replay button forwards clicks to a ReplayListener that the host
 * sets. Button lookup happens in onFinishInflate, so the view must be inflated from a layout
 * containing replay_button; otherwise setOnClickListener fails on a null reference.
 */
package com.eldelin.fuugo.player.api;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public class EndView extends RelativeLayout implements View.OnClickListener {

  private ReplayListener replayListener;
  private ImageButton replayButton;


  public EndView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * @see android.view.View#onFinishInflate()
   */
  @Override
  protected void onFinishInflate() {
    // The superclass call must come first so that the inflated children are in place before the
    // lookup.
    super.onFinishInflate();

    // Store references.
    replayButton = (ImageButton) findViewById(R.id.replay_button);

    // Set listeners.
    replayButton.setOnClickListener(this);
  }

  /**
   * @see android.view.View.OnClickListener#onClick(android.view.View)
   */
  @Override
  public void onClick(View v) {

    // Clicks do nothing until the host sets a listener.
    if (replayListener != null) {
      replayListener.onReplay();
    }
  }


  /**
   * Package-private, so only classes in this package can attach the listener; passing null makes
   * clicks do nothing again.
   */
  void setReplayListener(ReplayListener replayListener) {
    this.replayListener = replayListener;
  }

  interface ReplayListener {
    void onReplay();
  }

}
