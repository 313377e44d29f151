package com.eldelin.fuugo.coremobile.ui.epg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.eldelin.fuugo.catalog.media.ContentContainer;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.coremobile.R;
import com.eldelin.fuugo.coremobile.ui.curtainpages.MediaSource;
import com.eldelin.fuugo.data.epg.FeedParser;
import com.eldelin.fuugo.jce.JceMediaItemFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/** The player's horizontal programme guide: the focused channel's programme, moved by the D-pad. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HorizontalEpgDialogTest {

    /** Stands for the player, which hands the dialog its live channels. */
    public static class Player extends FragmentActivity implements MediaSource, DialogInterface.OnDismissListener {
        /**
         * Assigned after the activity is set up and before the dialog is shown; the dialog reaches
         * it through `getChannelType` and `getMediaItem`.
         */
        Section live;

        @Override
        public String getContentPath() {
            return "";
        }

        @Override
        public ContentItem getMediaItem() {
            // Returns the section's first channel, which is where the guide's focus starts.
            return live.getChildren().firstElement();
        }

        @Override
        public Section getChannelType() {
            return live;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
        }
    }

    /**
     * Milliseconds in a minute, for turning the minute offsets into instants.
     */
    private static final long MIN = 60000;

    /**
     * The minute values are boundaries: n values give n-1 programmes, where programme i runs from
     * `minutes[i]` to `minutes[i+1]` and is titled name plus i+1. With A and -30, 30, 150, A1 runs
     * from 30 min ago to 30 min ahead, and A2 from +30 to +150.
     */
    private static ContentItem channel(String name, long now, long... minutes) throws Exception {
        ContentItem channel = JceMediaItemFactory.parseLiveStream(new JSONObject().put("title", name).put("unique_id", "h-" + name)
                .put("epg", new JSONObject().put("past", "0").put("future", "7").put("url", "http://localhost/epg").put("id", name)));
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder xml = new StringBuilder("<livestream>");
        // With fewer than two values the loop does not run, and the channel gets an empty
        // `livestream`.
        for (int i = 0; i + 1 < minutes.length; i++) {
            xml.append("<program><title>").append(name).append(i + 1).append("</title><start>").append(utc.format(new Date(now + minutes[i] * MIN)))
                    .append("</start><end>").append(utc.format(new Date(now + minutes[i + 1] * MIN))).append("</end></program>");
        }
        ((ContentContainer) channel).getChildren().addAll(new FeedParser().parseLiveStream(xml.append("</livestream>").toString()));
        return channel;
    }

    private static void press(HorizontalEpgDialog dialog, int key) {
        // Sends both the press and the release to the dialog's window, then allows 500 ms of
        // looper time for posted focus and text updates.
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void showsTheFocusedChannelsProgrammeAndFollowsTheDpad() throws Exception {
        long now = System.currentTimeMillis();
        Vector<ContentItem> channels = new Vector<ContentItem>();
        // A1 covers `now`; A2 starts in 30 minutes.
        channels.add(channel("A", now, -30, 30, 150));
        // B1 covers `now` (from -10 to +20); B2 follows, running from +20 to +200.
        channels.add(channel("B", now, -10, 20, 200));
        Player player = Robolectric.buildActivity(Player.class).setup().get();
        player.live = new Section(ContentItem.ContentType.LIVESTREAM, 1, "", channels);

        HorizontalEpgDialog dialog = HorizontalEpgDialog.newInstance();
        dialog.show(player.getSupportFragmentManager(), "com.eldelin.fuugo.core.tag.epg.horizontal");
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = (TextView) dialog.getView().findViewById(R.id.program_title);
        // Focus starts on channel A, which shows its current programme, A1.
        assertEquals("A1", title.getText().toString());

        press(dialog, KeyEvent.KEYCODE_DPAD_DOWN);
        // Down moves to the next channel, B, which shows its own current programme, B1.
        assertEquals("B1", title.getText().toString());

        press(dialog, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Right steps to B's following programme, B2.
        assertEquals("B2", title.getText().toString());
    }
}
