/*
 * Turns JSON catalog data into ContentItem objects and keeps the static registries that parsing
 * reads. Each public parse method builds one of the private item classes and fills it through
 * shared helpers: common fields, images, metadata and stream URLs, related links, player type and
 * parental rating. parseItemPage and its helpers handle a second format whose fields sit under
 * "@attributes" objects. Rating systems, authentication pairs and video ads are registered through
 * the add methods and consulted during parsing, so they must be added before the items that refer
 * to them. When caching is on, several parse methods return the item already stored under the same
 * unique ID instead of building a new one.
 */
package com.eldelin.fuugo.jce;

import android.util.Log;
import android.util.Pair;

import com.eldelin.fuugo.catalog.media.ContentContainer;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.ContentItem.ContentType;
import com.eldelin.fuugo.catalog.media.ContentItem.ImageType;
import com.eldelin.fuugo.catalog.media.ContentItem.MetadataKey;
import com.eldelin.fuugo.catalog.media.EpgChannel;
import com.eldelin.fuugo.catalog.media.IdGenerator;
import com.eldelin.fuugo.catalog.media.ParentalRating;
import com.eldelin.fuugo.catalog.media.ParentalRatingSystem;
import com.eldelin.fuugo.catalog.media.Program;
import com.eldelin.fuugo.catalog.media.Rankable;
import com.eldelin.fuugo.catalog.media.ScheduleUtils;
import com.eldelin.fuugo.catalog.media.TypedContainer;
import com.eldelin.fuugo.catalog.media.VodContent;
import com.eldelin.fuugo.player.PlayerType;
import com.eldelin.fuugo.filter.GeoFilter;
import com.eldelin.fuugo.filter.SubscriptionFilter;
import com.eldelin.fuugo.utils.WallClock;

import java.net.URI;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.eldelin.fuugo.catalog.media.ContentItem.MetadataKey.*;
import static com.eldelin.fuugo.filter.JSONExtractor.getArray2;
import static com.eldelin.fuugo.filter.JSONExtractor.getInt;
import static com.eldelin.fuugo.filter.JSONExtractor.getObject;
import static com.eldelin.fuugo.filter.JSONExtractor.getObjectAt;
import static com.eldelin.fuugo.filter.JSONExtractor.getString;
import static com.eldelin.fuugo.filter.convert.DataTypeConverter.toContentType;
import static com.eldelin.fuugo.filter.convert.DataTypeConverter.toImageType;
import static com.eldelin.fuugo.filter.convert.DataTypeConverter.toInt2;
import static com.eldelin.fuugo.utils.TextHelper.formatTime;
import static com.eldelin.fuugo.utils.TextHelper.parseUtcTime;

/**
 * Extending IdGenerator supplies the nextId() used by the static builders. Every item built here
 * takes a fresh numeric ID from it, and that ID is what getChild searches for and what
 * uniqueIdsById maps.
 */
public class JceMediaItemFactory extends IdGenerator
{
  private static final String TAG = "JceMediaItemFactory";

  /**
   * Provider markers. addContents and addProviderProperties store one of them as CONTENT_PROVIDER,
   * addProviderProperties also looks for them as substrings of KEYWORDS, and isYoutube and
   * isOctoshape compare against them for exact equality.
   */
  private static final String PROVIDER_OCTOSHAPE = "provider:octoshape";
  private static final String PROVIDER_YOUTUBE = "provider:youtube";

  /**
   * Null until addAuthentication2 first runs. While it is null, addMetadata skips the
   * "authentication" lookup, so items parsed before registration get no OCTOSHAPE_PAYWALL_URL.
   */
  private static Vector<Pair<String,String>> authenticationPairs = null;
  /**
   * Null until addParentalRatingSystem first runs. The first system added acts as the default for
   * live containers and for programs without a rating, and addParentalRating does nothing while
   * this is null.
   */
  private static Vector<ParentalRatingSystem> parentalRatingSystems = null;
  /**
   * Filled by addVideoAds, which appends across calls. findVideoAd searches it by rank and returns
   * null while it is still null.
   */
  private static Vector<Rankable> videoAds = null;
  /**
   * Fallback returned by determinePlayerType when CONTENT_PROVIDER matches neither provider
   * marker; nothing in this class reassigns it.
   */
  private static PlayerType defaultPlayerType = PlayerType.MEDIA_PLAYER;
  /**
   * Gates the itemCache reads and writes in the parse methods and mergeItem, and every put into
   * uniqueIdsById. getCachedItem reads the table whatever this flag holds.
   */
  private static boolean cacheEnabled = false;

  /**
   * Stream URL keys in lookup priority. getDescription on items, and the recording branch on
   * products, return the URL of the first key here that has a non-empty value.
   */
  private static Vector<MetadataKey> streamUrlKeys = new Vector<>();

  /**
   * Insertion order is the priority, so moving a key changes which URL getDescription returns for
   * items that carry several. For example, an item with both URL_HLS and URL_PLAY_READY yields the
   * URL_HLS value.
   */
  static
  {
    streamUrlKeys.add(URL_PHLS_OCTOSHAPE);
    streamUrlKeys.add(URL_HLS_OCTOSHAPE);
    streamUrlKeys.add(URL_HLS);
    streamUrlKeys.add(URL_HLS_AKAMAI);
    streamUrlKeys.add(URL_PLAY_READY);
  }

  /**
   * Affects only items parsed after the call. Switching it off leaves itemCache and uniqueIdsById
   * filled, and getCachedItem still reads them.
   */
  public static void setCacheEnabled(boolean on)
  {
    cacheEnabled = on;
  }

  private static class JceProductItem extends JceMediaItem implements VodContent
  {
    /**
     * Each start/end pair stays null when its feed block is absent, and either bound can be null
     * when parseUtcTime yields null for it. The methods below handle a null bound as noted on
     * each.
     */
    private Date onAirStart;
    private Date onAirEnd;

    private Date accessStart;
    private Date accessEnd;

    private Date purchaseStart;
    private Date purchaseEnd;

    private Date recordingStart;
    private Date recordingEnd;

    /**
     * Kept apart from the item's properties, so recording streams never overwrite the regular
     * stream keys that the inherited getDescription reads.
     */
    private Hashtable<MetadataKey,String> recordingUrls = new Hashtable<>();

    //--------------------------------------------------------------------------------------------

    private JceProductItem()
    {
    }

    @Override
    public boolean isAvailable()
    {
      // Available requires an open recording window and a stored VELRIRIX_ID_FOR_LIVE_PRODUCT_VOD
      // key. getProperty returns "", not null, when the key is absent.
      return (isNew() && !getProperty(VELRIRIX_ID_FOR_LIVE_PRODUCT_VOD).isEmpty());
    }

    @Override
    public String toString()
    {
      String result = "JceProductItem@";
      result += "title=" + getProperty(TITLE);

      return result;
    }

    /**
     * True while the server time lies inside the on-air window, as judged by
     * WallClock.positionInRange.
     */
    @Override
    public boolean isDownloaded()
    {
      return (isNowBetween(onAirStart,onAirEnd));
    }

    /**
     * True while the server time lies inside the access window.
     */
    @Override
    public boolean isLiked()
    {
      return (isNowBetween(accessStart,accessEnd));
    }

    /**
     * True once the access window ended before the current server time. False when no access end
     * is known.
     */
    @Override
    public boolean isPinned()
    {
      return (accessEnd != null && accessEnd.before(WallClock.getServerTime()));
    }

    /**
     * True while the purchase window has not opened yet. False when no purchase start is known.
     */
    @Override
    public boolean isDisliked()
    {
      return (purchaseStart != null && purchaseStart.after(WallClock.getServerTime()));
    }

    /**
     * Without a purchase start the product counts as playable. With one, it is playable only while
     * the server time lies inside the purchase window.
     */
    @Override
    public boolean isPlayable()
    {
      return (purchaseStart == null || purchaseStart == null ? true : isNowBetween(purchaseStart,purchaseEnd));
    }

    /**
     * Returns the on-air start, which is null when the feed carried no "onair" block.
     */
    @Override
    public Date getExpiryDate()
    {
      return onAirStart;
    }

    /**
     * Both recording bounds are required. A missing one gives false before WallClock is consulted,
     * so isAvailable and getDescription treat a half-open recording window as closed.
     */
    @Override
    public boolean isNew()
    {
      if (recordingStart == null || recordingEnd == null) return false;

      return (isNowBetween(recordingStart,recordingEnd));
    }

    /**
     * While the recording window is open, only recordingUrls are searched, in streamUrlKeys order,
     * and an empty string comes back if none is set. The regular stream properties are not used as
     * a fallback. Outside the window the inherited lookup over properties applies.
     */
    @Override
    public String getDescription()
    {
      if (isNew())
      {
        for (MetadataKey metadataKey : streamUrlKeys)
        {
          String url = recordingUrls.get(metadataKey);

          if (url != null && !url.isEmpty())
          {
            Log.i(TAG,"getVideoUrl() - recording: " + metadataKey + ", " + url);
            return url;
          }
        }

        Log.w(TAG,"getVideoUrl() - WARNING - doesn't have recording  url: " + this);
        return "";
      }

      return super.getDescription();
    }

    //--------------------------------------------------------------------------------------------

    private static boolean isNowBetween(Date start, Date end)
    {
      // Shared by the window checks. True only when WallClock reports the current time as NOW
      // relative to the range; any null bound is passed on unchanged.
      return (WallClock.positionInRange(start,end) == WallClock.TimePosition.NOW);
    }

    //--------------------------------------------------------------------------------------------

    void setOnAirWindow(Date start, Date end)
    {
      onAirStart = start;
      onAirEnd = end;
    }

    void setAccessWindow(Date start, Date end)
    {
      accessStart = start;
      accessEnd = end;
    }

    void setPurchaseWindow(Date start, Date end)
    {
      purchaseStart = start;
      purchaseEnd = end;
    }

    void setRecordingWindow(Date start, Date end)
    {
      recordingStart = start;
      recordingEnd = end;
    }

    void setRecordingUrl(MetadataKey metadataKey, String url)
    {
      // A later recording entry of the same stream type replaces the earlier URL in the table.
      recordingUrls.put(metadataKey,url);
    }
  };

  //--------------------------------------------------------------------------------------------

  private static class JceProgramItem extends JceMediaItem implements Program
  {
    /**
     * Set by parseProgram, which returns null instead of a program when either time is missing, so
     * the programs it hands out carry both. duration holds whole minutes computed from the two
     * times.
     */
    private Date start;
    private Date end;
    private int duration;

    //--------------------------------------------------------------------------------------------

    private JceProgramItem()
    {
    }

