/*
 * Checks tile sizes from MetricFactory.defaultFactory on a 360dp-wide xhdpi screen. For
 * SMALL_16_TO_9_L1 the column count comes from resources, and margins, spacers, section padding,
 * focus borders and the tiles must fill the screen width with less than one pixel per column left
 * over. Its height is the tile width times 9/16, rounded up. For ENORMOUS_PROMO_L8 the two widths
 * must fill the frame to within one pixel.
 */
package com.eldelin.fuugo.core.ui.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;

import com.eldelin.fuugo.catalog.media.ContentItem.ImageType;
import com.eldelin.fuugo.catalog.sections.Section.SectionLayout;
import com.eldelin.fuugo.catalog.sections.Section.TileStyle;
import com.eldelin.fuugo.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Tile sizes of a section style: the page width split into columns, the height from the style's ratio. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp-xhdpi")
public class MetricFactoryTest {

    @Test
    public void columnsShareThePageWidthAndHeightKeepsTheRatio() {
        Application app = RuntimeEnvironment.getApplication();
        // ScreenMetrics is created and given the default factory before getMetric3 is called
        // through the same instance.
        ScreenMetrics.create(app);
        ScreenMetrics.getInstance().setMetricFactory(MetricFactory.defaultFactory());
        Metric m = ScreenMetrics.getInstance().getMetric3(app, TileStyle.SMALL_16_TO_9_L1);

        Resources r = app.getResources();
        int cols = r.getInteger(R.integer.nro_of_columns_small);
        assertEquals(cols, m.columns);
        assertEquals(SectionLayout.LAYOUT_1, m.layout);
        assertEquals(ImageType.THUMBNAIL, m.sectionType);
        // m.pageCount is the tile width, summed over cols tiles. The leftover must be below one
        // pixel per column: with 2 columns, 1 px left over passes and 2 px fails.
        int used = 2 * r.getDimensionPixelSize(R.dimen.page_margin_horizontal)
                + (cols - 1) * r.getDimensionPixelSize(R.dimen.spacer_media_item_horizontal)
                + 2 * r.getDimensionPixelSize(R.dimen.padding_section_horizontal)
                + 2 * cols * r.getDimensionPixelSize(R.dimen.media_item_focus_border_width)
                + cols * m.pageCount;
        int screen = r.getDisplayMetrics().widthPixels;
        assertTrue(used <= screen && screen - used < cols);
        // For example, a 317 px tile gives ceil(317 × 9 / 16) = ceil(178.3125) = 179.
        assertEquals((int) Math.ceil(m.pageCount * 9 / 16.0), m.sectionCount);
    }

    @Test
    public void promoSplitsTheFrameBetweenImageAndText() {
        Application app = RuntimeEnvironment.getApplication();
        FrameMetric m = (FrameMetric) MetricFactory.defaultFactory().createMetrics(app, TileStyle.ENORMOUS_PROMO_L8, null);
        assertEquals(SectionLayout.LAYOUT_8, m.layout);
        // The two widths may fall short of frameWidth by at most one pixel, and sectionCount
        // equals frameHeight.
        assertTrue(m.pageCount + m.visibleWidth <= m.frameWidth && m.frameWidth - m.pageCount - m.visibleWidth <= 1);
        assertEquals(m.sectionCount, m.frameHeight);
    }
}
