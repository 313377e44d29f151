/*
 * Holds the fixed geometry of a box-style tile layout: spacing values, the text box's size and
 * position, and the frame size, on top of the layout values shared through Metric. The constructor
 * hands the common values to Metric, stores the box values, and then sets the display flags.
 * Border visibility and text wrapping follow the caller's arguments, while text visibility is
 * switched off whatever is passed.
 */
package com.eldelin.fuugo.core.ui.metrics;

import com.eldelin.fuugo.catalog.media.ContentItem.ImageType;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.catalog.sections.Section.SectionLayout;

public class BoxMetric extends Metric {
	
	public final int gutter;
	public final int innerPadding;
	public final int outerMargin;
	public final int textboxWidth;
	public final int textboxHeight;
	public final int textboxX;
	public final int textboxY;
	public final int frameWidth;
	public final int frameHeight;
	public final String label;

	public BoxMetric(Section.TileStyle layoutType, SectionLayout viewType, int columns, int gutter, int innerPadding, int outerMargin, int pageCount, int sectionCount, ImageType sectionType,
			int textboxX, int textboxY, int textboxWidth, int textboxHeight, int frameWidth, int frameHeight,
			boolean borderVisible, boolean wrapText, String label) {
		super(layoutType, viewType, columns, pageCount, sectionCount, sectionType);
		this.gutter = gutter;
		this.innerPadding = innerPadding;
		this.outerMargin = outerMargin;
		this.textboxWidth = textboxWidth;
		this.textboxHeight = textboxHeight;
		this.textboxX = textboxX;
		this.textboxY = textboxY;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		setBorderVisible(borderVisible);
		// The constructor takes no argument for text visibility, so every BoxMetric starts with
		// isTextVisible() false. The setter is protected, so only a subclass or a class in this
		// package can turn it back on.
		setTextVisible(false);
		setWrapText(wrapText);
		this.label = label;
	}

	@Override
	public String toString () {
		// Gutter, padding, margin and label are left out of this log string.
		return "BoxMetric@" + layoutType + ", columns=" + columns + ", frame size=" + frameWidth + "x" + frameHeight + ", textbox size=" + textboxWidth + "x" + textboxHeight + ", textbox position=(" + textboxX + "," + textboxY + ")";
	}
}
