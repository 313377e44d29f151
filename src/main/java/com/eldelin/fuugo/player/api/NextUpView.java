/*
 * Overlay holding a next-up title and countdown text, with its own Handler for scheduled countdown
 * work. The Handler is created in the constructor, so it binds to the Looper of the thread that
 * builds the view.
 */
package com.eldelin.fuugo.player.api;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class NextUpView extends RelativeLayout {

  private TextView titleView;
  private TextView countdownView;

  private Handler handler;


  public NextUpView(Context context, AttributeSet attrs) {
    super(context, attrs);
    handler = new Handler();
  }

  /**
   * @see android.view.ViewGroup#onFinishInflate()
   */
  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    // Store references.
    titleView = (TextView) findViewById(R.id.title);
    countdownView = (TextView) findViewById(R.id.countdown);
  }

  public void cancelCountdown() {
    // A null token removes every pending callback and message on this handler, not only the
    // countdown ones.
    handler.removeCallbacksAndMessages(null);
  }

}
