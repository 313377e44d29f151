/*
 * Lays five items out with TableRowFactory in three columns and checks the row split, the padding
 * of the last row, cell margins, image width and click dispatch. Five items in three columns give
 * rows of three and two, yet the last row still holds three cells. The click callback stores the
 * item it receives in a one-element array that the test reads back.
 */
package com.eldelin.fuugo.coremobile.ui.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.widget.TableRow;

import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.ContentItem.ImageType;
import com.eldelin.fuugo.catalog.sections.Section.SectionLayout;
import com.eldelin.fuugo.catalog.sections.Section.TileStyle;
import com.eldelin.fuugo.core.ui.metrics.Metric;
import com.eldelin.fuugo.jce.JceMediaItemFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Vector;

/** A table section lays its items out in rows of a fixed column count. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TableRowFactoryTest {

    @Test
    public void itemsFillRowsAndTheLastRowIsPadded() {
        Application app = RuntimeEnvironment.getApplication();
        Vector<ContentItem> items = new Vector<>();
        for (int i = 0; i < 5; i++) items.add(JceMediaItemFactory.createInvalidItem(""));
        // A one-element array, so the lambda can store the clicked item.
        final ContentItem[] picked = new ContentItem[1];
        Metric metric = new Metric(TileStyle.SMALL_16_TO_9_L1, SectionLayout.LAYOUT_1, 3, 120, 68, ImageType.THUMBNAIL);

        Vector<TableRowFactory.TableRowHolder> rows = TableRowFactory.createRows(app, items, 3,
                item -> picked[0] = item, "", metric);

        assertEquals(2, rows.size());
        assertEquals(3, rows.get(0).items.size());
        assertEquals(2, rows.get(1).items.size());
        TableRow last = rows.get(1).row;
        assertEquals(3, last.getChildCount());
        int spacing = app.getResources().getDimensionPixelSize(com.eldelin.fuugo.coremobile.R.dimen.spacer_media_item_horizontal);
        TableRow.LayoutParams first = (TableRow.LayoutParams) rows.get(0).row.getChildAt(0).getLayoutParams();
        // The first cell has the full spacing on its left, half on its right and the full spacing
        // below; cells in the last row get no bottom margin.
        assertEquals(spacing, first.leftMargin);
        assertEquals(spacing / 2, first.rightMargin);
        assertEquals(spacing, first.bottomMargin);
        assertEquals(0, ((TableRow.LayoutParams) last.getChildAt(0).getLayoutParams()).bottomMargin);
        // The image width is taken from the metric's 120.
        assertEquals(120, rows.get(0).items.get(0).imageView.getLayoutParams().width);

        // Cell 1 of the second row holds the fifth item, index 4, since that row holds items 3 and
        // 4.
        last.getChildAt(1).performClick();
        assertSame(items.get(4), picked[0]);
    }
}
