package com.eldelin.fuugo.catalog.sections;

import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.player.PlayerType;

import java.util.Vector;

/**
 * Section is a row of content that can consist of any type of content.
 * Section provides additional information on how to handle its children within
 * the client before showing them, by default with a "table" view.
 */
public class Section extends com.eldelin.fuugo.e.a.homescreen.Section {

  /**
   * Defaults to "table" until setViewType is called.
   */
  private String viewType = "table";
  /**
   * INVALID marks a style that has not been set; the fallback style starts the same way.
   */
  private TileStyle tileStyle = TileStyle.INVALID;
  private TileStyle fallbackTileStyle = TileStyle.INVALID;

  /**
   * A child size of a section.
   */
  private int pageSize = 0;
  /**
   * Section children.
   */
  private Vector<ContentItem> children = null;
  private int scrollX = 0;
  private int scrollY = 0;
  private ItemSpec extras = null;
  private String imageUrl = "";
  private String summary = "";
  private int totalCount = 0;
  // Section flags.
  private int flags;

  /**
   * Sections are not playable unless setPlayability is called.
   */
  private PlayerType playability = PlayerType.NOT_PLAYABLE;

  public Section(int id, String url) {
    super(id, url);
  }

  public Section(ContentItem.ContentType type,
      int id,
      String url,
      Vector<ContentItem> childrens) {
    super(type, id, url, childrens);
  }

  /**
   * Sets the type of view showing child items.
   */
  public void setViewType(String viewType) {
    this.viewType = viewType;
  }

  public String getViewType() {
    return viewType;
  }

  /**
   * Sets the tile style the items of this section have.
   */
  public void setTileStyle(TileStyle tileStyle) {
    this.tileStyle = tileStyle;
  }

  public TileStyle getTileStyle() {
    return this.tileStyle;
  }

  /**
   * Maps 0 and 1 to names; any other value gives "INVALID".
   */
  public static final String toTypeName(int type) {
    if (type == 0) {
      return "DEFAULT";
    }
    else if (type == 1) {
      return "VIDEO_SELECTOR";
    }
    else {
      return "INVALID";
    }
  }

  /**
   * Describes horizontal and vertical scroll offsets for the section.
   */
  public void setScrollOffset(int x, int y) {
    scrollX = x;
    scrollY = y;
  }

  public int getScrollX() {
    return scrollX;
  }

  public int getScrollY() {
    return scrollY;
  }

  public void setChildren(Vector<ContentItem> children) {
    this.children = children;
  }

  /**
   * Creates an empty vector on first access, so callers never get null and later adds land in the
   * stored vector.
   */
  public Vector<ContentItem> getChildren2() {
    if (children == null) {
      children = new Vector<ContentItem>();
    }
    return children;
  }

  /**
   * Defines the alternative <code>tileStyle</code> in case when, the value is
   * not defined.
   */
  public void setFallbackTileStyle(TileStyle style) {
    this.fallbackTileStyle = style;
  }

  public TileStyle getFallbackTileStyle() {
    return this.fallbackTileStyle;
  }

  /**
   * Ignores the requested type and returns the same child vector as getChildren2, created on
   * demand.
   */
  @Override
  public Vector<ContentItem> getChildrenFor(ContentItem.ContentType type) {
    if (children == null) {
      children = new Vector<ContentItem>();
    }
    return children;
  }

  public void setImageUrl(String url) {
    imageUrl = url;
  }

  /**
   * Only the BACKGROUND image is supported, and only when a non-empty URL was set.
   */
  @Override
  public boolean hasImage(ContentItem.ImageType type) {
    return type == ContentItem.ImageType.BACKGROUND && !imageUrl.isEmpty();
  }

  @Override
  public String getImageUrl2(ContentItem.ImageType type) {
    // Other image types get an empty string rather than null.
    return type == ContentItem.ImageType.BACKGROUND ? imageUrl : "";
  }

  /**
   * Get available flags
   */
  public int getFlags() {
    return flags;
  }

  /**
   * True when any flag bit is set.
   */
  public boolean hasFlags() {
    return flags != 0;
  }

