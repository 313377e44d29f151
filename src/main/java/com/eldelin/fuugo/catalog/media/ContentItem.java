/*
 * Common serializable contract for catalog entries. Each item has a numeric id, a ContentType,
 * string and int properties looked up by MetadataKey, images looked up by ImageType, and child
 * lists requested by ContentType. It also has hidden, locked, available and focusable flags, a
 * PlayerType for playback, and parental rating data through ParentalRatingSystem and
 * ParentalRating. Section is one implementation in this code; its overrides show how an item can
 * narrow these lookups.
 */
package com.eldelin.fuugo.catalog.media;

import com.eldelin.fuugo.player.PlayerType;

import java.io.Serializable;
import java.util.Vector;

public interface ContentItem extends Serializable {
  public int getNumericId();

  /**
   * Works with getImageUrl2. Section, for example, returns true only for BACKGROUND with a
   * non-empty URL and gives an empty string for every other type.
   */
  public boolean hasImage(ImageType type);

  /**
   * Section ignores the type argument and returns its whole child vector, creating it if needed.
   */
  public Vector<ContentItem> getChildrenFor(ContentType type);

  /**
   * The argument is a MetadataKey, not a child item.
   */
  public boolean containsChild(MetadataKey child);

  public int getIntProperty(MetadataKey key, int defaultValue);

  public boolean isFocusable();

  public String getImageUrl2(ImageType type);

  public String getProperty(MetadataKey key);

  /**
   * Whether item must be hidden from UI.
   */
  public boolean isHidden();

  public String getDescription();

  @Deprecated
  public String getSubtitle();

  // Returns type of ContentItem.
  public ContentType getType();

  public boolean isLocked();

  public PlayerType getPlayability();

  /**
   * Returns the parental rating system of the item.
   */
  public ParentalRatingSystem getRatingSystem();

  public ParentalRating getParentalRating();

  /**
   * @return
   * true if active item
   */
  public boolean isAvailable();

  /**
   * Keys accepted by getProperty, getIntProperty and containsChild.
   */
  public enum MetadataKey {
    TEXTUAL_ID,
    UNIQUE_ID,
    PLAYLIST_ID,
    TITLE,
    DESCRIPTION,
    VELRIRIX_ID,
    VELRIRIX_ID_FOR_LIVE_PRODUCT_VOD,
    FIRST_RELEASED,
    LINK,
    CONTENT_PROVIDER,
    STREAM_TYPE,
    EXTERNAL_ID,
    YOUTUBE_ID,
    AKAMAI_VOC_ID,
    @Deprecated
    URL,
    URL_HLS,
    URL_PHLS_OCTOSHAPE,
    URL_HLS_OCTOSHAPE,
    URL_HLS_AKAMAI,
    URL_PLAY_READY,
    PLATFORM,
    PLATFORM_ANDROID,
    ADVERTISEMENT_TYPE,
    ADVERTISEMENT_ID,
    @Deprecated
    OCTOSHAPE_PAYWALL_URL,
    SUBSCRIPTION_ID_TABLE,
    ADOBE_PASS_RESOURCE_ID,
    KEYWORDS,
    SEASON_NUMBER,
    EPISODE_NUMBER,
    LOGICAL_NUMBER,
    AGE_LIMIT_REASONS,
    EPG_DAYS,
    EPG_PAST_DAYS,
    EPG_FUTURE_DAYS,
    DURATION,
    NDVR_BUFFER_SIZE,
    VIDEO_AD_ID,
    PROGRESS,
    PRICE,
    LOCATION,
    HAS_EXTRA_ACTIONS,
    IS_DOWNLOADED,
    IS_HIDDEN,
    IS_LIKED,
    IS_DISLIKED,
    IS_PINNED,
    IS_DOWNLOADING;
  }

  /**
   * Defines the type of items.
   */
  public enum ContentType {
    INVALID,
    PLAYLIST,
    CLIP,
    LIVESTREAM,
    PROGRAM,
    MOVIE,
    SEARCH,
    SHOW,
    APPLICATION,
    ADVERTISEMENT,
    RELATED_RSS,
    RELATED_WEB,
    RELATED_STATS,
    FEED,
    PRODUCT,
    MIXED,
    INFO

  }

  /**
   * Defines the types of images for items.
   */
  public enum ImageType {
    /**
     * invalid / not defined image
     */
    INVALID,
    THUMBNAIL,
    PREVIEW,
    PREVIEW_WIDE,
    PREVIEW_LARGE,
    POSTER,
    POSTER_LARGE,
    ICON,
    CATEGORY,
    BACKGROUND,
    /**
     * Panoramic image
     */
    PANORAMA
  }
}