    @Override
    public String toString()
    {
      String result = "JceProgramItem@";
      result += mediaType;

      result += ", title=" + getProperty(TITLE);
      result += ", start=" + start;
      result += ", end=" + end;

      return result;
    }

    @Override
    public Date getStartTime()
    {
      return start;
    }

    @Override
    public Date getEndTime()
    {
      return end;
    }

    @Override
    public int getDurationMinutes()
    {
      return duration;
    }

    /**
     * Programs never report themselves as blocked; any rating check has to go through
     * getParentalRating.
     */
    @Override
    public boolean isBlocked()
    {
      return false;
    }

    /**
     * When the feed gave no usable rating, a linear rating is built on each call and is not
     * stored. It uses the first registered system's name, age 18 and the hour window 0 to 24. This
     * path needs at least one system added through addParentalRatingSystem.
     */
    @Override
    public ParentalRating getParentalRating()
    {
      ParentalRating result = super.getParentalRating();

      if (result == null)
      {
        result = ParentalRating.createLinear(parentalRatingSystems.firstElement().getName(),18,0,24);
        Log.w(TAG,"getParentalRating() - WARNING - missing ParentalRating information: " + this + ", using: " + result);
      }

      return result;
    }

    //--------------------------------------------------------------------------------------------

    void setStart(Date date)
    {
      start = date;
    }

    void setEnd(Date date)
    {
      end = date;
    }

    void setDuration(int value)
    {
      duration = value;
    }
  };

  //--------------------------------------------------------------------------------------------

  private static class JceLiveContainer extends JceMediaContainer implements EpgChannel
  {
    /**
     * epgStart and epgEnd are set from outside through setStartDate and setEndDate. epgEnabled and
     * epgId come from the "epg" object in parseLiveStream and stay false and null without it.
     */
    private Date epgStart = null;
    private Date epgEnd = null;
    private boolean epgEnabled = false;
    private String epgId = null;

    //--------------------------------------------------------------------------------------------

    private JceLiveContainer()
    {
    }

    @Override
    public String toString()
    {
      String result = "JceLiveContainer@";
      result += mediaType;

      result += ", title=" + getProperty(TITLE);

      return result;
    }

    @Override
    public void setStartDate(Date date)
    {
      epgStart = date;
    }

    @Override
    public Date getStartDate()
    {
      return epgStart;
    }

    @Override
    public void setEndDate(Date date)
    {
      epgEnd = date;
    }

    @Override
    public Date getEndDate()
    {
      return epgEnd;
    }

    /**
     * A program is selected when it starts exactly at start or strictly between start and end. For
     * a 10:00–12:00 slot and programs starting at 09:30, 10:00, 11:00 and 12:00, only the 10:00
     * and 11:00 ones are returned, so a program that began earlier and is still running is left
     * out. Non-program children are skipped, and each program needs a non-null start time.
     */
    @Override
    public Vector<Program> getProgramsBetween(Date start, Date end)
    {
      Vector<Program> result = new Vector<>();

      Log.i(TAG,"getPrograms() - " + this);
      Log.i(TAG,"... time slot start: " + start);
      Log.i(TAG,"... time slot end: " + end);

      for (ContentItem child : children2)
      {
        if (child instanceof Program)
        {
          Program program = (Program)child;
          Date itemStart = program.getStartTime();

          if (itemStart.equals(start) || (itemStart.before(end) && itemStart.after(start)))
          {
            result.add(program);
          }
        }
      }

      if (!result.isEmpty())
      {
        Log.i(TAG,"... selected " + result.size() + " items");
        Log.i(TAG,"... first: " + result.firstElement());
        Log.i(TAG,"... last: " + result.lastElement());
      }
      else Log.i(TAG,"... nothing selected");

      return result;
    }

    /**
     * Reports whether the feed carried an "epg" object, not whether programs have been added.
     */
    @Override
    public boolean isLoaded()
    {
      return epgEnabled;
    }

    /**
     * Returns the "id" from the EPG object, or null for a channel parsed without one.
     */
    @Override
    public String getChannelName()
    {
      return epgId;
    }

    /**
     * Asks for loading only while lazy loading is on, EPG_DAYS is positive and no programs are
     * present. EPG_DAYS exists only for channels with an "epg" object; without it getIntProperty
     * falls back to 0 and this is false.
     */
    @Override
    public boolean isFocusable()
    {
      return (lazyLoad && getIntProperty(EPG_DAYS,0) > 0 && children2.size() == 0);
    }

    /**
     * Both schedule lookups run over the container's children, so they see only the programs added
     * so far.
     */
    @Override
    public Program getCurrentProgram()
    {
      return ScheduleUtils.findCurrent(children2);
    }

    @Override
    public Program getNextProgram()
    {
      return ScheduleUtils.findNext(children2);
    }

    /**
     * Falls back to the first registered rating system, and to null when none has been added yet.
     */
    @Override
    public ParentalRatingSystem getRatingSystem()
    {
      ParentalRatingSystem result = super.getRatingSystem();

      if (result == null)
      {
        result = getDefaultParentalRatingSystem();
      }

      return result;
    }

    void setEpgId(String name)
    {
      epgId = name;
    }

    void setEpgEnabled(boolean enabled)
    {
      epgEnabled = enabled;
    }
  };

  //--------------------------------------------------------------------------------------------
  // with flattenChildren set, images, subtitle and playability come from the first child

  private static class JceMediaContainer extends JceMediaItem implements ContentContainer
  {
    /**
     * Children of the container, filled by addChild and setChildren. This vector is separate from
     * the inherited children vector, which holds only related links from addChild3 and is what
     * getChildrenFor filters.
     */
    protected Vector<ContentItem> children2 = new Vector<>();
    private boolean navigable = true;
    /**
     * Set through setExpanded; protected so JceLiveContainer.isFocusable can read it.
     */
    protected boolean lazyLoad = false;
    /**
     * Returned by getTitle. For playlists and search containers it holds the parsed "url";
     * parseLiveStream stores the EPG URL here.
     */
    private String playlistUrl = null;
    /**
     * Set from the feed in parsePlaylist (no "title" and no "images") and in mergeItem (no listed
     * image and an empty title).
     */
    private boolean flattenChildren = false;

    //--------------------------------------------------------------------------------------------

    private JceMediaContainer()
    {
    }

    @Override
    public String toString()
    {
      String result = "JceMediaContainer@";
      result += mediaType;

      result += ", title=" + getProperty(TITLE);

      if (containsChild(MetadataKey.UNIQUE_ID))
      {
        result += ", uid=" + getProperty(MetadataKey.UNIQUE_ID);
      }

      return result;
    }

    /**
     * An empty container falls back to its own images even when flattening is on.
     */
    @Override
    public String getImageUrl2(ImageType type)
    {
      if (flattenChildren && !children2.isEmpty())
      {
        return children2.firstElement().getImageUrl2(type);
      }

      return super.getImageUrl2(type);
    }

    @Override
    @Deprecated
    public String getSubtitle()
    {
      if (flattenChildren && !children2.isEmpty())
      {
        ContentItem child = children2.firstElement();

        return "";
      }

      return super.getSubtitle();
    }

    /**
     * A flattened container plays as its first child. Without children, or without flattening, its
     * own player type applies.
     */
    @Override
    public PlayerType getPlayability()
    {
      if (flattenChildren && !children2.isEmpty())
      {
        return children2.firstElement().getPlayability();
      }
      else
      {
        return super.getPlayability();
      }
    }

    /**
     * Returns the live vector itself, so changes a caller makes show up in the container and in
     * the schedule lookups that read it.
     */
    @Override
    public Vector<ContentItem> getChildren()
    {
      return children2;
    }

    /**
     * Replaces the contents in place instead of swapping the vector, so references obtained from
     * getChildren stay valid and see the new list. Passing the vector returned by getChildren
     * empties it, because clear runs before addAll.
     */
    public void setChildren(Vector<ContentItem> children)
    {
      children2.clear();
      children2.addAll(children);
    }

    @Override
    public void addChild(ContentItem child)
    {
      children2.add(child);
    }

    /**
     * Dropping all children makes isFocusable true again when lazy loading is on.
     */
    @Override
    public void reload()
    {
      children2.clear();
    }

    @Override
    public boolean isNavigable()
    {
      return navigable;
    }

    /**
     * Returns the playlist URL, not the TITLE property; null when no URL was set.
     */
    @Override
    public String getTitle()
    {
      return playlistUrl;
    }

    @Override
    public void setExpanded(boolean expanded)
    {
      lazyLoad = expanded;
    }

    /**
     * True only for lazy containers that have no children yet. A container filled once stays
     * unfocusable until reload clears it.
     */
    @Override
    public boolean isFocusable()
    {
      return lazyLoad ? children2.isEmpty() : false;
    }

    /**
     * Depth-first search by numeric ID: each child is compared before its own subtree is searched,
     * and the first match wins. With children A (id 5, containing B with id 9) and C (id 9),
     * asking for 9 returns B. Returns null when no descendant matches.
     */
    @Override
    public ContentItem getChild(int containerId)
    {
      for (ContentItem child : children2)
      {
        if (child.getNumericId() == containerId)
        {
          return child;
        }

        if (child instanceof ContentContainer)
        {
          ContentContainer container = (ContentContainer)child;
          ContentItem result = container.getChild(containerId);

          if (result != null)
          {
            return result;
          }
        }
      }

      return null;
    }

    void setNavigable(boolean b)
    {
      navigable = b;
    }

    void setPlaylistUrl(String url)
    {
      playlistUrl = url;
    }

    void setFlattenChildren(boolean b)
    {
      flattenChildren = b;
    }
  };

  //--------------------------------------------------------------------------------------------

  private static class JceMediaItem implements ContentItem
  {
    /**
     * Numeric ID from nextId, assigned by addCommonFields or directly by the builders that skip
     * it.
     */
    protected int id;
    /**
     * One URL per image type; a second putImage for the same type replaces the first.
     */
    private Hashtable<ImageType,String> images = new Hashtable<>();
    private boolean playable = false;
    /**
     * Stays INVALID until a builder calls setMediaType.
     */
    protected ContentType mediaType = ContentType.INVALID;

    /**
     * All metadata is kept as strings. getProperty turns a missing key into an empty string, so
     * callers can test with isEmpty.
     */
    private Hashtable<MetadataKey,String> properties = new Hashtable<>();
    /**
     * Stays NOT_PLAYABLE unless setPlayerType runs, which parseLink, parseApplication,
     * parseAdvertisement and createInvalidItem do not call.
     */
    private PlayerType playerType = PlayerType.NOT_PLAYABLE;
    /**
     * Set when the feed names a subscription or authentication; reported by isLocked.
     */
    private boolean protectedContent = false;

