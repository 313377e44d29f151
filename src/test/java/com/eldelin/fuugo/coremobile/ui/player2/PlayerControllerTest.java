/*
 * Builds a PlayerController by hand and checks its seek handling for a VOD and its two toggle
 * buttons. setUp adds a seek bar, four text views and two image buttons with the ids the
 * controller binds, then calls onFinishInflate as an inflation would. A PlaybackMonitor stub
 * reports position 30000 and records its calls in told: setActive records its argument, attach
 * records "seek" and release records "view mode". The stub returns vod when asked, so assigning
 * vod after registering the stub still takes effect.
 */
package com.eldelin.fuugo.coremobile.ui.player2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.coremobile.R;
import com.eldelin.fuugo.jce.JceMediaItemFactory;
import com.eldelin.fuugo.playback.model.MediaItem;
import com.eldelin.fuugo.player.VideoFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerControllerTest {

    private PlayerController controller;
    private MediaItem vod;
    /**
     * Monitor calls in order, as booleans or marker strings.
     */
    private final List<Object> told = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        controller = new PlayerController(activity, null);
        // The seek bar goes in at index 0, so getChildAt(0) finds it to give it its id.
        controller.addView(new SeekBar(activity), 0);
        controller.getChildAt(0).setId(R.id.player_control_seek_bar2);
        int[] texts = {R.id.player_control_duration, R.id.player_control_elapsed_time,
                R.id.player_control_text_separator, R.id.player_control_time_text_panel};
        for (int id : texts) {
            TextView view = new TextView(activity);
            view.setId(id);
            controller.addView(view);
        }
        for (int id : new int[] {R.id.player_control_toggle_play_pause_button, R.id.player_control_toggle_view_mode_button}) {
            ImageButton button = new ImageButton(activity);
            button.setId(id);
            controller.addView(button);
        }
        // Must follow the addView calls, because it looks up the child views by these ids.
        controller.onFinishInflate();
        controller.setPlayerControllerListener(new PlaybackMonitor() {
            public void setActive(boolean paused) { told.add(paused); }
            public boolean isReady() { return true; }
            // Serves as the player position in the first test: 30000 ms.
            public int getState() { return 30000; }
            public MediaItem getCurrentItem() { return vod; }
            public void attach() { told.add("seek"); }
            public void release() { told.add("view mode"); }
        });
        // org.json accepts unquoted keys and single quotes; the description holds the stream URL.
        ContentItem clip = JceMediaItemFactory.parseClip(new JSONObject("{title:'clip',description:'http://media/clip.m3u8'}"));
        // The clip list has one entry, so firstElement is the VOD built from it.
        vod = VideoFactory.createVideos(new Vector<>(Arrays.asList(clip)), new HashSet<MediaItem>(), null).firstElement();
    }

    @Test
    public void aVodWithoutParamsGetsTheNativeDurationAndStartsAtThePlayerPosition() {
        // Before any duration is known, seeking by 10000 leaves the position at 0.
        controller.seekBy(10000);
        assertEquals(0, controller.getSeekPosition(vod));

        // 600000 ms, a ten-minute duration taken from the player.
        controller.setNativeDuration(600000);
        controller.updateSeekBar(vod);

        assertEquals(View.VISIBLE, controller.findViewById(R.id.player_control_seek_bar2).getVisibility());
        assertEquals(600000, controller.getDuration());
        // The position now comes from the monitor, 30000; a further 10000 seek gives 40000.
        assertEquals(30000, controller.getSeekPosition(vod));
        controller.seekBy(10000);
        assertEquals(40000, controller.getSeekPosition(vod));
    }

    @Test
    public void theButtonsTogglePauseAndTheViewModeOnTheMonitor() {
        // The first click pauses (setActive(true)) and the second resumes (false); the view mode
        // button calls release, and attach is never called, so "seek" is absent.
        controller.findViewById(R.id.player_control_toggle_play_pause_button).performClick();
        controller.findViewById(R.id.player_control_toggle_play_pause_button).performClick();
        controller.findViewById(R.id.player_control_toggle_view_mode_button).performClick();

        assertEquals(Arrays.asList(true, false, "view mode"), told);
    }
}
