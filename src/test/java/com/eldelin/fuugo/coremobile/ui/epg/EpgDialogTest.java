/*
 * Builds two live channels from JSON: Sport has an EPG block and one programme running now, and
 * Radio has none. It shows the vertical `EpgDialog` in a bare `FragmentActivity` and reads the
 * page from the dialog's first child fragment. The test checks the column headers, waits for the
 * background-loaded programme grid, and then taps the Sport header, expecting the listener to
 * record that channel as the live-stream choice.
 */
package com.eldelin.fuugo.coremobile.ui.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.eldelin.fuugo.catalog.media.ContentContainer;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.coremobile.R;
import com.eldelin.fuugo.data.epg.FeedParser;
import com.eldelin.fuugo.jce.JceMediaItemFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/** The vertical programme guide of the live pages: channels with an EPG as columns of their programmes. */
@RunWith(RobolectricTestRunner.class)
public class EpgDialogTest {

    @Test
    public void showsTheChannelsWithAnEpgAndTunesToTheChosenOne() throws Exception {
        long now = System.currentTimeMillis();
        // Formats with a literal `Z` in UTC, so the times in the generated XML match the instants
        // computed from `now`.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The programme runs from one hour before `now` to one hour after, so it is current
        // whatever the clock reads.
        ContentItem sport = JceMediaItemFactory.parseLiveStream(new JSONObject().put("title", "Sport").put("unique_id", "v-sport")
                .put("epg", new JSONObject().put("past", "0").put("future", "7").put("url", "http://localhost/epg").put("id", "sport")));
        ((ContentContainer) sport).getChildren().addAll(new FeedParser().parseLiveStream("<livestream><program><title>Final</title><start>"
                + utc.format(new Date(now - 3600000)) + "</start><end>" + utc.format(new Date(now + 3600000)) + "</end></program></livestream>"));
        Vector<ContentItem> channels = new Vector<ContentItem>();
        channels.add(sport);
        // Radio has no `epg` object, so the dialog must leave it out of the columns.
        channels.add(JceMediaItemFactory.parseLiveStream(new JSONObject().put("title", "Radio").put("unique_id", "v-radio")));

        FragmentActivity live = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EpgDialog dialog = EpgDialog.newInstance(channels, false);
        // The callbacks do nothing; the test reads the close reason and the selection back from
        // this listener after the tap.
        EpgDialog.EpgSelectionListener player = new EpgDialog.EpgSelectionListener() {
            @Override
            public void onSelectionMade() {
            }

            @Override
            public void onDismiss(DialogInterface d) {
            }
        };
        dialog.setListener(player);
        dialog.show(live.getSupportFragmentManager(), "com.eldelin.fuugo.core.tag.epg");
        shadowOf(Looper.getMainLooper()).idle();

        // The dialog keeps its page as a child fragment; the first one is the page showing Sport.
        View page = dialog.getChildFragmentManager().getFragments().get(0).getView();
        ViewGroup headers = (ViewGroup) page.findViewById(R.id.epg_header_root);
        String columns = "";
        // Each header text is appended with a trailing `|`, so empty columns show up as bare bars.
        for (int i = 0; i < headers.getChildCount(); i++) {
            columns += ((TextView) headers.getChildAt(i).findViewById(R.id.epg_column_header_text)).getText() + "|";
        }
        // Three columns a page; the channel without an EPG is left out.
        assertEquals("Sport|||", columns);
        GridView grid = (GridView) page.findViewById(R.id.epg_grid);
        // The programmes are collected on an AsyncTask's thread.
        for (int i = 0; i < 250 && grid.getAdapter().getCount() == 0; i++) {
            // The sleep gives the AsyncTask's thread time to finish, and the idle runs its result
            // on the main thread, filling the adapter. The loop gives up after 250 rounds, about 5
            // s.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Final", ((ContentItem) grid.getAdapter().getItem(0)).getProperty(ContentItem.MetadataKey.TITLE));

        // The first header is Sport's column, so tapping it selects that channel.
        headers.getChildAt(0).performClick();
        assertEquals(EpgDialog.CloseReason.LIVESTREAM_SELECTED, player.getCloseReason());
        assertSame(sport, player.getSelectedProgram());
    }
}
