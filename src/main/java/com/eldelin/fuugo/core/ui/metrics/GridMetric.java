/*
 * Describes a grid-style tile layout as its Metric columns plus a row count. toString reports the
 * size as columns x rows, for example 4x2, and the display flags keep Metric's true defaults.
 */
package com.eldelin.fuugo.core.ui.metrics;

import com.eldelin.fuugo.catalog.media.ContentItem.ImageType;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.catalog.sections.Section.SectionLayout;

public final class GridMetric extends Metric {
	
	public final int rowCount;
	
	public GridMetric(Section.TileStyle layoutType, SectionLayout viewType, int columns, int rowCount, int pageCount, int sectionCount, ImageType sectionType) {
		super(layoutType, viewType, columns, pageCount, sectionCount, sectionType);
		this.rowCount = rowCount;
	}

	@Override
	public String toString () {
		return "GridMetric@" + layoutType + ", size=" + columns + "x" + rowCount;
	}
}
