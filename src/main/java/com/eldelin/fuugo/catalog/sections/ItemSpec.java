/*
 * Carries one item's layout values as public final fields, all set by the single constructor and
 * never changed afterwards. The constructor stores the image box, info box, visibility flags and
 * background URL as passed, then derives the metric group from the same arguments, so both groups
 * of one instance always agree.
 */
package com.eldelin.fuugo.catalog.sections;

/**
 * Layout rules of an extended promo section item: the section size, the image box and the info box
 * (in percent of the item), whether title and description show, and the info background image.
 * The metric fields give the same rules in the form the tile metrics read them: the section size
 * as aspect ratio, and title and description both placed in the info box.
 */
public class ItemSpec {

  public final int imageX;
  public final int imageY;
  public final int imageWidth;
  public final int imageHeight;
  public final int infoX;
  public final int infoY;
  public final int infoWidth;
  public final int infoHeight;
  public final boolean titleVisible;
  public final boolean descriptionVisible;
  public final String backgroundImageUrl;

  /**
   * The constructor's width and height are kept only here, as the two sides of the aspect ratio;
   * no separate size field exists.
   */
  public final int aspectRatioWidth;
  public final int aspectRatioHeight;
  public final double titleLeftPercent;
  public final double titleBottomPercent;
  public final double titleWidthPercent;
  public final double titleHeightPercent;
  public final double descriptionLeftPercent;
  public final double descriptionBottomPercent;
  public final double descriptionWidthPercent;
  public final double descriptionHeightPercent;
  /**
   * The two style flags copy the visibility flags, and boxStyle holds the background image URL
   * string itself.
   */
  public final boolean titleStyle;
  public final boolean descriptionStyle;
  public final String boxStyle;

  public ItemSpec(int width, int height, int imageX, int imageY, int imageWidth, int imageHeight,
      int infoX, int infoY, int infoWidth, int infoHeight, boolean titleVisible,
      boolean descriptionVisible, String backgroundImageUrl) {
    this.imageX = imageX;
    this.imageY = imageY;
    this.imageWidth = imageWidth;
    this.imageHeight = imageHeight;
    this.infoX = infoX;
    this.infoY = infoY;
    this.infoWidth = infoWidth;
    this.infoHeight = infoHeight;
    this.titleVisible = titleVisible;
    this.descriptionVisible = descriptionVisible;
    this.backgroundImageUrl = backgroundImageUrl;
    aspectRatioWidth = width;
    aspectRatioHeight = height;
    // Chained assignment: infoX is widened to double, stored in the description field, and that
    // same value goes to the title field; infoY feeds the bottom values. With infoX 10, infoY 5,
    // infoWidth 80 and infoHeight 20, both boxes get left 10.0, bottom 5.0, width 80.0 and height
    // 20.0.
    titleLeftPercent = descriptionLeftPercent = infoX;
    titleBottomPercent = descriptionBottomPercent = infoY;
    titleWidthPercent = descriptionWidthPercent = infoWidth;
    titleHeightPercent = descriptionHeightPercent = infoHeight;
    titleStyle = titleVisible;
    descriptionStyle = descriptionVisible;
    boxStyle = backgroundImageUrl;
  }
}