    private ParentalRatingSystem parentalRatingSystem = null;
    private ParentalRating parentalRating = null;
    /**
     * Related links added by addRelated through addChild3. The vector is created on the first add,
     * so items without links keep null here.
     */
    private Vector<ContentItem> children = null;

    //--------------------------------------------------------------------------------------------

    @Override
    public boolean isAvailable()
    {
      return false;
    }

    @Override
    public String toString()
    {
      String result = "JceMediaItem@";
      result += mediaType;

      result += ", title=" + getProperty(TITLE);

      if (containsChild(MetadataKey.UNIQUE_ID))
      {
        result += ", uid=" + getProperty(MetadataKey.UNIQUE_ID);
      }

      return result;
    }

    @Override
    public String getSubtitle()
    {
      return "";
    }

    @Override
    public int getNumericId()
    {
      return id;
    }

    @Override
    public boolean hasImage(ImageType type)
    {
      return images.containsKey(type);
    }

    /**
     * Falls back in turn from the exact type, to some other stored image, to an empty string. The
     * fallback takes the first key of the Hashtable enumeration, which follows hash order rather
     * than insertion order, so the feed does not decide which image stands in.
     */
    @Override
    public String getImageUrl2(ImageType type)
    {
      if (images.containsKey(type))
      {
        return images.get(type);
      }

      if (!images.isEmpty())
      {
        Log.i(TAG,"getImageUrl() - " + getProperty(MetadataKey.TITLE) + " doesn't have Image: " + type);

        Enumeration<ImageType> e = images.keys();
        ImageType firstProperty = e.hasMoreElements() ? e.nextElement() : null;

        return (firstProperty != null ? images.get(firstProperty) : "");
      }
      else
      {
        Log.w(TAG,"getImageUrl() - WARNING - " + getProperty(MetadataKey.TITLE) + " doesn't have any Images!");

        return "";
      }
    }

    @Override
    public boolean isFocusable()
    {
      return false;
    }

    @Override
    public boolean isHidden()
    {
      return playable;
    }

    /**
     * Returns the first non-empty property among streamUrlKeys, in that order. For an item with
     * URL_HLS and URL_PLAY_READY set, the URL_HLS value comes back. With none set, the result is
     * an empty string and a warning is logged.
     */
    @Override
    public String getDescription()
    {
      for (MetadataKey metadataKey : streamUrlKeys)
      {
        String url = getProperty(metadataKey);

        if (url != null && !url.isEmpty())
        {
          Log.i(TAG,"getVideoUrl() - " + metadataKey + ", " + url);
          return url;
        }
      }

      Log.w(TAG,"getVideoUrl() - WARNING - doesn't have video url: " + this);
      return "";
    }

    /**
     * Despite the name, tests whether a metadata key has been stored, even with an empty value.
     * getProperty alone cannot tell an empty value from a missing one.
     */
    @Override
    public boolean containsChild(MetadataKey metadataKey)
    {
      return properties.containsKey(metadataKey);
    }

    @Override
    public String getProperty(MetadataKey metadataKey)
    {
      return (properties.containsKey(metadataKey) ? properties.get(metadataKey) : "");
    }

    /**
     * Parses the stored string with Integer.parseInt. A missing key reads as "", which fails to
     * parse, so absent and non-numeric values alike give defaultValue with a warning. For example,
     * "5" gives 5, while "" or "5 min" give the default.
     */
    @Override
    public int getIntProperty(MetadataKey metadataKey, int defaultValue)
    {
      try
      {
        int result = Integer.parseInt(getProperty(metadataKey));
        return result;
      }
      catch (NumberFormatException e)
      {
        Log.w(TAG,"getIntProperty() - " + this + " doesn't have Property: " + metadataKey);
        return defaultValue;
      }
    }

    @Override
    public ContentType getType()
    {
      return mediaType;
    }

    @Override
    public boolean isLocked()
    {
      return protectedContent;
    }

    @Override
    public PlayerType getPlayability()
    {
      return playerType;
    }

    //--------------------------------------------------------------------------------------------

    @Override
    public ParentalRatingSystem getRatingSystem()
    {
      return parentalRatingSystem;
    }

    @Override
    public ParentalRating getParentalRating()
    {
      return parentalRating;
    }

    //--------------------------------------------------------------------------------------------

    @Override
    public Vector<ContentItem> getChildrenFor(ContentType type)
    {
      if (children != null)
      {
        Vector<ContentItem> result = new Vector<>();

        for (ContentItem child : children)
        {
          if (child.getType() == type)
          {
            result.add(child);
          }
        }

        return result;
      }

      return new Vector<>();
    }

    //--------------------------------------------------------------------------------------------

    @Deprecated
    void setLegacyTitle(String text)
    {
    }

    @Deprecated
    void setLegacyDescription(String text)
    {
    }

    @Deprecated
    void setLegacyTag(String text)
    {
    }

    void setId(int id)
    {
      this.id = id;
    }

    void putImage(ImageType type, String url)
    {
      images.put(type,url);
    }

    void setPlayable(boolean playable)
    {
      this.playable = playable;
    }

    void setMediaType(ContentType type)
    {
      this.mediaType = type;
    }

    void putProperty(MetadataKey metadataKey, String value)
    {
      properties.put(metadataKey,value);
    }

    void setPlayerType(PlayerType value)
    {
      playerType = value;
    }

    void setProtectedContent(boolean locked)
    {
      protectedContent = locked;
    }

    /**
     * The vector is created on first use, which is why getChildrenFor checks for null.
     */
    void addChild3(ContentItem child)
    {
      if (children == null) children = new Vector<>();

      children.add(child);
    }

    void setParentalRating(ParentalRating result)
    {
      parentalRating = result;
    }

    void setParentalRatingSystem(ParentalRatingSystem system)
    {
      parentalRatingSystem = system;
    }
  };

  //--------------------------------------------------------------------------------------------

  private static class JceSearchContainer extends JceMediaContainer implements TypedContainer
  {
    /**
     * Type of the results the container lists, from the feed's "contentType"; getType still
     * returns SEARCH for the container itself.
     */
    private final ContentType resultType;

    @Override
    public String toString()
    {
      String result = "JceSearchContainer@";
      result += mediaType;

      result += ", result=" + resultType;

      result += ", title=" + getProperty(TITLE);
      result += ", children= " + children2.size();

      return result;
    }

    public JceSearchContainer(ContentType resultType)
    {
      this.resultType = resultType;
    }

    @Override
    public ContentType getContainerType()
    {
      return resultType;
    }
  };

  //--------------------------------------------------------------------------------------------

  public static void mergeItem(ContentItem restoredItem, ContentItem liveItem)
  {
    // Only playlists are merged; for any other type the restored item is left untouched. The cast
    // expects the restored playlist to be a JceMediaContainer, as parsePlaylist and parseItem
    // build.
    if (restoredItem.getType() == ContentType.PLAYLIST)
    {
      JceMediaContainer playlist = (JceMediaContainer)restoredItem;
      playlist.setLegacyTitle(liveItem.getProperty(TITLE));

      // Only these image types are copied, and only when the live item has them. Restored images
      // of other types, or of types the live item lacks, are kept.
      Vector<ImageType> imageTypes = new Vector<>();

      imageTypes.add(ImageType.THUMBNAIL);
      imageTypes.add(ImageType.PREVIEW);
      imageTypes.add(ImageType.PREVIEW_WIDE);
      imageTypes.add(ImageType.PREVIEW_LARGE);
      imageTypes.add(ImageType.POSTER);
      imageTypes.add(ImageType.POSTER_LARGE);
      imageTypes.add(ImageType.ICON);
      imageTypes.add(ImageType.CATEGORY);
      imageTypes.add(ImageType.BACKGROUND);

      boolean hasImage = false;

      for (ImageType imageType : imageTypes)
      {
        if (liveItem.hasImage(imageType))
        {
          hasImage = true;
          playlist.putImage(imageType,liveItem.getImageUrl2(imageType));
        }
      }

      // Keywords are copied before addProviderProperties because provider detection reads
      // KEYWORDS. The player type is then recomputed from the provider that call set.
      playlist.putProperty(KEYWORDS,liveItem.getProperty(KEYWORDS));
      addProviderProperties(playlist);

      playlist.setPlayerType(determinePlayerType(playlist));

      // Flattening is chosen only when the live item has none of the listed images and an empty
      // title. With any listed image it is turned off, whatever the title.
      boolean titleEmpty = liveItem.getProperty(MetadataKey.TITLE).isEmpty();
      playlist.setFlattenChildren(!hasImage ? titleEmpty : false);

      // The merged playlist is cached under the restored item's UNIQUE_ID, so later parses with
      // that ID return it.
      if (cacheEnabled)
      {
        itemCache.put(playlist.getProperty(UNIQUE_ID),playlist);
      }
    }
  }

  //--------------------------------------------------------------------------------------------

  public static void setProgress(ContentItem value, int timeMs, int durationMs)
  {
    // The cast needs an item built by this factory. Times go in as decimal strings, such as
    // "90000" and "1800000", so getIntProperty can read them back.
    JceMediaItem item = (JceMediaItem)value;

    item.putProperty(PROGRESS,Integer.toString(timeMs));
    item.putProperty(DURATION,Integer.toString(durationMs));
  }

  public static void setPlaylistId(ContentItem value, String playlistId)
  {
    JceMediaItem item = (JceMediaItem)value;

    item.putProperty(PLAYLIST_ID,playlistId);
  }

  //--------------------------------------------------------------------------------------------

  public static class ItemPage
  {
    /**
     * items holds only what survived the filters, so its size can be smaller than foundCount, the
     * total the server reported under "found". maxSize is the server's "max_size".
     */
    public ItemPage(Vector<ContentItem> payload, int total, int maxSize)
    {
      items = payload;
      foundCount = total;
      this.maxSize = maxSize;
    }

    public final Vector<ContentItem> items;
    public final int foundCount;
    public final int maxSize;
  };

  //--------------------------------------------------------------------------------------------

  public static PlayerType determinePlayerType(ContentItem item)
  {
    // A YouTube provider is checked first, then the octoshape marker. CONTENT_PROVIDER holds one
    // value, so at most one can match; anything else, including a missing provider, gets
    // defaultPlayerType.
    if (isYoutube(item))
    {
      return PlayerType.YOUTUBE;
    }

    if (isOctoshape(item))
    {
      return PlayerType.OCTOSHAPE_MEDIA_PLAYER;
    }

    return defaultPlayerType;
  }

  //--------------------------------------------------------------------------------------------

  public static boolean isYoutube(ContentItem item)
  {
    return propertyEquals(item,CONTENT_PROVIDER,PROVIDER_YOUTUBE);
  }

