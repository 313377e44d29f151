/*
 * Holds the frame size and the visible text width for one tile layout, on top of the common Metric
 * values. The display flags stay at Metric's defaults, which are all true.
 */
package com.eldelin.fuugo.core.ui.metrics;

import com.eldelin.fuugo.catalog.media.ContentItem.ImageType;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.catalog.sections.Section.SectionLayout;

public final class FrameMetric extends Metric {
	
	public final int visibleWidth;
	public final int frameWidth;
	public final int frameHeight;

	public FrameMetric(Section.TileStyle layoutType, SectionLayout viewType, int columns, int pageCount, int sectionCount, ImageType sectionType,
			int textboxWidth, int frameWidth, int frameHeight ) {
		super(layoutType, viewType, columns, pageCount, sectionCount, sectionType);
		// The constructor argument is named textboxWidth but is exposed as visibleWidth.
		this.visibleWidth = textboxWidth;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
	}

	@Override
	public String toString () {
		return "FrameMetric@" + layoutType + ", columns=" + columns + ", frame size=" + frameWidth + "x" + frameHeight + ", textbox width=" + visibleWidth;
	}
}
