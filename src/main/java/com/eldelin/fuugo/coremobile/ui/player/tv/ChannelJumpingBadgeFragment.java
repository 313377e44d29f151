/*
 * Shows a three-digit channel badge while the user types a channel number, then asks the host
 * activity to jump to that channel once two seconds pass with no new digit. newInstance seeds the
 * digit string, onAttach captures the activity as the ChannelJumper, onCreateView renders the
 * zero-padded number, and onResume starts the 2000 ms countdown on the shared Handler. Each
 * appendDigit call extends the string, redraws the badge and restarts the countdown, while onPause
 * cancels it. When the countdown fires, the runnable parses the digits and hands the integer to
 * the jumper. The digit string survives recreation through the saved instance state.
 */
package com.eldelin.fuugo.coremobile.ui.player.tv;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldelin.fuugo.coremobile.AppResources;

@Deprecated
public class ChannelJumpingBadgeFragment extends Fragment
{

    /**
     * Digits typed so far, kept as text so that appending a digit needs no arithmetic; appendDigit
     * grows it only while it is shorter than three characters.
     */
    private String channelNumber = "";
    private TextView badgeView;
    /**
     * Handler created on the thread that constructs the fragment; it delivers the delayed jump,
     * and onPause and appendDigit clear every pending message on it.
     */
    private Handler handler = new Handler();
    private ChannelJumpRunnable jumpRunnable = new ChannelJumpRunnable();
    private ChannelJumper jumper = null;

    /**
     * The hosting activity must implement this; onAttach enforces that.
     */
    public static interface ChannelJumper {
        void jumpToChannel(int number);
    }


    /**
     * The number is kept as a string of digits, so later digits from appendDigit() are appended to it.
     */
    public static ChannelJumpingBadgeFragment newInstance(int number)
    {
        ChannelJumpingBadgeFragment instance = new ChannelJumpingBadgeFragment();
        // Appending to the empty string turns 5 into "5".
        instance.channelNumber += number;
        return instance;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        Log.i("ChannelJumpingBadgeFragment", "onAttach()");

        try
        {
            // The cast fails at attach time instead of when the countdown fires.
            jumper = (ChannelJumper) activity;
        } catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement ChannelJumper");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.i("ChannelJumpingBadgeFragment", "onCreate()");
        if (savedInstanceState != null)
        {
            String CHANNEL_NUMBER_KEY = "channel_number";
            if (savedInstanceState.containsKey(CHANNEL_NUMBER_KEY))
            {
                // Restores the digits that onSaveInstanceState wrote under the same key, so
                // recreating the fragment keeps a partial number.
                this.channelNumber = savedInstanceState.getString(CHANNEL_NUMBER_KEY);
            }
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("channel_number", channelNumber);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.i("ChannelJumpingBadgeFragment", "onCreateView()");

        View view = inflater.inflate(AppResources.AppLayoutRes.fragment_channel_jumping_badge, container, false);

        // The layout's root view is cast directly, so the inflated layout must itself be a
        // TextView.
        badgeView = (TextView) view;
        badgeView.setText(formatChannelNumber());


        return view;
    }


    /**
     * Left-pads with zeros to three characters: "7" gives padding 2 and returns "007", and "42"
     * returns "042"; at three or more digits the padding is zero or negative and the loop adds
     * nothing.
     */
    private String formatChannelNumber()
    {
        final int MAX = 3;
        int length = channelNumber.length();
        StringBuffer buffer = new StringBuffer();
        int padding = MAX - length;
        for (int i = 0; i < padding; i++)
        {
            buffer.append("0");
        }
        buffer.append(channelNumber);
        return buffer.toString();
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // Starts the two-second countdown; if no digit arrives before it fires, the channel shown
        // is the one jumped to.
        handler.postDelayed(jumpRunnable, 2000);
    }


    @Override
    public void onPause()
    {
        super.onPause();
        // Cancels a pending jump so it cannot fire while paused; onResume posts it again.
        handler.removeCallbacksAndMessages(null); // remove all callbacks
    }


    public void appendDigit(int digit)
    {
        // Digits beyond the third are ignored and do not restart the countdown, so typing 1, 2, 3,
        // 4 still jumps to 123.
        if (channelNumber.length() < 3)
        {
            channelNumber += digit;
            Log.i("ChannelJumpingBadgeFragment", "update() - " + channelNumber);
            badgeView.setText(formatChannelNumber());
            badgeView.requestLayout();

            // Clears the old countdown before posting again, so only one jump is pending and the
            // two seconds count from the latest digit.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(jumpRunnable, 2000);
        }
    }


    private class ChannelJumpRunnable implements Runnable {

        @Override
        public void run()
        {
            // Parses the raw digits, not the padded text; typing 0 then 7 stores "07", which
            // becomes 7.
            int channel = Integer.parseInt(channelNumber);
            jumper.jumpToChannel(channel);
        }
    }
}