  public static boolean isOctoshape(ContentItem item)
  {
    return propertyEquals(item,CONTENT_PROVIDER,PROVIDER_OCTOSHAPE);
  }

  /**
   * Exact, case-sensitive comparison. A missing property reads as "", which matches neither
   * marker.
   */
  private static boolean propertyEquals(ContentItem item, MetadataKey key, String value)
  {
    String propertyValue = item.getProperty(key);

    return (propertyValue.equals(value));
  }

  //--------------------------------------------------------------------------------------------

  private static Hashtable<String,ContentItem> itemCache = new Hashtable<>();
  /**
   * Maps numeric ID to unique ID for items built while caching is on that carry a unique ID.
   * Nothing in this class removes entries.
   */
  public static Hashtable<Integer,String> uniqueIdsById = new Hashtable<>();

  /**
   * Reads the cache whether or not cacheEnabled is set; returns null when nothing is stored under
   * the ID.
   */
  public static ContentItem getCachedItem(String uniqueId)
  {
    if (itemCache.containsKey(uniqueId))
    {
      ContentItem result = itemCache.get(uniqueId);

      if (result != null)
      {
        return result;
      }
    }

    return null;
  }

  //--------------------------------------------------------------------------------------------

  public static ContentItem parsePlaylist(JSONObject json)
  {
    // With caching on, an item already stored under the same "unique_id" is returned as is,
    // whichever method built it, since all share one table. parsePlaylist never stores its own
    // result; playlists enter the cache through mergeItem.
    if (cacheEnabled)
    {
      if (json.has("unique_id"))
      {
        if (itemCache.containsKey(getString(json,"unique_id")))
        {
          ContentItem item = itemCache.get(getString(json,"unique_id"));

          if (item != null)
          {
            return item;
          }
        }
      }
    }

    JceMediaContainer result = new JceMediaContainer();

    addCommonFields(json,result);

    result.setPlayable(false);
    result.setMediaType(ContentType.PLAYLIST);
    result.setNavigable(true);
    result.setExpanded(true);

    String url = getString(json,"url");
    url = URI.create(url).toString();

    result.setPlaylistUrl(url);
    // Flattening is on only when the entry has neither "title" nor "images". With a title it is
    // off; without a title it is on only when images are absent too.
    result.setFlattenChildren(!json.has("title") ? !json.has("images") : false);

    addImages(json,result);
    addMetadata(json,result);
    addRelated(json,result);
    // setPlayerType reads CONTENT_PROVIDER, which addMetadata writes, so it has to run after
    // addMetadata.
    setPlayerType(json,result);

    return result;
  }

  //--------------------------------------------------------------------------------------------

  public static ContentItem parseSearchItem(JSONObject json)
  {
    // parseSearchItem and parseSearchContainer build the same container, except that this one is
    // not navigable. getContainerType reports the converted "contentType", while getType reports
    // SEARCH.
    String type = getString(json,"contentType");
    ContentType contentType = toContentType(type);

    JceSearchContainer result = new JceSearchContainer(contentType);

    addCommonFields(json,result);

    result.setPlayable(false);
    result.setExpanded(true);
    result.setNavigable(false);
    result.setMediaType(ContentType.SEARCH);

    String url = getString(json,"url");
    url = URI.create(url).toString();

    result.setPlaylistUrl(url);

    addImages(json,result);
    addMetadata(json,result);
    setPlayerType(json,result);

    return result;
  }

  /**
   * Same build as parseSearchItem, but the container keeps its default navigable state.
   */
  public static ContentItem parseSearchContainer(JSONObject json)
  {
    String type = getString(json,"contentType");
    ContentType contentType = toContentType(type);

    JceSearchContainer result = new JceSearchContainer(contentType);

    addCommonFields(json,result);

    result.setPlayable(false);
    result.setExpanded(true);

    result.setMediaType(ContentType.SEARCH);

    String url = getString(json,"url");
    url = URI.create(url).toString();

    result.setPlaylistUrl(url);

    addImages(json,result);
    addMetadata(json,result);
    setPlayerType(json,result);

    return result;
  }

  public static ContentItem parseShow(JSONObject json)
  {
    JceMediaContainer result = new JceMediaContainer();

    addCommonFields(json,result);

    result.setPlayable(false);
    result.setMediaType(ContentType.SHOW);
    result.setNavigable(true);
    result.setExpanded(true);

    addImages(json,result);
    addMetadata(json,result);
    setPlayerType(json,result);

    // Each season is parsed as a playlist. With caching on, a season already in the cache is added
    // as that shared instance.
    JSONArray seasons = getArray2(json,"seasons");

    for (int i = 0; i < seasons.length(); i++)
    {
      result.addChild(parsePlaylist(getObjectAt(seasons,i)));
    }

    return result;
  }

  //--------------------------------------------------------------------------------------------

  public static ContentItem parseLink(JSONObject json)
  {
    // A link item is not playable and gets no player type. Its type comes from "relatedType" and
    // its target from the "url" of the "service" object.
    JceMediaItem result = new JceMediaItem();

    addCommonFields(json,result);

    result.setPlayable(false);

    String typeName = getString(json,"relatedType");
    ContentType relatedType = toContentType(typeName);
    result.setMediaType(relatedType);

    JSONObject serviceObj = getObject(json,"service");
    String linkUrl = getString(serviceObj,"url");

    result.putProperty(LINK,linkUrl);

    return result;
  }

  //--------------------------------------------------------------------------------------------

