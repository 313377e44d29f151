/*
 * Turns catalog content items into playable media items. createVideos walks the input, expands
 * each visible container into its direct children, and for every item either reuses a cached media
 * item with the same numeric id or builds a new one, choosing ProtectedVideo for locked items and
 * Video otherwise. Each Video carries a single AUTO quality whose URL is the item's description
 * and whose label names which stream-URL property that description matches. The selected quality
 * is not stored but recomputed on each call against a static default quality shared by every
 * instance.
 */
package com.eldelin.fuugo.player;

import android.util.Log;

import com.eldelin.fuugo.catalog.media.ContentContainer;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.ContentItem.ContentType;
import com.eldelin.fuugo.catalog.media.ContentItem.ImageType;
import com.eldelin.fuugo.catalog.media.ContentItem.MetadataKey;
import com.eldelin.fuugo.playback.model.MediaInfo2;
import com.eldelin.fuugo.playback.model.MediaItem;
import com.eldelin.fuugo.playback.model.ProtectedItem;
import com.eldelin.fuugo.playback.model.Quality;
import com.eldelin.fuugo.playback.model.QualityUrl;
import com.eldelin.fuugo.playback.model.StreamUrlResolver;

import java.util.Set;
import java.util.Vector;

/**
 * Creates {@link MediaItem} for playback from Content items.
 */
public class VideoFactory {

  /**
   * Shared by all videos; since getSelectedQuality reads it on every call, changing it also
   * changes the choice for videos already built.
   */
  private static Quality defaultQuality = Quality.AUTO;

  public static void setDefaultQuality(Quality defaultQuality) {
    VideoFactory.defaultQuality = defaultQuality;
  }

  public static Quality getDefaultQuality() {
    return defaultQuality;
  }

  /**
   * Keeps input order and skips null entries. A hidden container is not expanded but turned into
   * one video itself; for example [visible container with 2 children, hidden container, null]
   * yields 3 media items.
   */
  public static Vector<MediaItem> createVideos(Vector<ContentItem> items, 
                                               Set<MediaItem> cache, 
                                               StreamUrlResolver resolver) {
    Vector<MediaItem> videos = new Vector<>();
    for (ContentItem item: items) {
      //if item is container, create videos for its children
      if (item instanceof ContentContainer && !item.isHidden()) {
        videos.addAll(createVideosFromContainer2((ContentContainer) item, cache, resolver));
      } else {
        // create item itself if it is not null
        if (item != null) {
          videos.add(getFromCacheOrCreateNew2(item, cache, resolver));
        }
      }
    }
    return videos;
  }
  
  /**
   * Expands only one level: a child that is itself a container goes straight to
   * getFromCacheOrCreateNew2 and becomes a single video. Null children are skipped.
   */
  private static Vector<MediaItem> createVideosFromContainer2(ContentContainer container, 
                                                              Set<MediaItem> cache,
                                                              StreamUrlResolver resolver) {
    Vector<MediaItem> videos = new Vector<>();
    Vector<ContentItem> items = ((ContentContainer) container).getChildren();
    Log.i("VideoFactory", "createVideosFromContainer() - " + container + ", items: " + items.size());
    for (ContentItem item: items) {
      if (item != null) {
        videos.add(getFromCacheOrCreateNew2(item, cache, resolver));
      }
    }
    return videos;
  }
  
  /**
   * Scans the cache linearly and returns the first entry whose id matches, unchanged, so its lock
   * state and URLs win over the new item. Newly created videos are not added to the cache here.
   */
  private static MediaItem getFromCacheOrCreateNew2(ContentItem item, 
                                                    Set<MediaItem> cache, 
                                                    StreamUrlResolver resolver) {
    final int id = item.getNumericId();
    for (MediaItem video: cache) {
      if (video.getId() == id) {
        Log.i("VideoFactory", "getFromCacheOrCreateNew() - found from cache: " + video);
        return video;
      }
    }
    MediaItem video = createVideo(item, resolver);
    return video;
  }
  
