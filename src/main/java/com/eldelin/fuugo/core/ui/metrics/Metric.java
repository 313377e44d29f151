/*
 * Base type for the per-layout measurements that ScreenMetrics caches and looks up by layoutType.
 * It holds the layout identity, the column, page and section counts, and three display flags. The
 * first constructor leaves every flag true. The second sets them directly. Subclasses change the
 * flags through the protected setters.
 */
package com.eldelin.fuugo.core.ui.metrics;

import com.eldelin.fuugo.catalog.media.ContentItem.ImageType;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.catalog.sections.Section.SectionLayout;

public class Metric {
	public final Section.TileStyle layoutType;
	/**
	 * The constructor's viewType argument is stored under the name layout.
	 */
	public final SectionLayout layout;
	public final int columns;
	public final int pageCount;
	public final int sectionCount;
	/**
	 * The flags default to true, so a metric built with the short constructor shows its border and
	 * text and wraps text unless a subclass changes this.
	 */
	private boolean borderVisible = true;
	private boolean textVisible = true;
	private boolean wrapText = true;
	public final ImageType sectionType;
	
	public Metric (Section.TileStyle layoutType, SectionLayout viewType, int columns, int pageCount, int sectionCount, ImageType sectionType) {
		this.layoutType = layoutType;
		this.layout = viewType;
		this.columns = columns;
		this.pageCount = pageCount;
		this.sectionCount = sectionCount;
		this.sectionType = sectionType;
	}
	
	public Metric (Section.TileStyle layoutType, SectionLayout viewType, int columns, int pageCount, int sectionCount, ImageType sectionType, boolean borderVisible, boolean textVisible, boolean wrapText) {
		this.layoutType = layoutType;
		this.layout = viewType;
		this.columns = columns;
		this.pageCount = pageCount;
		this.sectionCount = sectionCount;
		this.sectionType = sectionType;
		this.borderVisible = borderVisible;
		this.textVisible = textVisible;
		this.wrapText = wrapText;
	}

	@Override
	public String toString () {
		return "Metric@" + layoutType;
	}
	
	/**
	 * The setters are protected final, so outside this package and its subclasses the flags can
	 * only be read once the object is built.
	 */
	protected final void setBorderVisible (boolean visible) {
		this.borderVisible = visible;
	}
	
	public final boolean isBorderVisible () {
		return borderVisible;
	}

	protected final void setTextVisible (boolean visible) {
		this.textVisible = visible;
	}
	
	public final boolean isTextVisible () {
		return textVisible;
	}
	
	protected final void setWrapText (boolean wrapText) {
		this.wrapText = wrapText;
	}

	public final boolean isWrapText () {
		return wrapText;
	}
}