  public static ContentItem parseProgram(JSONObject json)
  {
    JceProgramItem result = new JceProgramItem();

    addCommonFields(json,result);

    result.setPlayable(false);
    result.setMediaType(ContentType.PROGRAM);

    // With a clip, the program becomes playable and takes its metadata, images and player type
    // from the clip object instead of the program entry. If "clip" is not a JSON object,
    // getJSONObject throws before setPlayable(true), so the program stays not playable.
    if (json.has("clip"))
    {
      try
      {
        JSONObject clip = json.getJSONObject("clip");

        result.setPlayable(true);

        addMetadata(clip,result);

        // A subscription table read from the clip marks the program as protected.
        if (!result.getProperty(SUBSCRIPTION_ID_TABLE).isEmpty())
        {
          result.setProtectedContent(true);
        }

        addImages(clip,result);
        setPlayerType(clip,result);
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }

    Date start = parseUtcTime(getString(json,"start"));
    result.setStart(start);

    Date end = parseUtcTime(getString(json,"end"));
    result.setEnd(end);

    // ScheduleUtils compares both times, so a program missing one is dropped here
    // (FeedParser.readProgram adds it through addIfNotNull).
    if (start == null || end == null)
    {
      return null;
    }

    if (start != null && end != null)
    {
      String legacyDescription = formatTime(start) + "-";
      legacyDescription += formatTime(end);

      result.setLegacyDescription(legacyDescription);
    }

    // The Calendar round trip yields the same epoch milliseconds each Date already holds.
    Calendar time = Calendar.getInstance();

    time.setTime(start);
    long startMs = time.getTimeInMillis();

    time.setTime(end);
    long endMs = time.getTimeInMillis();

    // Duration is the end-to-start difference in whole minutes. For example, a 30-minute slot gives
    // 30.
    int durationMs = (int)(endMs - startMs);
    // Integer division drops partial minutes, so 29 minutes 59 seconds gives 29. The int cast
    // before it holds differences up to about 24.8 days.
    result.setDuration(durationMs / 60000);

    // Programs are looked up against LINEAR ratings. If none is found, getParentalRating later
    // falls back to the default.
    addParentalRating(json,result);

    return result;
  }

  //--------------------------------------------------------------------------------------------

  public static ContentItem parseUnplayablePlaylist(JSONObject json)
  {
    // The cast needs the result to be a container. With caching on, a cached item may be returned
    // and changed here, so every holder of that instance then sees it as not navigable.
    JceMediaContainer result = (JceMediaContainer)parsePlaylist(json);
    result.setNavigable(false);
    return result;
  }

  //--------------------------------------------------------------------------------------------

  public static ContentItem parseLiveStream(JSONObject json)
  {
    if (cacheEnabled)
    {
      if (json.has("unique_id"))
      {
        if (itemCache.containsKey(getString(json,"unique_id")))
        {
          ContentItem item = itemCache.get(getString(json,"unique_id"));

          if (item != null)
          {
            return item;
          }
        }
      }
    }

    JceLiveContainer result = new JceLiveContainer();

    addCommonFields(json,result);

    result.setPlayable(true);

    result.setMediaType(ContentType.LIVESTREAM);
    result.setNavigable(true);

    // Only channels with an "epg" object get EPG properties, an EPG URL and an EPG id.
    if (json.has("epg"))
    {
      result.setEpgEnabled(true);

      JSONObject epgObject = getObject(json,"epg");

      String epgPastDays = getString(epgObject,"past");
      result.putProperty(EPG_PAST_DAYS,epgPastDays);

      String epgFutureDays = getString(epgObject,"future");
      result.putProperty(EPG_FUTURE_DAYS,epgFutureDays);

      // getIntProperty parses the stored string, so these read back the values just put.
      int startInt = result.getIntProperty(EPG_PAST_DAYS,0);
      int endInt = result.getIntProperty(EPG_FUTURE_DAYS,0);

      // EPG_DAYS is the future count minus the past count: past "2" and future "7" give "5".
      // Counts that do not parse read as 0.
      String epgDays = "" + (endInt - startInt);
      result.putProperty(EPG_DAYS,epgDays);

      // The EPG URL is kept as the playlist URL, so getTitle returns it for channels.
      String providerUrl = getString(epgObject,"url");
      result.setPlaylistUrl(providerUrl);

      String epgId = getString(epgObject,"id");
      result.setEpgId(epgId);
    }

    addImages(json,result);
    addMetadata(json,result);
    addRelated(json,result);
    setPlayerType(json,result);
    addParentalRating(json,result);

    // Stored under UNIQUE_ID, so the next parse with the same "unique_id" returns this instance.
    if (cacheEnabled)
    {
      itemCache.put(result.getProperty(UNIQUE_ID),result);
    }

    return result;
  }

  //--------------------------------------------------------------------------------------------

  public static ContentItem parseClip(JSONObject json)
  {
    // Same cache check as parsePlaylist, but unlike it, a newly built clip is stored afterwards.
    if (cacheEnabled)
    {
      if (json.has("unique_id"))
      {
        if (itemCache.containsKey(getString(json,"unique_id")))
        {
          ContentItem item = itemCache.get(getString(json,"unique_id"));

          if (item != null)
          {
            return item;
          }
        }
      }
    }

    JceMediaItem result = new JceMediaItem();

    addCommonFields(json,result);

    result.setPlayable(true);
    result.setMediaType(ContentType.CLIP);

    addImages(json,result);
    addMetadata(json,result);
    addRelated(json,result);

    setPlayerType(json,result);
    addParentalRating(json,result);

    if (cacheEnabled)
    {
      itemCache.put(result.getProperty(UNIQUE_ID),result);
    }

    return result;
  }

  //--------------------------------------------------------------------------------------------

  public static ContentItem parseMovie(JSONObject json)
  {
    // Built the same way as parseClip, apart from the MOVIE type.
    if (cacheEnabled)
    {
      if (json.has("unique_id"))
      {
        if (itemCache.containsKey(getString(json,"unique_id")))
        {
          ContentItem item = itemCache.get(getString(json,"unique_id"));

          if (item != null)
          {
            return item;
          }
        }
      }
    }

    JceMediaItem result = new JceMediaItem();

    addCommonFields(json,result);

    result.setPlayable(true);
    result.setMediaType(ContentType.MOVIE);

    addImages(json,result);
    addMetadata(json,result);
    addRelated(json,result);

    setPlayerType(json,result);
    addParentalRating(json,result);

    if (cacheEnabled)
    {
      itemCache.put(result.getProperty(UNIQUE_ID),result);
    }

    return result;
  }

  //--------------------------------------------------------------------------------------------

  public static ContentItem parseApplication(JSONObject json)
  {
    // Not playable and never given a player type, so it stays NOT_PLAYABLE. Its target comes from
    // the top-level "link".
    JceMediaItem result = new JceMediaItem();

    addCommonFields(json,result);

    result.setPlayable(false);
    result.setMediaType(ContentType.APPLICATION);

    addImages(json,result);
    addMetadata(json,result);

    String url = getString(json,"link");
    result.putProperty(LINK,url);

    return result;
  }

  /**
   * Same build as parseApplication, with the ADVERTISEMENT type.
   */
  public static ContentItem parseAdvertisement(JSONObject json)
  {
    JceMediaItem result = new JceMediaItem();

    addCommonFields(json,result);

    result.setPlayable(false);
    result.setMediaType(ContentType.ADVERTISEMENT);

    addImages(json,result);
    addMetadata(json,result);

    String url = getString(json,"link");
    result.putProperty(LINK,url);

    return result;
  }

  public static ContentItem parseProduct(JSONObject json)
  {
    JceProductItem result = new JceProductItem();

    addCommonFields(json,result);

    result.setPlayable(false);
    result.setMediaType(ContentType.PRODUCT);

    // Each window block is optional. A missing block leaves that window null, which the product's
    // state methods handle as described on each.
    if (json.has("onair"))
    {
      JSONObject object = getObject(json,"onair");

      Date onAirStart = parseUtcTime(getString(object,"start"));
      Date onAirEnd = parseUtcTime(getString(object,"end"));

      result.setOnAirWindow(onAirStart,onAirEnd);
    }

    if (json.has("access"))
    {
      JSONObject object = getObject(json,"access");

      Date accessStart = parseUtcTime(getString(object,"start"));
      Date accessEnd = parseUtcTime(getString(object,"end"));

      result.setAccessWindow(accessStart,accessEnd);
    }

    if (json.has("purchase"))
    {
      JSONObject object = getObject(json,"purchase");

      Date purchaseStart = parseUtcTime(getString(object,"start"));
      Date purchaseEnd = parseUtcTime(getString(object,"end"));

      result.setPurchaseWindow(purchaseStart,purchaseEnd);
    }

    if (json.has("recording"))
    {
      // A "recording" block must carry a "visibility" object holding the window bounds.
      JSONObject recording = getObject(json,"recording");
      JSONObject visibility = getObject(recording,"visibility");

      Date recordingStart = parseUtcTime(getString(visibility,"start"));
      Date recordingEnd = parseUtcTime(getString(visibility,"end"));

      result.setRecordingWindow(recordingStart,recordingEnd);

      if (recording.has("contents"))
      {
        JSONArray contentArray = getArray2(recording,"contents");

        for (int i = 0; i < contentArray.length(); i++)
        {
          JSONObject content = getObjectAt(contentArray,i);
          String type = getString(content,"type");
          String url = getString(content,"url");

          // Stream types not listed here are dropped without a log.
          if (type.equals("phls/octoshape"))
          {
            result.setRecordingUrl(URL_PHLS_OCTOSHAPE,url);
          }
          else if (type.equals("hls/octoshape"))
          {
            result.setRecordingUrl(URL_HLS_OCTOSHAPE,url);
          }
          else if (type.equals("hls"))
          {
            result.setRecordingUrl(URL_HLS,url);
          }
          else if (type.equals("hls/akamai"))
          {
            result.setRecordingUrl(URL_HLS_AKAMAI,url);
          }
          else if (type.equals("hls/playready"))
          {
            result.setRecordingUrl(URL_PLAY_READY,url);
          }
        }
      }

      // isAvailable requires this ID in addition to an open recording window.
      if (recording.has("velririx_id"))
      {
        result.putProperty(VELRIRIX_ID_FOR_LIVE_PRODUCT_VOD,getString(recording,"velririx_id"));
      }
    }

    addImages(json,result);
    addMetadata(json,result);
    setPlayerType(json,result);
    addParentalRating(json,result);

    return result;
  }

  //--------------------------------------------------------------------------------------------

  private static ParentalRatingSystem getDefaultParentalRatingSystem()
  {
    // Returns the first registered system, or null when none exists.
    if (parentalRatingSystems != null)
    {
      if (!parentalRatingSystems.isEmpty())
      {
        return parentalRatingSystems.firstElement();
      }
    }

    return null;
  }

  /**
   * Each entry of "ratings" may yield a linear rating, a VOD rating, both or neither, depending on
   * which of "linear" and "vod" it carries. Both share the entry's "value" and "age".
   */
  public static ParentalRatingSystem parseParentalRatingSystem(JSONObject json)
  {
    String name = getString(json,"name");
    ParentalRatingSystem system = new ParentalRatingSystem(name);

    Log.i(TAG,"buildParentalRatingSystem() - " + system);

    JSONArray ratings = getArray2(json,"ratings");

    for (int i = 0; i < ratings.length(); i++)
    {
      JSONObject ratingData = getObjectAt(ratings,i);

      ParentalRating rating1 = parseLinearRating(ratingData);

      if (rating1 != null)
      {
        system.addRating(rating1);

        Log.i(TAG,"... " + rating1);
      }

      ParentalRating rating2 = parseVodRating(ratingData);

      if (rating2 != null)
      {
        system.addRating(rating2);

        Log.i(TAG,"... " + rating2);

      }
    }

    return system;
  }

  /**
   * The "linear" object supplies the earliest and latest hours through parseHours.
   */
  private static ParentalRating parseLinearRating(JSONObject json)
  {
    if (json.has("linear"))
    {
      String name = getString(json,"value");
      int age = getInt(json,"age");
      int earliest = parseHours(json,"linear","start");
      int latest = parseHours(json,"linear","end");

      ParentalRating rating = ParentalRating.createLinear(name,age,earliest,latest);

      return rating;
    }

    return null;
  }

  private static ParentalRating parseVodRating(JSONObject json)
  {
    if (json.has("vod"))
    {
      String name = getString(json,"value");
      int age = getInt(json,"age");
      int earliest = parseHours(json,"vod","start");
      int latest = parseHours(json,"vod","end");

      ParentalRating rating = ParentalRating.createVod(name,age,earliest,latest);

      return rating;
    }

    return null;
  }

  // reads the hour part of an "hh:mm" value
  private static int parseHours(JSONObject json, String tag, String name)
  {
    int result = 0;

    JSONObject linearValue = getObject(json,tag);
    String timeString = getString(linearValue,name);

    // An empty value leaves 0. "21:30" gives 21 from the first piece, and a value without a colon
    // is converted whole.
    if (!timeString.isEmpty())
    {
      String[] pieces = timeString.split(":");

      for (int i = 0; i < pieces.length; i++)
      {
      }

      result = toInt2(pieces[0]);
    }

    return result;
  }

  /**
   * Systems are appended, so the first one ever added stays the default. If names repeat,
   * findParentalRatingSystem returns the first system with a matching name.
   */
  public static void addParentalRatingSystem(JSONObject json)
  {
    ParentalRatingSystem system = parseParentalRatingSystem(json);

    if (parentalRatingSystems == null)
    {
      parentalRatingSystems = new Vector<>();
    }

    parentalRatingSystems.add(system);
  }

  /**
   * Does nothing without a "parental_rating" object or before any system is registered. An unknown
   * system name leaves both fields unset. A known system with an unknown value sets the system and
   * a null rating.
   */
  private static void addParentalRating(JSONObject json, JceMediaItem result)
  {
    if (json.has("parental_rating"))
    {
      if (parentalRatingSystems != null)
      {
        JSONObject subObject = getObject(json,"parental_rating");

        String systemName = getString(subObject,"system");

        ParentalRatingSystem system = findParentalRatingSystem(systemName);

        if (system != null)
        {
          result.setParentalRatingSystem(system);

          String ratingName = getString(subObject,"value");

          String ratingType = "VOD";

          // Live channels and programs are matched against LINEAR ratings; every other item is
          // matched against VOD ones.
          if (result instanceof JceLiveContainer || result instanceof JceProgramItem)
          {
            ratingType = "LINEAR";
          }

          ParentalRating rating = findParentalRating(system,ratingType,ratingName);
          result.setParentalRating(rating);
        }
      }
    }
  }

  /**
   * Exact, case-sensitive match where the first system with the name wins. A miss logs an error
   * and gives null, including when no system is registered.
   */
  private static ParentalRatingSystem findParentalRatingSystem(String name)
  {
    if (parentalRatingSystems != null)
    {
      for (ParentalRatingSystem system : parentalRatingSystems)
      {
        if (system.getName().equals(name))
        {
          return system;
        }
      }
    }

    Log.e(TAG,"findParentalRatingSystem() - ERROR - unable to find: " + name);

    return null;
  }

  /**
   * A rating matches only when both its type string and its value agree; otherwise the result is
   * null.
   */
  private static ParentalRating findParentalRating(ParentalRatingSystem system, String type, String name)
  {
    for (ParentalRating rating : system.getRatings())
    {
      if (rating.getType().equals(type) && rating.getValue().equals(name))
      {
        return rating;
      }
    }

    Log.e(TAG,"findParentalRating() - ERROR - unable to find: " + name);

    return null;
  }

  //--------------------------------------------------------------------------------------------

  public static void addAuthentication2(Pair<String,String> pair)
  {
    // Each pair maps a "use" name from an item's "authentication" object to a paywall URL.
    // Duplicates are kept, and in addMetadata the last matching pair wins.
    Log.i(TAG,"addAuthentication() - " + pair.first + ", " + pair.second);

    if (authenticationPairs == null)
    {
      authenticationPairs = new Vector<>();
    }

    authenticationPairs.add(pair);
  }

  //--------------------------------------------------------------------------------------------

  public static void addVideoAds(JSONArray array)
  {
    if (videoAds == null)
    {
      videoAds = new Vector<>();
    }

    for (int i = 0; i < array.length(); i++)
    {
      JSONObject adData = getObjectAt(array,i);

      int id = getInt(adData,"id");
      String displayCode = getString(adData,"display");
      String url = getString(adData,"url");

      // Display codes become counts: "always" gives 1, "free" gives 0 and any other code gives -1.
      int displayCount = -1;

      if (displayCode.equals("always"))
      {
        displayCount = 1;
      }
      else if (displayCode.equals("free"))
      {
        displayCount = 0;
      }

      // The ad's rank is its feed "id", which findVideoAd compares against the item's VIDEO_AD_ID.
      Rankable ad = createVideoAd(id,url,displayCount);
      videoAds.add(ad);
    }
  }

  //--------------------------------------------------------------------------------------------

  private static void addCommonFields(JSONObject source, JceMediaItem dest)
  {
    // Each call assigns a fresh ID, so parsing the same entry twice without the cache gives two
    // items with different IDs.
    int id = nextId();
    dest.setId(id);

    dest.putProperty(TITLE,getString(source,"title"));
    dest.setLegacyTitle(getString(source,"title"));

    dest.setLegacyDescription("");
    dest.putProperty(DESCRIPTION,getString(source,"description"));

    dest.setLegacyTag(getString(source,"description"));

    if (source.has("velririx_id"))
    {
      dest.putProperty(VELRIRIX_ID,getString(source,"velririx_id"));
    }

    // A non-empty "subscription" or "authentication" value marks the item as protected;
    // addMetadata later reads the same keys for their details.
    if (source.has("subscription") && !getString(source,"subscription").isEmpty())
    {
      dest.setProtectedContent(true);
    }

    if (source.has("authentication") && !getString(source,"authentication").isEmpty())
    {
      dest.setProtectedContent(true);
    }

    if (source.has("textual_id"))
    {
      dest.putProperty(TEXTUAL_ID,getString(source,"textual_id"));
    }

    // With caching on, the new ID is linked to its unique ID in uniqueIdsById.
    if (source.has("unique_id"))
    {
      String value = getString(source,"unique_id");

      dest.putProperty(UNIQUE_ID,value);

      if (cacheEnabled)
      {
        uniqueIdsById.put(id,value);
      }
    }
  }

  //--------------------------------------------------------------------------------------------

  private static void addImages(JSONObject source, JceMediaItem dest)
  {
    // addImage drops entries of unknown type. A later entry of a type already stored replaces the
    // earlier URL.
    JSONArray imageArray = getArray2(source,"images");

    for (int i = 0; i < imageArray.length(); i++)
    {
      JSONObject imageObject = getObjectAt(imageArray,i);

      addImage(dest,imageObject);
    }
  }

  //--------------------------------------------------------------------------------------------

  private static void addMetadata(JSONObject source, JceMediaItem dest)
  {
    // KEYWORDS is stored even when empty, so addProviderProperties always has a string to search.
    String keywords = getString(source,"keywords");
    dest.putProperty(KEYWORDS,keywords);

    // Overwrites the DESCRIPTION from addCommonFields only when the key is present.
    if (source.has("description"))
    {
      String description = getString(source,"description");
      dest.putProperty(DESCRIPTION,description);
    }

    if (source.has("external_id"))
    {
      String value = getString(source,"external_id");
      dest.putProperty(EXTERNAL_ID,value);
    }

    if (source.has("year"))
    {
      String value = getString(source,"year");
      dest.putProperty(FIRST_RELEASED,value);
    }

    if (source.has("duration"))
    {
      String duration = getString(source,"duration");
      dest.putProperty(DURATION,duration);
    }

    if (source.has("season"))
    {
      String season = getString(source,"season");
      dest.putProperty(SEASON_NUMBER,season);
    }

    if (source.has("episode"))
    {
      String episode = getString(source,"episode");
      dest.putProperty(EPISODE_NUMBER,episode);
    }

    if (source.has("channel_number"))
    {
      String number = getString(source,"channel_number");
      dest.putProperty(LOGICAL_NUMBER,number);
    }

    // Only the first character of the currency is appended, so "9.99" with currency "EUR" becomes
    // "9.99 E". An empty currency leaves the price as is.
    if (source.has("firstPrice"))
    {
      String price = getString(source,"firstPrice");

      if (source.has("currency"))
      {
        String symbol = getString(source,"currency");

        if (symbol.length() > 0)
        {
          price += " " + symbol.substring(0,1);
        }
      }

      dest.putProperty(PRICE,price);
    }

    if (source.has("location"))
    {
      String location = getString(source,"location");
      dest.putProperty(LOCATION,location);
    }

    // Every registered pair whose name equals the "use" value writes the paywall URL, so with
    // duplicates the last one stays.
    if (authenticationPairs != null && source.has("authentication"))
    {
      JSONObject authenticationObject = getObject(source,"authentication");
      String use = getString(authenticationObject,"use");

      for (Pair<String,String> kvPair : authenticationPairs)
      {
        if (kvPair.first.equals(use))
        {
          dest.putProperty(OCTOSHAPE_PAYWALL_URL,kvPair.second);
        }
      }
    }

    if (source.has("subscription"))
    {
      String subscription = getString(source,"subscription");
      dest.putProperty(SUBSCRIPTION_ID_TABLE,subscription);

      // A single entry doubles as ADOBE_PASS_RESOURCE_ID: "a" is stored there, while "a,b" is not.
      String[] entries = subscription.split(",");

      if (entries.length == 1)
      {
        dest.putProperty(ADOBE_PASS_RESOURCE_ID,entries[0]);
      }
    }

    // addContents runs first. addProviderProperties then overrides CONTENT_PROVIDER and URL when
    // KEYWORDS names a provider, so keywords win over stream URLs.
    addContents(source,dest);
    addProviderProperties(dest);

    if (source.has("ndvr_buffer_size"))
    {
      String value = getString(source,"ndvr_buffer_size");
      // Appending three zeros multiplies the value by 1000, so "30" becomes "30000".
      value += "000";
      dest.putProperty(NDVR_BUFFER_SIZE,value);
    }

    if (source.has("videoad_id"))
    {
      String value = getString(source,"videoad_id");
      dest.putProperty(VIDEO_AD_ID,value);
    }
  }

  private static void addContents(JSONObject source, JceMediaItem dest)
  {
    if (source.has("contents"))
    {
      JSONArray contentArray = getArray2(source,"contents");

      boolean isOctoshape = false;

      for (int i = 0; i < contentArray.length(); i++)
      {
        JSONObject content = getObjectAt(contentArray,i);
        String type = getString(content,"type");
        String url = getString(content,"url");

        if (type.equals("phls/octoshape"))
        {
          dest.putProperty(URL_PHLS_OCTOSHAPE,url);
        }
        else if (type.equals("hls/octoshape"))
        {
          dest.putProperty(URL_HLS_OCTOSHAPE,url);
        }
        else if (type.equals("hls"))
        {
          dest.putProperty(URL_HLS,url);
        }
        else if (type.equals("hls/akamai"))
        {
          dest.putProperty(URL_HLS_AKAMAI,url);
        }
        else if (type.equals("hls/playready"))
        {
          dest.putProperty(URL_PLAY_READY,url);
        }

        if (url.startsWith("octoshape://"))
        {
          isOctoshape = true;
        }
      }

      if (isOctoshape)
      {
        dest.putProperty(CONTENT_PROVIDER,PROVIDER_OCTOSHAPE);
        dest.putProperty(MetadataKey.URL,dest.getProperty(URL_HLS));
      }
    }
  }

  /**
   * The octoshape marker is checked first, so keywords naming both providers choose it.
   */
  private static void addProviderProperties(JceMediaItem dest)
  {
    String keywords = dest.getProperty(MetadataKey.KEYWORDS);

    if (keywords.contains(PROVIDER_OCTOSHAPE))
    {
      dest.putProperty(CONTENT_PROVIDER,PROVIDER_OCTOSHAPE);

      dest.putProperty(MetadataKey.URL,dest.getProperty(MetadataKey.URL_HLS));
    }
    else if (keywords.contains(PROVIDER_YOUTUBE))
    {
      dest.putProperty(CONTENT_PROVIDER,PROVIDER_YOUTUBE);

      String url = dest.getProperty(MetadataKey.URL_HLS);
      dest.putProperty(MetadataKey.URL,url);

      String id = "";

      // Video ID, example: pl6YAQJ9L9A, in this Youtube link: http://www.youtube.com/watch?v=pl6YAQJ9L9A

      int start = url.indexOf("v=");

      // start > 0 also rejects a URL that begins with "v=". The ID is everything after "v=", so
      // trailing parameters stay in it: "watch?v=abc&t=10" gives "abc&t=10".
      if (start > 0 && url.length() > start + 2)
      {
        id = url.substring(start + 2);
      }
      else
      {
        // Video ID, example: pl6YAQJ9L9A, in this Youtube link: http://youtu.be/pl6YAQJ9L9A

        start = url.indexOf("be/");

        if (start > 0 && url.length() > start + 3)
        {
          id = url.substring(start + 3);
        }
      }

      // An empty ID is still stored, overwriting any earlier YOUTUBE_ID.
      if (id.isEmpty())
      {
        Log.w(TAG,"addProperties() - WARNING - failed to parse id: " + url);
      }

      dest.putProperty(MetadataKey.YOUTUBE_ID,id);
    }
  }

  //--------------------------------------------------------------------------------------------

  private static void addRelated(JSONObject source, JceMediaItem dest)
  {
    // Only entries whose service platform is "android" become link children; the rest are skipped.
    if (source.has("related"))
    {
      JSONArray entryArray = getArray2(source,"related");

      for (int i = 0; i < entryArray.length(); i++)
      {
        JSONObject entry = getObjectAt(entryArray,i);

        JSONObject serviceObj = getObject(entry,"service");
        String platform = getString(serviceObj,"platform");

        if (platform.equals("android"))
        {
          ContentItem item = parseLink(entry);
          dest.addChild3(item);
        }
      }
    }
  }

  //--------------------------------------------------------------------------------------------

  private static void setPlayerType(JSONObject json, JceMediaItem result)
  {
    // The player type depends only on properties already stored in the item, so this must run
    // after the metadata helpers.
    PlayerType playerType = determinePlayerType(result);
    result.setPlayerType(playerType);
  }

  //--------------------------------------------------------------------------------------------

  public static Rankable findVideoAd(ContentItem item)
  {
    // The item's VIDEO_AD_ID is parsed as an int, or -1 when missing or non-numeric, and the first
    // ad with that rank is returned. The result is null when none matches or no ads were added.
    if (videoAds != null)
    {
      int adIndex = item.getIntProperty(VIDEO_AD_ID,-1);

      for (Rankable ad : videoAds)
      {
        if (ad.getRank() == adIndex)
        {
          return ad;
        }
      }
    }

    return null;
  }

  //--------------------------------------------------------------------------------------------

  private static Rankable createVideoAd(int id, String url, int displayOption)
  {
    // The anonymous Rankable holds these three values for its getters; getCount returns the
    // display count from addVideoAds.
    final int rank = id;
    final String label = url;
    final int count = displayOption;

    return new Rankable()
    {
      @Override
      public int getRank()
      {
        return rank;
      }

      @Override
      public String getLabel()
      {
        return label;
      }

      @Override
      public int getCount()
      {
        return count;
      }

      @Override
      public String toString()
      {
        return "VideoAd@id=" + rank + ", display=" + count;
      }
    };
  }

  //--------------------------------------------------------------------------------------------

  public static ContentItem createInvalidItem(String url)
  {
    // Placeholder item with no metadata, the INVALID type and no playability, and it is never
    // cached. The given URL is kept as its thumbnail.
    JceMediaItem item = new JceMediaItem();

    item.setId(nextId());
    item.putProperty(TITLE,"");
    item.putProperty(DESCRIPTION,"");
    item.setPlayable(false);
    item.setMediaType(ContentType.INVALID);
    item.putImage(ImageType.THUMBNAIL,url);

    return item;
  }

  //--------------------------------------------------------------------------------------------

  public static ItemPage parseItemPage(String message)
  {
    // Counts stay 0 when the message itself fails to parse. A JSONException from reading an entry
    // ends the loop, and the items collected up to that point are still returned.
    int foundCount = 0, maxSize = 0;

    Vector<ContentItem> items = new Vector<>();

    try
    {
      JSONObject json = new JSONObject(message);

      JSONObject infoObj = getObject(json,"info");
      foundCount = getInt(infoObj,"found");
      maxSize = getInt(infoObj,"max_size");

      JSONArray dataArray = getArray2(json,"data");

      // isEvent lives outside the loop and is reassigned only for entries with "@attributes". An
      // entry without them keeps the previous entry's value and is parsed or skipped accordingly.
      boolean isEvent = false;

      for (int i = 0; i < dataArray.length(); i++)
      {
        JSONObject item = dataArray.getJSONObject(i);

        // Entries rejected by the geo or subscription filter are dropped, which is why items can
        // fall short of foundCount.
        if (!GeoFilter.isAllowed(item)) continue;

        if (!SubscriptionFilter.isAllowed(item))
        {
          continue;
        }

        if (item.has("@attributes"))
        {
          JSONObject attributesObject = getObject(item,"@attributes");

          if (attributesObject.has("event"))
          {
            isEvent = true;
            ContentItem eventProduct = parseEventProduct(item);
            items.add(eventProduct);
          }
          else
          {
            isEvent = false;
          }
        }

        if (!isEvent)
        {
          ContentItem _item = parseItem(item);
          items.add(_item);
        }
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }

    return new ItemPage(items,foundCount,maxSize);
  }

  //--------------------------------------------------------------------------------------------

  private static ContentItem parseItem(JSONObject json)
  {
    // a playlist entry is wrapped around its first clip

    JceMediaContainer playlist = null;
    // Tells addThumbnails whether the playlist already has artwork. When it has none, the clip's
    // images are copied onto the playlist too.
    boolean artworkFound = false;

    if (json.has("@attributes"))
    {
      JSONObject attributesObject = getObject(json,"@attributes");
      // The type is read from the entry itself, while the other playlist fields come from its
      // "@attributes".
      String contentType = getString(json,"contentType");

      if (contentType.equals("playlist"))
      {
        playlist = new JceMediaContainer();

        int id = nextId();
        playlist.setId(id);

        String uid = getString(attributesObject,"unique_id");
        playlist.putProperty(UNIQUE_ID,uid);

        if (cacheEnabled)
        {
          uniqueIdsById.put(id,uid);
        }

        String textualId = getString(attributesObject,"textual_id");
        playlist.putProperty(TEXTUAL_ID,textualId);

        String keywords = getString(attributesObject,"keywords");
        playlist.putProperty(KEYWORDS,keywords);

        playlist.setMediaType(ContentType.PLAYLIST);
        playlist.setExpanded(true);
        playlist.setPlayable(false);

        String url = getString(attributesObject,"url");
        playlist.setPlaylistUrl(url);

        String titleString = getString(json,"title");
        playlist.putProperty(TITLE,titleString);

        if (json.has("image"))
        {
          JSONObject imageObj = getObject(json,"image");

          // "{}" means the entry is not a single object, so it is read as an array
          if (imageObj.toString().equals("{}"))
          {
            JSONArray imageArray = getArray2(json,"image");

            for (int i = 0; i < imageArray.length(); i++)
            {
              JSONObject entryJson = getObjectAt(imageArray,i);

              if (entryJson.has("@attributes"))
              {
                JSONObject attributes = getObject(entryJson,"@attributes");
                addImage(playlist,attributes);

                artworkFound = true;
              }
            }
          }
          else if (imageObj instanceof JSONObject)
          {
            JSONObject thumbnailObj = getObject(json,"image");

            if (thumbnailObj.has("@attributes"))
            {
              JSONObject attributes = getObject(thumbnailObj,"@attributes");
              addImage(playlist,attributes);

              artworkFound = true;
            }
          }
        }

        // From here on, json is the first clip. If "clips" has no first object, getJSONObject
        // throws and the error is printed. json then stays the playlist entry, which is parsed as
        // the clip.
        JSONArray clipsArray = getArray2(json,"clips");

        try
        {
          json = clipsArray.getJSONObject(0);
        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }
      }
    }

    // A cached clip gets fresh DURATION, PROGRESS and PLAYLIST_ID from this entry and is returned
    // directly. It comes back without the playlist wrapper, even when one was started above.
    if (cacheEnabled)
    {
      if (json.has("@attributes"))
      {
        JSONObject attributesObject = getObject(json,"@attributes");

        if (itemCache.containsKey(getString(attributesObject,"unique_id")))
        {
          ContentItem item = itemCache.get(getString(attributesObject,"unique_id"));

          if (item != null)
          {
            JceMediaItem _item = (JceMediaItem)item;

            String duration = getString(json,"durationms");
            _item.putProperty(DURATION,duration);

            String progress = getString(json,"timems");
            _item.putProperty(PROGRESS,progress);

            String playlistId = getString(attributesObject,"playlist_id");
            _item.putProperty(PLAYLIST_ID,playlistId);

            return item;
          }
        }
      }
    }

    JceMediaItem item = new JceMediaItem();

    int id = nextId();
    item.setId(id);

    if (json.has("@attributes"))
    {
      JSONObject attributesObject = getObject(json,"@attributes");

      String textualId = getString(attributesObject,"textual_id");
      item.putProperty(TEXTUAL_ID,textualId);

      String uid = getString(attributesObject,"unique_id");
      item.putProperty(UNIQUE_ID,uid);

      if (cacheEnabled)
      {
        uniqueIdsById.put(id,uid);
      }

      String playlistId = getString(attributesObject,"playlist_id");
      item.putProperty(PLAYLIST_ID,playlistId);

      String episode = getString(attributesObject,"episode");
      item.putProperty(EPISODE_NUMBER,episode);

      String keywords = getString(attributesObject,"keywords");
      item.putProperty(KEYWORDS,keywords);

      String subscription = getString(attributesObject,"subscription");
      item.putProperty(SUBSCRIPTION_ID_TABLE,subscription);

      if (!subscription.isEmpty())
      {
        item.setProtectedContent(true);
      }
    }

    String titleString = getString(json,"title");
    item.putProperty(TITLE,titleString);

    String descriptionString = getString(json,"description");
    item.putProperty(DESCRIPTION,descriptionString);

    String velririxIdString = getString(json,"velririx_id");
    item.putProperty(VELRIRIX_ID,velririxIdString);

    String durationString = getString(json,"durationms");
    item.putProperty(DURATION,durationString);

    String progressString = getString(json,"timems");
    item.putProperty(PROGRESS,progressString);

    if (json.has("content"))
    {
      addVideoContent(item,json);
    }

    if (json.has("image"))
    {
      addThumbnails(item,json,playlist,artworkFound);
    }

    if (json.has("parental_rating"))
    {
      addParentalRatingFromAttributes(item,json);
    }

    // "movie" is mapped here directly. Other types go through toContentType, and an INVALID result
    // becomes CLIP.
    String type = getString(json,"contentType");

    if (type.equals("movie"))
    {
      item.setMediaType(ContentType.MOVIE);
    }
    else
    {
      ContentType contentType = toContentType(type);
      if (contentType == ContentType.INVALID) contentType = ContentType.CLIP;

      item.setMediaType(contentType);
    }

    item.setPlayable(true);
    setPlayerType(json,item);

    if (cacheEnabled)
    {
      itemCache.put(item.getProperty(UNIQUE_ID),item);
    }

    // The playlist keeps the clip as its only child and takes the clip's player type.
    if (playlist != null && playlist.containsChild(UNIQUE_ID))
    {
      Vector<ContentItem> clips = new Vector<>();
      clips.add(item);

      playlist.setChildren(clips);
      playlist.setPlayerType(item.getPlayability());

      return playlist;
    }

    return item;
  }

  //--------------------------------------------------------------------------------------------

  private static void addVideoContent(JceMediaItem dest, JSONObject json)
  {
    // A single "content" object is read directly. When getObject yields an empty object, the value
    // is read as an array of such objects instead. Each entry needs "@attributes" with "type" and
    // "url".
    JSONObject contentObject = getObject(json,"content");

    if (contentObject.toString().equals("{}"))
    {
      JSONArray contentArray = getArray2(json,"content");

      for (int i = 0; i < contentArray.length(); i++)
      {
        JSONObject content = getObjectAt(contentArray,i);

        if (content.has("@attributes"))
        {
          JSONObject attributes = getObject(content,"@attributes");

          String type = getString(attributes,"type");
          String url = getString(attributes,"url");

          addVideoUrl2(dest,type,url);
        }
      }
    }
    else if (contentObject instanceof JSONObject)
    {
      JSONObject content = getObject(json,"content");

      if (content.has("@attributes"))
      {
        JSONObject attributes = getObject(content,"@attributes");

        String type = getString(attributes,"type");
        String url = getString(attributes,"url");

        addVideoUrl2(dest,type,url);
      }
    }
  }

  private static void addVideoUrl2(JceMediaItem dest, String type, String url)
  {
    if (type.equals("phls/octoshape"))
    {
      dest.putProperty(URL_PHLS_OCTOSHAPE,url);
    }
    else if (type.equals("hls/octoshape"))
    {
      dest.putProperty(URL_HLS_OCTOSHAPE,url);
    }
    else if (type.equals("hls"))
    {
      dest.putProperty(URL_HLS,url);
    }
    else if (type.equals("hls/akamai"))
    {
      dest.putProperty(URL_HLS_AKAMAI,url);
    }
    else if (type.equals("hls/playready"))
    {
      dest.putProperty(URL_PLAY_READY,url);
    }
    else if (!url.isEmpty())
    {
      Log.w(TAG,"addVideoUrl() - WARNING - unknown stream type: " + type + ", url=" + url + ", title=" + dest.getProperty(MetadataKey.TITLE));
    }

    if (url.startsWith("octoshape://"))
    {
      dest.putProperty(CONTENT_PROVIDER,PROVIDER_OCTOSHAPE);
    }
  }

  //--------------------------------------------------------------------------------------------

  private static void addThumbnails(JceMediaItem item, JSONObject json, JceMediaContainer playlist,
                                    boolean artworkFound)
  {
    // Each image goes to the item and, when the playlist had no artwork of its own, to the
    // playlist as well. parseEventProduct passes no playlist.
    JSONObject imageObject = getObject(json,"image");

    if (imageObject.toString().equals("{}"))
    {
      JSONArray imageArray = getArray2(json,"image");

      for (int i = 0; i < imageArray.length(); i++)
      {
        JSONObject entryJson = getObjectAt(imageArray,i);

        if (entryJson.has("@attributes"))
        {
          JSONObject attributes = getObject(entryJson,"@attributes");
          addImage(item,attributes);

          if (!artworkFound)
          {
            if (playlist != null) addImage(playlist,attributes);
          }
        }
      }
    }
    else if (imageObject instanceof JSONObject)
    {
      JSONObject thumbnailObj = getObject(json,"image");

      if (thumbnailObj.has("@attributes"))
      {
        JSONObject attributes = getObject(thumbnailObj,"@attributes");
        addImage(item,attributes);

        if (!artworkFound)
        {
          if (playlist != null) addImage(playlist,attributes);
        }
      }
    }
  }

  /**
   * Entries whose type toImageType maps to INVALID are dropped.
   */
  private static void addImage(JceMediaItem item, JSONObject attributes)
  {
    String url = getString(attributes, "url");
    String typeString = getString(attributes,"type");
    ImageType type = toImageType(typeString);

    if (type != ImageType.INVALID)
    {
      item.putImage(type,url);
    }
  }

  private static void addParentalRatingFromAttributes(JceMediaItem item, JSONObject json)
  {
    JSONObject parentalRatingObject = getObject(json,"parental_rating");

    if (parentalRatingObject.has("@attributes"))
    {
      JSONObject attributesObject = getObject(parentalRatingObject,"@attributes");

      String systemName = getString(attributesObject,"system");
      ParentalRatingSystem system = findParentalRatingSystem(systemName);

      if (system != null)
      {
        item.setParentalRatingSystem(system);

        String ratingValue = getString(attributesObject,"value");

        String ratingType = "VOD";

        if (item instanceof JceLiveContainer || item instanceof JceProgramItem)
        {
          ratingType = "LINEAR";
        }

        ParentalRating rating = findParentalRating(system,ratingType,ratingValue);
        item.setParentalRating(rating);
      }
    }
  }

  //--------------------------------------------------------------------------------------------

  private static ContentItem parseEventProduct(JSONObject json)
  {
    // Builds a product from "@attributes" data without addCommonFields. The ID comes from nextId,
    // and the IDs, keywords and subscription come from "@attributes". Products built here are not
    // cached.
    JceProductItem item = new JceProductItem();

    item.setPlayable(false);
    item.setMediaType(ContentType.PRODUCT);

    int id = nextId();
    item.setId(id);

    if (json.has("@attributes"))
    {
      JSONObject attributesObject = getObject(json,"@attributes");

      String textualId = getString(attributesObject,"textual_id");
      item.putProperty(TEXTUAL_ID,textualId);

      String uid = getString(attributesObject,"unique_id");
      item.putProperty(UNIQUE_ID,uid);

      if (cacheEnabled)
      {
        uniqueIdsById.put(item.getNumericId(),uid);
      }

      String keywords = getString(attributesObject,"keywords");
      item.putProperty(KEYWORDS,keywords);

      String subscription = getString(attributesObject,"subscription");
      item.putProperty(SUBSCRIPTION_ID_TABLE,subscription);

      if (!subscription.isEmpty())
      {
        item.setProtectedContent(true);
      }
    }

    String titleString = getString(json,"title");
    item.putProperty(TITLE,titleString);

    String descriptionString = getString(json,"description");
    item.putProperty(DESCRIPTION,descriptionString);

    if (json.has("content"))
    {
      addVideoContent(item,json);
    }

    if (json.has("image"))
    {
      // No playlist is passed, so images go to the product only.
      addThumbnails(item,json,null,false);
    }

    if (json.has("parental_rating"))
    {
      addParentalRatingFromAttributes(item,json);
    }

    if (json.has("location"))
    {
      String location = getString(json,"location");
      item.putProperty(LOCATION,location);
    }

    if (json.has("firstPrice"))
    {
      String price = getString(json,"firstPrice");

      if (json.has("currency"))
      {
        String currency = getString(json,"currency");

        if (currency.length() > 0)
        {
          price += " " + currency.substring(0,1);
        }
      }

      item.putProperty(PRICE,price);
    }

    //-----------------------------------------------------------

    if (json.has("onair"))
    {
      JSONObject onairObject = getObject(json,"onair");

      if (onairObject.has("@attributes"))
      {
        JSONObject attributesObject = getObject(onairObject,"@attributes");

        String start = getString(attributesObject,"start");
        String end = getString(attributesObject,"end");

        Date onairStart = parseUtcTime(start);
        Date onairEnd = parseUtcTime(end);

        item.setOnAirWindow(onairStart,onairEnd);
      }
    }

    //-----------------------------------------------------------

    if (json.has("access"))
    {
      JSONObject accessObject = getObject(json,"access");

      if (accessObject.has("@attributes"))
      {
        JSONObject attributesObject = getObject(accessObject,"@attributes");

        String accessStart = getString(attributesObject,"start");
        String accessEnd = getString(attributesObject,"end");

        Date _accessStart = parseUtcTime(accessStart);
        Date _accessEnd = parseUtcTime(accessEnd);

        item.setAccessWindow(_accessStart,_accessEnd);
      }
    }

    //-----------------------------------------------------------

    if (json.has("purchase"))
    {
      JSONObject purchaseObject = getObject(json,"purchase");

      if (purchaseObject.has("@attributes"))
      {
        JSONObject attributesObject = getObject(purchaseObject,"@attributes");

        String purchaseStart = getString(attributesObject,"start");
        String purchaseEnd = getString(attributesObject,"end");

        Date _purchaseStart = parseUtcTime(purchaseStart);
        Date _purchaseEnd = parseUtcTime(purchaseEnd);

        item.setPurchaseWindow(_purchaseStart,_purchaseEnd);
      }
    }

    //-----------------------------------------------------------

    if (json.has("recording"))
    {
      JSONObject recording = getObject(json,"recording");

      if (recording.has("visibility"))
      {
        JSONObject visibility = getObject(recording,"visibility");

        if (visibility.has("@attributes"))
        {
          JSONObject attributesObject = getObject(visibility,"@attributes");

          String recordingStart = getString(attributesObject,"start");
          String recordingEnd = getString(attributesObject,"end");

          Date _recordingStart = parseUtcTime(recordingStart);
          Date _recordingEnd = parseUtcTime(recordingEnd);

          item.setRecordingWindow(_recordingStart,_recordingEnd);
        }
      }

      // Recording streams sit under "content" here, while parseProduct reads "contents". Unknown
      // types with a URL are logged.
      if (recording.has("content"))
      {
        JSONArray contentArray = getArray2(recording,"content");

        for (int i = 0; i < contentArray.length(); i++)
        {
          JSONObject content = getObjectAt(contentArray,i);

          if (content.has("@attributes"))
          {
            JSONObject attributes = getObject(content,"@attributes");

            String type = getString(attributes,"type");
            String url = getString(attributes,"url");

            if (type.equals("phls/octoshape"))
            {
              item.setRecordingUrl(URL_PHLS_OCTOSHAPE,url);
            }
            else if (type.equals("hls/octoshape"))
            {
              item.setRecordingUrl(URL_HLS_OCTOSHAPE,url);
            }
            else if (type.equals("hls"))
            {
              item.setRecordingUrl(URL_HLS,url);
            }
            else if (type.equals("hls/akamai"))
            {
              item.setRecordingUrl(URL_HLS_AKAMAI,url);
            }
            else if (type.equals("hls/playready"))
            {
              item.setRecordingUrl(URL_PLAY_READY,url);
            }
            else if (!url.isEmpty())
            {
              Log.w(TAG,"createProduct() - WARNING - unknown stream type: " + type + ", url=" + url + ", title=" + titleString);
            }
          }
        }
      }

      if (recording.has("velririx_id"))
      {
        item.putProperty(VELRIRIX_ID_FOR_LIVE_PRODUCT_VOD,getString(recording,"velririx_id"));
      }
    }

    //-----------------------------------------------------------

    setPlayerType(json,item);
    return item;
  }

  //--------------------------------------------------------------------------------------------

  public static ContentItem createOctoshapeClip(String url)
  {
    // Builds a playable clip for a single URL with its player type set directly. CONTENT_PROVIDER
    // is not stored, so determinePlayerType would not return the octoshape player for it.
    // getDescription finds the URL through URL_HLS_OCTOSHAPE, second in priority.
    JceMediaItem item = new JceMediaItem();

    item.setId(nextId());
    item.setPlayable(true);
    item.setMediaType(ContentType.CLIP);
    item.setPlayerType(PlayerType.OCTOSHAPE_MEDIA_PLAYER);
    item.putProperty(URL_HLS_OCTOSHAPE,url);

    return item;
  }
};