  /**
   * A locked item gets ProtectedVideo, which also carries the resolver and subscription id;
   * otherwise a plain Video.
   */
  private static MediaItem createVideo(ContentItem item, StreamUrlResolver resolver) {
    if (item.isLocked()) {
      return new ProtectedVideo(item, resolver);
    } else {
      return new Video(item);
    }
  }
  
  private static Vector<QualityUrl> createQualityList(ContentItem item) {
    // single entry with automatic quality
    Vector<QualityUrl> qualities = new Vector<>();
    // The label comes from getUrlType, and the URL is the description text, not a dedicated URL
    // property.
    qualities.add(new QualityUrl(Quality.AUTO, item.getDescription(), getUrlType(item)));
    return qualities;
  }
  
  /**
   * Compares the description with each stream-URL property in a fixed order, so the first match
   * wins: if it equals both the HLS and HLS Akamai properties, the result is "hls". No match gives
   * an empty label, and a null description throws NullPointerException on equals.
   */
  private static String getUrlType(ContentItem item) {
    String url = item.getDescription();
    if (url.equals(item.getProperty(MetadataKey.URL_HLS))) {
      return "hls";
    } else if (url.equals(item.getProperty(MetadataKey.URL_PHLS_OCTOSHAPE))) {
      return "phls/octoshape";
     } else if (url.equals(item.getProperty(MetadataKey.URL_HLS_OCTOSHAPE))) {
      return "hls/octoshape";
     } else if (url.equals(item.getProperty(MetadataKey.URL_HLS_AKAMAI))) {
      return "hls/akamai";
     } else if (url.equals(item.getProperty(MetadataKey.URL_PLAY_READY))) {
       return "hls/playready";
     }
    return "";
  }
  
  /**
   * @return preferred quality url or pseudo urls if no quality found
   */
  private static QualityUrl getPreferredQuality(MediaItem item) {
    // Prefers an entry matching the current default; with default AUTO and qualities [LOW, HIGH],
    // nothing matches and LOW, the first, is returned. An empty list yields a new AUTO entry with
    // empty URL and label.
    Vector<QualityUrl> qualities = item.getQualities();
    for (QualityUrl qu: qualities) {
      if (qu.quality == defaultQuality) {
        return qu;
      }
    }
    //if no defined quality found, return any quality if exists, otherwise return Auto
    QualityUrl quality;
    if (qualities.size() > 0) {
      quality = qualities.firstElement();
    } else {
      quality = new QualityUrl(Quality.AUTO, "", "");
    }
    return quality;
  }
  
  /**
   * Represents metadata of video item. 
   */
  @Deprecated
  private static class VideoInfo implements MediaInfo2 {

    private final String title;
    private final String description;
    private final String velririxId;
    private final String velririxIdForLiveProduct;
    private final String thumbnail;
    private final String posterLarge;
    private final String posterLargeCopy;
    private final String iconUrl;
    
    private boolean live;
    private boolean product;
    private boolean premium;
    private final boolean ageRestricted;


    /**
     * Copies the metadata once at construction, so later changes to the content item are not
     * reflected. The live, product and premium flags are computed by the caller rather than read
     * here.
     */
    public VideoInfo(ContentItem item, boolean live, boolean product, boolean premium) {
      this.title = item.getProperty(MetadataKey.TITLE);
      this.description = item.getProperty(MetadataKey.DESCRIPTION);
      this.velririxId = item.getProperty(MetadataKey.VELRIRIX_ID);
      this.velririxIdForLiveProduct = item.getProperty(MetadataKey.VELRIRIX_ID_FOR_LIVE_PRODUCT_VOD);
      this.thumbnail = item.getImageUrl2(ImageType.THUMBNAIL);
      this.posterLarge = item.getImageUrl2(ImageType.POSTER_LARGE);
      this.posterLargeCopy = item.getImageUrl2(ImageType.POSTER_LARGE);
      this.iconUrl = item.getImageUrl2(ImageType.ICON);
      this.live = live;
      this.product = product;
      this.premium = premium;
      // Any rating data, either a parental rating or a rating system, marks the item age
      // restricted.
      this.ageRestricted = item.getParentalRating() != null || item.getRatingSystem() != null;
    }
    
    @Override
    public String toString() {
      return "VideoInfo@" + "title=" + title + ", is live= " + live;
    }
    
