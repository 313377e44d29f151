/*
 * Checks which play buttons the programme info dialog shows for one programme, depending on where
 * its start and end fall against the current clock and a one-hour rewind window. Each test builds
 * a single-programme feed with times offset from now and parses it with FeedParser. It then shows
 * the dialog in a Robolectric activity and drains the main looper so the fragment has a view.
 * Finally it reads the visibility of four buttons into a string of "+" and "-".
 */
package com.eldelin.fuugo.coremobile.ui.epg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.coremobile.R;
import com.eldelin.fuugo.data.epg.FeedParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Programme info of the clickable EPG: which play actions a programme offers by its time. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaItemInfoDialogTest {

    /**
     * Times are minutes relative to now, so (-20, 40) started twenty minutes ago and ends in
     * forty.
     */
    private static ContentItem program(long startMinutes, long endMinutes) throws Exception {
        long now = System.currentTimeMillis();
        // Times are written in UTC with a trailing Z, so the instants do not depend on the test
        // machine's time zone.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String xml = "<livestream><program><title>Match</title><start>" + utc.format(new Date(now + startMinutes * 60000))
                + "</start><end>" + utc.format(new Date(now + endMinutes * 60000)) + "</end></program></livestream>";
        return new FeedParser().parseLiveStream(xml).firstElement();
    }

    /** Visibility of play live, play from start, replay and OK. */
    private static String buttonsOf(ContentItem program) {
        FragmentActivity player = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The rewind window is 3600000 ms, one hour, so a programme that ended 120 minutes ago
        // lies outside it.
        MediaItemInfoDialog dialog = new MediaItemInfoDialog.Builder(program).setClickableEpgEnabled(true).setRewindMillis(3600000).build();
        dialog.show(player.getSupportFragmentManager(), "com.eldelin.fuugo.core.tag.media.item.info");
        // show only schedules the fragment; without draining the looper, getView would have
        // nothing to return.
        shadowOf(Looper.getMainLooper()).idle();
        String shown = "";
        // The id order fixes each button's position in the result: live, from start, replay, OK.
        for (int id : new int[] {R.id.playButton, R.id.playFromBeginningButton, R.id.playVodButton, R.id.okButton}) {
            shown += dialog.getView().findViewById(id).getVisibility() == View.VISIBLE ? "+" : "-";
        }
        return shown;
    }

    @Test
    public void programmeOnAirOffersLiveAndFromTheStart() throws Exception {
        // The programme is on air, so it offers live and from the start, with neither replay nor
        // OK.
        assertEquals("++--", buttonsOf(program(-20, 40)));
    }

    @Test
    public void programmeEndedBeforeTheRewindWindowOffersNoPlayback() throws Exception {
        // It ended two hours ago, past the one-hour window, so only OK is left.
        assertEquals("---+", buttonsOf(program(-180, -120)));
    }
}