  public void setExtras(ItemSpec item) {
    extras = item;
  }

  public ItemSpec getExtras() {
    return extras;
  }

  /**
   * How much items in a section page.
   */
  public void setPageSize(int size) {
    pageSize = size;
  }

  public int getPageSize() {
    return pageSize;
  }

  public void setPlayability(PlayerType type) {
    playability = type;
  }

  @Override
  public PlayerType getPlayability() {
    return playability;
  }

  /**
   * Sets the total count of the section items.
   */
  public void setTotalCount(String count) {
    // Null leaves the previous count unchanged; a non-numeric string throws NumberFormatException.
    if (count != null) {
      totalCount = Integer.parseInt(count);
    }
  }

  /**
   * Sets a summary of the section.
   */
  public void setSummary(String summary) {
    // Null leaves the previous summary in place, so getSummary never returns null from this
    // setter.
    if (summary != null) {
      this.summary = summary;
    }
  }

  /**
   * Gets the total count of the elements in section.
   */
  public int getTotalCount() {
    return this.totalCount;
  }

  /**
   * Gets the summary of the section.
   */
  public String getPlaylistUrl() {
    return this.summary;
  }

  /**
   * Describes the layout a section can have
   */
  public enum SectionLayout {
    INVALID,
    LAYOUT_1,
    LAYOUT_2,
    LAYOUT_3,
    LAYOUT_4,
    LAYOUT_5,
    LAYOUT_6,
    LAYOUT_7,
    LAYOUT_8,
    LAYOUT_9,
    LAYOUT_MASKED,
    LAYOUT_10,
    LAYOUT_11,
    LAYOUT_12,
    LAYOUT_BOX,
    LAYOUT_TV,
    LAYOUT_13,
    LAYOUT_15
  }

  public enum TileStyle {
    INVALID,
    MOLECULAR_16_TO_9_L3,
    MOLECULAR_SQUARE_L3,
    LILLIPUTIAN_2_TO_3_L5,
    LILLIPUTIAN_4_TO_3_L3,
    LILLIPUTIAN_SQUARE_L11,
    TINY_4_TO_3_L3,
    TINY_4_TO_3_L5,
    TINY_16_TO_9_L2,
    TINY_16_TO_9_L3,
    VERY_SMALL_4_TO_3_L1,
    VERY_SMALL_SQUARE_L5,
    VERY_SMALL_SQUARE_L1,
    SMALL_4_TO_3_L1,
    SMALL_3_TO_1_L1,
    SMALL_3_TO_1_L5,
    SMALL_3_TO_1_L4,
    SMALL_2_TO_3_L1,
    SMALL_2_TO_3_L2,
    SMALL_2_TO_3_L7,
    SMALL_16_TO_9_L1,
    SMALL_16_TO_9_L3,
    SMALL_16_TO_9_L6,
    SMALL_16_TO_9_L12,
    SMALL_SQUARE_L1,
    MEDIUM_16_TO_9_L1,
    MEDIUM_16_TO_9_L5,
    MEDIUM_16_TO_9_L6,
    MEDIUM_4_TO_3_L1,
    MEDIUM_4_TO_3_L6,
    LARGE_GOOGLE_PLAY_APP_PROMO_L5,
    LARGE_ADVERTISEMENT_L10,
    LARGE_16_TO_9_L1,
    LARGE_16_TO_9_L6,
    LARGE_16_TO_9_L7,
    LARGE_4_TO_3_L7,
    LARGE_16_TO_9_MASKED,
    ENORMOUS_PROMO_L5,
    ENORMOUS_PROMO_L8,
    ENORMOUS_PROMO_L9,
    ENORMOUS_PROMO_BOX,
    LIVEPAGE_VIDEO_SELECTOR,
    SMALL_PAGER_SQUARE_L1,
    MEDIUM_PAGER_16_TO_9_L1,
    MEDIUM_PAGER_16_TO_9_L7,
    MEDIUM_PAGER_2_TO_3_L7,
    ENORMOUS_PAGER_BOX,
    TV,
    LARGE_PROMO_PRODUCT_L15,
    ENORMOUS_PROMO_PRODUCT
  }
}