    @Override
    public String getTitle() {
      return title;
    }
    @Override
    public String getDescription() {
      return description;
    }
    @Override
    public String getVelririxId() {
      return velririxId;
    }
    @Override
    public String getVelririxIdForLiveProduct() {
      return velririxIdForLiveProduct;
    }
    @Override
    public String getThumbnail() {
      return thumbnail;
    }
    @Override
    public String getPosterLargeCopy() {
      return posterLargeCopy;
    }
    @Override
    public boolean isLive() {
      return live;
    }
    @Override
    public boolean isVod() {
      return product;
    }
    @Override
    public boolean isDrmProtected() {
      return premium;
    }
    @Override
    public boolean isAgeRestricted() {
      return ageRestricted;
    }
  }

  /**
   * Represents a video item for playback.
   */
  private static class Video implements MediaItem {
    
    /**
     * The -1 default is replaced in the constructor by the item's numeric id, which the factory's
     * cache lookup compares against.
     */
    protected int id = -1;
    private String externalId = null;
    private String contentProvider;
    private Vector<QualityUrl> qualities = null;
    private int logicalNumber = -1;
    private String state = null;
    private String uniqueId = null;
    protected final MediaInfo2 info;

    public Video(ContentItem item) {
      this.id = item.getNumericId();
      this.qualities = createQualityList(item);
      // live and product come from the content type, and premium from isAvailable; in the info
      // object they are reported through isLive, isVod and isDrmProtected.
      boolean live = (item.getType() == ContentType.LIVESTREAM);
      boolean product = (item.getType() == ContentType.PRODUCT);
      boolean isPremium = item.isAvailable();
      this.info = new VideoInfo(item, live, product, isPremium);
      // When the item has no Akamai VOC id, the YouTube id is used, which may be null.
      if (item.containsChild(MetadataKey.AKAMAI_VOC_ID)) {
        externalId = item.getProperty(MetadataKey.AKAMAI_VOC_ID);
      } else {
        externalId = item.getProperty(MetadataKey.YOUTUBE_ID);
      }
      contentProvider = item.getProperty(MetadataKey.CONTENT_PROVIDER);
      // Integer.parseInt also throws NumberFormatException for null, so a missing property leaves
      // -1 as well; "12" gives 12, "abc" gives -1.
      try {
        logicalNumber = Integer.parseInt(item.getProperty(MetadataKey.LOGICAL_NUMBER));
      } catch (NumberFormatException nfe) {
        // leave logicalNumber = -1;
      }
      this.uniqueId = item.getProperty(MetadataKey.UNIQUE_ID);
    }
    
    @Override
    public String toString() {
      return "Video@" + "title=" + info.getTitle() + ", id=" + id;
    }

    @Override
    public int getId() {
      return id;
    }
    
    @Override
    public String getExternalId() {
      return externalId;
    }
    
    @Override
    public String getUniqueId() {
      return uniqueId;
    }
    
    @Override
    public Vector<QualityUrl> getQualities() {
      return qualities;
    }
    
    @Override
    public QualityUrl getSelectedQuality() {
      // Recomputed on each call, so the result follows the factory's current default quality.
      return getPreferredQuality(this);
    }
    
    @Override
    public MediaInfo2 getInfo() {
      return info;
    }

    @Override
    public void setState(String state) {
      this.state = state;
    }

  }
  
  /**
   * Represent a premium item that requires authorization.
   */
  private static class ProtectedVideo extends Video implements ProtectedItem {

    private StreamUrlResolver resolver;
    private String subscriptionId;

    public ProtectedVideo(ContentItem item, StreamUrlResolver resolver) {
      // The superclass builds every Video field first; this constructor then adds the resolver and
      // subscription id.
      super(item);
      this.resolver = resolver;
      subscriptionId = item.getProperty(MetadataKey.SUBSCRIPTION_ID_TABLE);
    }
    
    @Override
    public String toString() {
      return "ProtectedVideo@" + "title=" + info.getTitle() + ", id=" + id;
    }
    
    @Override
    public String getSubscriptionId() {
      return subscriptionId;
    }

  }
}
