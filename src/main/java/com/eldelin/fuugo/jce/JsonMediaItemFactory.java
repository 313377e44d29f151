/*
 * Builds catalog content objects from JSON objects. Each public parse method either returns a
 * cached item or creates one of the nested item types, gives it a numeric id and the shared title,
 * description and uid through addCommonProperties, and then runs some of the image, text, player
 * and parental-rating helpers that fill its tables. The helpers depend on each other's output:
 * addTextProperties stores the stream URLs and the provider keyword, and addPlayer later picks the
 * player type from that keyword. Static state is shared by every call: a uid-keyed item cache and
 * a numeric-id-to-uid table, both filled only while caching is enabled, plus the configured rating
 * systems and authentication pairs that parsing reads. The nested classes answer the content,
 * container, channel, product and program interfaces from fields and properties that the
 * package-level setters write during parsing.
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
import com.eldelin.fuugo.filter.JSONExtractor;
import com.eldelin.fuugo.filter.convert.DataTypeConverter;
import com.eldelin.fuugo.utils.TextHelper;
import com.eldelin.fuugo.utils.WallClock;
import com.eldelin.fuugo.utils.WallClock.TimePosition;

import java.net.URI;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.eldelin.fuugo.catalog.media.ContentItem.MetadataKey.*;

/**
 * Every member is static, so callers use the class only through its static parse and lookup
 * methods; the nested item types are private and are reached only through the interfaces they
 * implement.
 */
public class JsonMediaItemFactory extends IdGenerator
//==========================================================
{
    private static final String TAG = "JSONJceMediaItemFactory";

    /**
     * Searched by name in findRatingSystem. The first element is also the fallback system for live
     * channels and for programs without a rating. While this is null, addParentalRating does
     * nothing.
     */
    private static Vector<ParentalRatingSystem> parentalRatingSystems = null;
    private static Vector<Rankable> ratingSources = null;
    /**
     * Player type that playerTypeFor returns when neither provider keyword matches the item's
     * CONTENT_PROVIDER property.
     */
    private static PlayerType defaultPlayer = PlayerType.MEDIA_PLAYER;
    
    
    /**
     * Container whose displayed children live in items, which is separate from the related-link
     * list that MediaItem keeps for getChildrenFor. The lazy flag and the emptiness of items
     * together decide focusability, and the delegating flag lets the first child stand in for the
     * container's images and player type.
     */
    private static class MediaContainer extends MediaItem implements ContentContainer
    //===============================================================
    {
        protected Vector<ContentItem> items = new Vector<ContentItem>();
        private boolean childrenVisible = true; // indicates if the children should be displayed
        /**
         * Set only through setExpanded; read by isFocusable here and in LiveContainer.
         */
        protected boolean lazy = false;
        /**
         * Returned by getTitle. It stays null for containers whose parse method never calls
         * setContainerUrl.
         */
        private String containerUrl = null;
        private boolean delegating = false; // a delegating container provides images/playability of its first child
        
        @Override
        public String toString()
        {
            // The uid is shown only when the property was stored; otherwise toString prints just
            // the type and title.
            if(containsChild(UNIQUE_ID))
               return "JceMediaContainer@"+type+", title="+getProperty(TITLE)+", uid="+getProperty(UNIQUE_ID);
            else
                return "JceMediaContainer@"+type+", title="+getProperty(TITLE);
        }
        
        @Override
        public Vector<ContentItem> getChildren()
        {
            return items;
        }
        
        /**
         * Replaces the contents in place instead of swapping the reference, so a Vector handed out
         * earlier by getChildren now holds the new list.
         */
        public void setItems(Vector<ContentItem> items)
        {
            this.items.clear();
            this.items.addAll(items);
        }
        
        @Override
        public void addChild(ContentItem child)
        {
            items.add(child);
        }
        
        /**
         * Clearing the list makes isFocusable report true again for a lazy container, because that
         * check only looks at whether items is empty.
         */
        @Override
        public void reload()
        {
            items.clear();
        }

        @Override
        public boolean isNavigable()
        {
            return childrenVisible; // indicates whether child elements are shown (to the user)
        }

        @Override
        public String getTitle()
        {
            // Returns the container URL set during parsing, for example the epg_url of a channel
            // or the url of a search, rather than the TITLE property.
            return containerUrl;
        }

        @Override
        public ContentItem getChild(int id)
        {
            // Depth-first search. Each item is tested itself, then its own subtree is searched if
            // it is a container, before moving on to the next sibling. The first match in that
            // order wins, and the result is null when nothing in the tree has the id.
            for(ContentItem item : items)
            {
                if(item.getNumericId() == id)
                    return item;
                
                if(item instanceof ContentContainer)
                {
                    ContentItem child = ((ContentContainer) item).getChild(id);
                    if(child != null)
                        return child;
                }
            }
            
            return null;
        }

        @Override
        public void setExpanded(boolean expanded)
        {
            // Stores the flag in lazy. Parsers pass true for playlists, shows and searches.
            lazy = expanded;
        }

        @Override
        public boolean isFocusable()
        {
            // Example: a lazy container with no items yet returns true; the same container after
            // clips were added returns false; a non-lazy container always returns false.
            if(lazy)
                return items.isEmpty();

            return false;
        }

        @Override
        public boolean isAvailable()
        {
            return false;
        }
                
        //=============== package accessible setters ====================
        
        void setChildrenVisible(boolean visible)
        {
            childrenVisible = visible;
        }

        void setContainerUrl(String url)
        {
            containerUrl = url;
        }
        
        void setDelegating(boolean delegate)
        {
            delegating = delegate;
        }

        @Override
        public String getImageUrl2(ImageType type)
        {
            // Delegation needs at least one child. With no children, or when delegation is off,
            // the container's own image table is used.
            if(delegating && !items.isEmpty())
                return items.firstElement().getImageUrl2(type);
            
            return super.getImageUrl2(type);
        }

        @Override
        @Deprecated
        public String getSubtitle()
        {
            if(delegating && !items.isEmpty())
            {
                ContentItem child = items.firstElement();
                return "";
            }
            
            return super.getSubtitle();
        }
        
        @Override
        public PlayerType getPlayability()
        {
            // Same rule as for images: the first child's player type is used only when delegating
            // with a non-empty list.
            if(delegating && !items.isEmpty())
                return items.firstElement().getPlayability();
            
            return super.getPlayability();
        }
    }
    
    
    
    /**
     * Product whose state flags compare server time with date windows parsed from the onair,
     * access, purchase and recording objects. A window whose JSON object is missing leaves its
     * fields null. Recording URLs are kept in their own table, apart from the inherited property
     * table.
     */
    private static class ProductItem extends MediaItem implements VodContent
    //===============================================================
    {
        private Date onairWindowStart;
        private Date accessWindowStart;
        private Date purchaseWindowStart;
        private Date purchaseWindowEnd;
        private Date recordingStart;
        private Date recordingEnd;
        private Date onairStart;
        private Date onairEnd;
        /**
         * Recording stream URLs keyed by the same MetadataKeys used for ordinary URLs.
         * getDescription reads them in videoUrlKeys order.
         */
        private Hashtable<MetadataKey, String> urlsByType = new Hashtable<MetadataKey, String>();

        @Override
        public String toString()
        {
            return "JceProductItem@title="+getProperty(TITLE);
        }
        
        @Override
        public boolean isDownloaded()
        {
            // True only while server time falls inside the onair window, as
            // WallClock.positionInRange reports it.
            return isNow(onairStart,onairEnd);
        }
   
        @Override
        public boolean isLiked()
        {
            // Tests the window stored by setAccessWindow, whose start is kept in onairWindowStart
            // and whose end is kept in accessWindowStart.
            return isNow(onairWindowStart,accessWindowStart);
        }

        @Override
        public boolean isPinned()
        {
            // accessWindowStart holds the access end passed to setAccessWindow. The result is true
            // once that moment lies before server time, and false when no access object was
            // parsed.
            if (accessWindowStart != null)
                return accessWindowStart.before(WallClock.getServerTime());
            
            return false;
        }

        @Override
        public boolean isDisliked()
        {
            // True while the purchase start still lies in the future by server time; false when
            // there is no purchase window.
            if (purchaseWindowStart != null)
                return purchaseWindowStart.after(WallClock.getServerTime());
            
            return false;
        }

        @Override
        public boolean isPlayable()
        {
            if (purchaseWindowStart == null || purchaseWindowStart == null)
                return true;
            
            // Past the early return, the result is true only while server time is inside the
            // purchase window.
            return isNow(purchaseWindowStart, purchaseWindowEnd);
        }

        @Override
        public Date getExpiryDate()
        {
            // Returns the onair start, or null when the product had no onair object.
            return onairStart;
        }

        @Override
        public boolean isNew()
        {
            // Both recording dates must be present; a window with only one end counts as not new.
            if(recordingStart != null && recordingEnd != null)
                return isNow(recordingStart,recordingEnd);
            
            return false;
        }

        @Override
        public String getDescription()
        {
            // While the recording window is current, the URL comes from urlsByType instead of the
            // property table, so recording URLs take the place of the ordinary content URLs.
            if(isNew())
            {
                // Priority follows videoUrlKeys. For example, a recording with both hls and
                // hls/playready entries returns the hls URL, because URL_HLS comes before
                // URL_PLAY_READY.
                for(MetadataKey key : videoUrlKeys)
                {
                    String url = urlsByType.get(key);
                    if(url != null && !url.isEmpty())
                    {
                        Log.i(TAG, "getVideoUrl() - recording: "+key+", "+url);
                        return url;
                    }
                }
                
                Log.w(TAG, "getVideoUrl() - WARNING - doesn't have recording  url: "+this);
                // Returns an empty string rather than falling back to the ordinary content URLs
                // when the recording window is current but holds no URL.
                return "";
            }
            
            return super.getDescription();
        }

        /**
         * Shared by all the window checks so that each one uses the same WallClock notion of now.
         */
        private static boolean isNow(Date startTime, Date endTime)
        {
            return WallClock.positionInRange(startTime, endTime) == TimePosition.NOW;
        }

        //============ package accessible setters ===============
        
        void setOnairWindow(Date onairStart, Date onairEnd)
        {
            this.onairStart = onairStart;
            this.onairEnd = onairEnd;
        }
        
        /**
         * The access start goes to onairWindowStart and the access end goes to accessWindowStart;
         * isLiked and isPinned read the fields in this arrangement.
         */
        void setAccessWindow(Date accessStart, Date accessEnd)
        {
            onairWindowStart = accessStart;
            accessWindowStart = accessEnd;
        }

        void setPurchaseWindow(Date purchaseStart, Date purchaseEnd)
        {
            this.purchaseWindowStart = purchaseStart;
            this.purchaseWindowEnd = purchaseEnd;
        }
        
        void setRecordingWindow(Date recordStart, Date recordEnd)
        {
            recordingStart = recordStart;
            recordingEnd = recordEnd;
        }

        /**
         * A later call with the same key replaces the earlier URL.
         */
        void setVideoUrl(MetadataKey type, String videoUrl)
        {
            urlsByType.put(type, videoUrl);
        }
    }
    
    
    
    /**
     * Scheduled program with start and end times. LiveContainer.getProgramsBetween selects these
     * by start time, and addParentalRating checks them against LINEAR ratings.
     */
    private static class ProgramItem extends MediaItem implements Program
    //================================================================
    {
        private Date startTime;
        private Date endTime;
        private int logicalNumber;

        @Override
        public String toString()
        {
            return "JceProgramItem@"+type+", title="+getProperty(TITLE)+", start="+startTime+", end="+endTime;
        }

        @Override
        public Date getStartTime()
        {
            return startTime;
        }

        @Override
        public Date getEndTime()
        {
            return endTime;
        }

        @Override
        public int getDurationMinutes()
        {
            return logicalNumber;
        }

        @Override
        public boolean isBlocked()
        {
            return false;
        }
        
        
        @Override
        public ParentalRating getParentalRating()
        {
            // Falls back only when no rating was attached. This needs parentalRatingSystems to be
            // non-null and non-empty, because firstElement throws NoSuchElementException on an
            // empty Vector.
            ParentalRating rating = super.getParentalRating();
            
            if(rating == null)
            {
                // The fallback uses the first system's name with fixed arguments. It is built anew
                // on every call and is never stored on the item.
                rating = ParentalRating.createLinear(parentalRatingSystems.firstElement().getName(), 18, 0, 24);
                Log.w(TAG, "getParentalRating() - WARNING - missing ParentalRating information: "+this+", using: "+rating);
            }
            
            return rating;
        }
    }
    
    
    /**
     * Base item behind every type here. Metadata sits in a MetadataKey-to-String Hashtable and
     * images in an ImageType-to-URL Hashtable, both filled by the package setters during parsing.
     * Hashtable rejects null keys and values, so putProperty or putImage with null throws
     * NullPointerException.
     */
    private static class MediaItem implements ContentItem
    //===================================================
    {
        private Hashtable<ImageType, String> imagesByType = new Hashtable<ImageType, String>();
        /**
         * Set true by the clip, movie and live stream parsers and false elsewhere; isHidden
         * returns it.
         */
        private boolean selectable = false; // indicates if the user can select the Item for playback
        /**
         * Stays INVALID until a parse method calls setType.
         */
        protected ContentType type = ContentType.INVALID;
        private Hashtable<MetadataKey, String> properties = new Hashtable<MetadataKey, String>();
        /**
         * Assigned from nextId during parsing; getChild in containers matches against it.
         */
        protected int id;
        /**
         * Keeps NOT_PLAYABLE for items that never go through addPlayer: applications,
         * advertisements, related links and the clips built by addClips.
         */
        private PlayerType playerType = PlayerType.NOT_PLAYABLE;
        /**
         * Set when the JSON has a non-empty sub array; isLocked returns it.
         */
        private boolean subtitled = false;
        private ParentalRatingSystem ratingSystem = null;
        private ParentalRating parentalRating = null;
        /**
         * Related-link items added through addChild2. It stays null until the first one is added.
         */
        private Vector<ContentItem> children = null;
        
        public MediaItem()
        {}

        @Override
        public String toString()
        {
            if(containsChild(UNIQUE_ID))
               return "JceMediaItem@"+type+", title="+getProperty(TITLE)+", uid="+getProperty(UNIQUE_ID);
            else
                return "JceMediaItem@"+type+", title="+getProperty(TITLE);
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
            return imagesByType.containsKey(type);
        }
        
        @Override
        public String getImageUrl2(ImageType type)
        {
            // Lookup order: the requested type first, then whichever image Hashtable.keys() yields
            // first, which follows hash order rather than insertion order, and finally an empty
            // string. Example: an item holding one image of another type gets that image's URL.
            if(imagesByType != null && imagesByType.containsKey(type))
                return imagesByType.get(type);
            else if(imagesByType != null && !imagesByType.isEmpty())
            {
                Log.i(TAG, "getImageUrl() - "+getProperty(TITLE)+" doesn't have Image: "+type);
                // get first Image url
                Enumeration<ImageType> imageTypes = imagesByType.keys();
                if(imageTypes.hasMoreElements())
                {
                    ImageType imageType = imageTypes.nextElement();
                        return imagesByType.get(imageType);
                }
            }
            else
                Log.w(TAG, "getImageUrl() - WARNING - "+getProperty(TITLE)+" doesn't have any Images!");
            
            return "";

        }
        

        @Override
        public boolean isFocusable()
        {
            return false;
        }

        @Override
        public boolean isHidden()
        {
            // Returns the selectable flag.
            return selectable;
        }
        
        
        @Override
        public String getDescription()
        {
            // Returns a stream URL: the first non-empty property in videoUrlKeys order. Example:
            // with both URL_HLS and URL_PLAY_READY set, URL_HLS wins because it comes earlier in
            // the list.
            for(MetadataKey key : videoUrlKeys)
            {
                String url = getProperty(key);
                if(url != null && !url.isEmpty())
                {
                    Log.i(TAG, "getVideoUrl() - "+key+", "+url);
                    return url;
                }
            }
            
            Log.w(TAG, "getVideoUrl() - WARNING - doesn't have video url: "+this);
            // Returns an empty string, not null, when no stream URL property is set.
            return "";
        }

        @Override
        public boolean containsChild(MetadataKey key)
        {
            // Tests whether the property table has the key; toString uses it to decide whether to
            // print the uid.
            return properties.containsKey(key);
        }

        @Override
        public String getProperty(MetadataKey key)
        {
            // Absent keys read as an empty string and stored values are never null, so callers
            // such as addProviderInfo and hasPropertyValue can call contains or equals on the
            // result directly.
            if(properties.containsKey(key))
                return properties.get(key);

            return "";
        }

        @Override
        public int getIntProperty(MetadataKey key, int defaultValue)
        {
            int value = defaultValue;

            try
            {
                // A missing property reads as an empty string, which parseInt rejects, so absent
                // and non-numeric values both give defaultValue plus a logged warning. Example:
                // "5" gives 5, while absent or "abc" give the default.
                value = Integer.parseInt(getProperty(key));
            }
            catch(NumberFormatException e)
            {
                Log.w(TAG, "getIntProperty() - "+this+" doesn't have Property: "+key);
            }
            
            return value;
        }

        @Override
        public ContentType getType()
        {
            return type;
        }

        @Override
        public boolean isLocked()
        {
            // Returns the subtitled flag.
            return subtitled;
        }
    
        @Override
        public Vector<ContentItem> getChildrenFor(ContentType type)
        {
            // Both branches return a new Vector, empty when there are no children or none match,
            // so callers can change the result without touching children.
            Vector<ContentItem> matchingChildren;
            if(children != null)
            {
                matchingChildren = new Vector<ContentItem>();
                for(ContentItem item : children)
                {
                    if(item.getType() == type)
                        matchingChildren.add(item);
                }
            }
            else
                matchingChildren = new Vector<ContentItem>();
            
            return matchingChildren;
        }

        @Override
        public PlayerType getPlayability()
        {
            return playerType;
        }
        
        @Override
        public boolean isAvailable()
        {
            return false;
        }
    
        
        //============ package accessible setters ===============

        void setId(int id)
        {
            this.id  = id;
        }
        
        void putImage(ImageType type, String url)
        {
            imagesByType.put(type, url);
        }

        void putProperty(MetadataKey key, String value)
        {
            properties.put(key, value);
        }

        void setSelectable(boolean selectable)
        {
            this.selectable = selectable;
        }
        
        void setType(ContentType type)
        {
            this.type = type;
        }
        
        void setSubtitled(boolean subtitled)
        {
            this.subtitled = subtitled;
        }
        
        void setPlayerType(PlayerType playerType)
        {
            this.playerType = playerType;
        }
        
        /**
         * Creates the list on first use; duplicates are kept, in the order they are added.
         */
        void addChild2(ContentItem child)
        {
            if(children == null)
                children = new Vector<ContentItem>();
            
            children.add(child);
        }

        @Override
        public ParentalRatingSystem getRatingSystem()
        {
            return ratingSystem;
        }
        
        @Override
        public ParentalRating getParentalRating()
        {
            return parentalRating;
        }
        
        
        void setRatingSystem(ParentalRatingSystem system)
        {
            ratingSystem = system;
        }
        
        void setParentalRating(ParentalRating rating)
        {
            parentalRating = rating;
        }
    }

    
    /**
     * Search container that records, as containerType, the content type its results have. Its own
     * type is set to SEARCH by the parsers.
     */
    private static class SearchContainer extends MediaContainer implements TypedContainer
    //===================================================================================================
    {
        /**
         * Fixed at construction from the JSON contentType through DataTypeConverter.
         */
        private final ContentType containerType;

        @Override
        public String toString()
        {
            return "JceSearchContainer@"+type+", result="+containerType+", title="+getProperty(TITLE)+", children= "+items.size();
        }
        
        public SearchContainer(ContentType type)
        {
            super();
            containerType = type;
        }

        @Override
        public ContentType getContainerType()
        {
            return containerType;
        }
    }
    

    /**
     * Channel container whose items are schedule entries. The EPG fields are filled by
     * parseLiveStream only when the JSON has an epg_url. The start and end dates are plain values
     * set through the EpgChannel setters.
     */
    private static class LiveContainer extends MediaContainer implements EpgChannel
    //==============================================================================
    {
        
        private Date epgDate = null;
        private boolean hasEpg = false;
        private String epgId = null;
        /**
         * Written by setEndDate and returned by getEndDate.
         */
        private Date lastRefresh = null;
        
        @Override
        public String toString()
        {
            return "JceLiveContainer@"+type+", title="+getProperty(TITLE);
        }
        
        @Override
        public void setStartDate(Date start)
        {
            epgDate = start;
        }
        
        @Override
        public Date getStartDate()
        {
            return epgDate;
        }

        @Override
        public Vector<Program> getProgramsBetween(Date start, Date end)
        {
            Vector<Program> programs = new Vector<Program>();
            
            Log.i(TAG, "getPrograms() - "+this);
            Log.i(TAG, "... time slot start: "+start);
            Log.i(TAG, "... time slot end: "+end);
            
            // Only Program items count. A program starting exactly at start, or strictly between
            // start and end, is included. Example for a 10:00 to 12:00 slot: starts at 10:00 and
            // 11:30 are kept, while starts at 12:00 and 09:30 are dropped, even if the 09:30
            // program is still running.
            for(ContentItem item : items)
            {
                if(item instanceof Program)
                {
                    Program program = (Program) item;
                    Date startTime = program.getStartTime();
                    
                    if(startTime.equals(start))
                    {
                        programs.add(program);
                    }
                    else if(startTime.before(end) && startTime.after(start))
                    {
                        programs.add(program);
                    }
                }
            }
            
            if(!programs.isEmpty())
            {
                Log.i(TAG, "... selected "+programs.size()+" items");
                Log.i(TAG, "... first: "+programs.firstElement());
                Log.i(TAG, "... last: "+programs.lastElement());
            }
            else
                Log.i(TAG, "... nothing selected");
            
            return programs;
        }

        @Override
        public boolean isLoaded()
        {
            // True only when parseLiveStream found an epg_url.
            return hasEpg;
        }

        @Override
        public String getChannelName()
        {
            // Returns the epg_id read alongside epg_url.
            return epgId;
        }

        /**
         * An empty lazy channel is focusable only when EPG_DAYS is positive. Example: epg_past 3
         * and epg_future 2 give EPG_DAYS -1 and so false. A channel without epg_url has no
         * EPG_DAYS, which reads as 0 and also gives false.
         */
        @Override
        public boolean isFocusable()
        {
            if(lazy)
            {
                // if events still have to be loaded, return true
                return getIntProperty(EPG_DAYS, 0) > 0 && items.size() == 0;
            }

            return false;
        }

        @Override
        public Program getCurrentProgram()
        {
            // Passes the whole item list to ScheduleUtils, so the answer depends on which programs
            // have been loaded so far.
            return ScheduleUtils.findCurrent(items);
        }

        @Override
        public Program getNextProgram()
        {
            return ScheduleUtils.findNext(items);
        }
        
        @Override
        public ParentalRatingSystem getRatingSystem()
        {
            // Falls back to the first configured system, or to null when none are configured.
            ParentalRatingSystem system = super.getRatingSystem();
            if(system == null)
                system = JsonMediaItemFactory.getDefaultRatingSystem();
            
            return system;
        }

        @Override
        public void setEndDate(Date end)
        {
            lastRefresh = end;
        }

        @Override
        public Date getEndDate()
        {
            return lastRefresh;
        }
        
        //============ package accessible setters ===============
        
        void setHasEpg(boolean hasEpg)
        {
            this.hasEpg = hasEpg;
        }
        
        void setEpgId(String epgId)
        {
            this.epgId  = epgId;
        }
    }

    
    
    
    /**
     * Pairs of a use value and a URL. addTextProperties copies the second element of each pair
     * whose first element equals the JSON authentication use. Nothing is copied while this is
     * null.
     */
    private static Vector<Pair<String, String>> authenticationPairs = null;
    /**
     * Controls both the item cache and uidsById. Parse methods check it on entry and again when
     * storing, so turning it off stops lookups and stores but leaves existing entries in place.
     */
    private static boolean cacheEnabled = false;
    /**
     * Order means priority: getDescription on items and products returns the URL of the first key
     * in this list that has a non-empty value.
     */
    private static Vector<MetadataKey> videoUrlKeys = new Vector<MetadataKey>();
    static
    {
        videoUrlKeys.add(URL_PHLS_OCTOSHAPE);
        videoUrlKeys.add(URL_HLS_OCTOSHAPE);
        videoUrlKeys.add(URL_HLS);
        videoUrlKeys.add(URL_HLS_AKAMAI);
        videoUrlKeys.add(URL_PLAY_READY);
    }
    
    /**
     * Keyed by uid. A hit returns the same instance to every later parse of that uid, so any
     * change made to it is seen by everyone holding it.
     */
    private static Hashtable<String, ContentItem> itemCache = new Hashtable<String, ContentItem>();
    /**
     * Maps each numeric id drawn in addCommonProperties to the JSON uid; filled only while caching
     * is on.
     */
    public static Hashtable<Integer, String> uidsById = new Hashtable<Integer, String>();

    public static void setCacheEnabled(boolean enabled)
    {
        cacheEnabled = enabled;
    }

    public static void cacheItem(ContentItem item)
    {
        // Stores under the item's UNIQUE_ID property and does nothing while caching is off.
        if(cacheEnabled)
            itemCache.put(item.getProperty(UNIQUE_ID), item);
    }
    
    /**
     * Reads the title entry from the txt array through JSONExtractor.getArrayString.
     */
    private static String getTitle(JSONObject jsonObject)
    {
        JSONArray textArray = JSONExtractor.getArray2(jsonObject, "txt");
        return JSONExtractor.getArrayString(textArray, "title");
    }

    private static String getDescription(JSONObject jsonObject)
    {
        JSONArray textArray = JSONExtractor.getArray2(jsonObject, "txt");
        return JSONExtractor.getArrayString(textArray, "desc");
    }
    

    /**
     * Builds a playlist container whose items are the clips array, or returns the cached object
     * for the uid. A cache hit skips all the steps below, so no new id is drawn and the cached
     * object keeps its current state.
     */
    public static ContentItem parsePlaylist(JSONObject jsonObject)
    {
        if(cacheEnabled)
        {
            if(jsonObject.has("uid") && itemCache.containsKey(JSONExtractor.getString(jsonObject, "uid")))
            {
                ContentItem item = itemCache.get(JSONExtractor.getString(jsonObject, "uid"));
                if(item != null)
                    return item;
            }
        }
        
        MediaContainer container = new MediaContainer();
        
        addCommonProperties(jsonObject, container);
        // Writes the uid again from the same JSON field, this time without the has check that
        // addCommonProperties applies.
        container.putProperty(UNIQUE_ID, getUid(jsonObject));
        container.setSelectable(false);
        container.setType(ContentType.PLAYLIST);
        container.setChildrenVisible(true);
        // Marks the container as lazy; isFocusable then reports true until clips are present.
        container.setExpanded(true);
        container.setContainerUrl(URI.create("empty").toString());
        container.setDelegating((!jsonObject.has("txt") && !jsonObject.has("img"))); // if the channel doesn't contain any data, activate delegation
        // Cached before the remaining steps run. The cache holds this same object, so the images,
        // text and clips added below are visible through the cache too.
        cacheItem(container);
        addImages(jsonObject, container); // add the Container's own images
        addTextProperties(jsonObject, container); // get description, year, duration, etc.
        addRelatedLinks(jsonObject, container); // get related content links
        // Must follow addTextProperties, because playerTypeFor reads the CONTENT_PROVIDER property
        // that step writes.
        addPlayer(jsonObject, container);
        // Runs last; setItems replaces any items already present.
        addClips(jsonObject, container);
        return container;              
    }

    /**
     * Builds one CLIP item per entry of the clips array and installs them as the container's items
     * in array order. Each clip gets a fresh id, a uid, a title, a description, its images and one
     * URL_HLS. Clips skip the text, provider and player steps, so their player type stays
     * NOT_PLAYABLE.
     */
    private static void addClips(JSONObject jsonObject, MediaContainer container)
    {
        Vector<ContentItem> clips = new Vector<ContentItem>();
        JSONArray jsonArray = JSONExtractor.getArray2(jsonObject, "clips");
        int clipsSize = jsonArray.length();
        for (int i = 0; i < clipsSize; i++)
        {
            JSONObject clipObject = JSONExtractor.getObjectAt(jsonArray, i);
            MediaItem clip = new MediaItem();
            // Clips draw ids but are neither cached nor entered in uidsById.
            clip.setId(nextId());
            clip.putProperty(UNIQUE_ID, getUid(clipObject));
            clip.setType(ContentType.CLIP);
            clip.putProperty(TITLE, getTitle(clipObject));
            clip.putProperty(DESCRIPTION, getDescription(clipObject));
            // The stream URL is stored as URL_HLS whatever the first content entry's type is.
            clip.putProperty(URL_HLS, getContentUrl(clipObject));
            addImages(clipObject, clip);
            clips.add(clip);
        }
        container.setItems(clips);
    }

    private static String getUid(JSONObject jsonObject)
    {
        return JSONExtractor.getString(jsonObject, "uid");
    }

    /**
     * Only the first content entry is read; the rest of the array is ignored.
     */
    private static String getContentUrl(JSONObject clipObject)
    {
        JSONArray jsonArrayContent = JSONExtractor.getArray2(clipObject, "content");
        JSONObject object = JSONExtractor.getObjectAt(jsonArrayContent, 0);
        return JSONExtractor.getString(object, "url");
    }

    /**
     * Draws a new numeric id on each call, so parsing the same JSON twice with caching off gives
     * two items with different ids. TITLE and TEXTUAL_ID both receive the title text.
     */
    private static void addCommonProperties(JSONObject jsonObject, MediaItem item)
    {
        int id = nextId();
        item.setId(id);
        
        item.putProperty(TITLE, getTitle(jsonObject));
        item.putProperty(DESCRIPTION, getDescription(jsonObject));
        
        // Only a non-empty sub array marks the item; an empty array leaves the flag false.
        if(jsonObject.has("sub") && JSONExtractor.getArray2(jsonObject, "sub").length() > 0)
            item.setSubtitled(true);
        
        if(jsonObject.has("velririx_id"))
            item.putProperty(VELRIRIX_ID, JSONExtractor.getString(jsonObject, "velririx_id"));
                    
        item.putProperty(TEXTUAL_ID, getTitle(jsonObject));

        // The uid is stored only when present; uidsById gets the id-to-uid entry only while
        // caching is on.
        if(jsonObject.has("uid"))
        {
            String uid = JSONExtractor.getString(jsonObject, "uid");
            item.putProperty(UNIQUE_ID, uid);
            
            if(cacheEnabled)
                uidsById.put(id, uid);
        }
    }

    
    /**
     * Builds a live channel container, or returns the cached object for the uid. EPG properties,
     * the container URL and the EPG id are set only when epg_url is present; images, text, player
     * and rating follow in every uncached case.
     */
    public static ContentItem parseLiveStream(JSONObject jsonObject)
    {
        if(cacheEnabled)
        {
            if(jsonObject.has("uid") && itemCache.containsKey(JSONExtractor.getString(jsonObject, "uid")))
            {
                ContentItem item = itemCache.get(JSONExtractor.getString(jsonObject, "uid"));
                if(item != null)
                    return item;
            }
        }
        
        LiveContainer container = new LiveContainer();
        
        addCommonProperties(jsonObject, container);
        // Live channels are selectable, so isHidden returns true for them.
        container.setSelectable(true);
        container.setType(ContentType.LIVESTREAM);
        container.setChildrenVisible(true);

        // Without epg_url the channel gets no EPG properties, no container URL and hasEpg false,
        // so isLoaded is false and isFocusable reads EPG_DAYS as 0.
        if(jsonObject.has("epg_url"))
        {
            container.setHasEpg(true);
            
            // create local epg data elements
            String epgPastDays = JSONExtractor.getString(jsonObject, "epg_past");
            container.putProperty(EPG_PAST_DAYS, epgPastDays);
            
            String epgFutureDays = JSONExtractor.getString(jsonObject, "epg_future");
            container.putProperty(EPG_FUTURE_DAYS, epgFutureDays);
            
            // The strings are re-read through getIntProperty so a bad number falls back to 0 instead
            // of throwing.
            int pastDays = container.getIntProperty(EPG_PAST_DAYS, 0);
            int futureDays = container.getIntProperty(EPG_FUTURE_DAYS, 0);
            // EPG_DAYS is future minus past, e.g. epg_past "2" and epg_future "7" give "5"; a
            // missing or non-numeric value counts as 0 through getIntProperty.
            container.putProperty(EPG_DAYS, ""+(futureDays - pastDays));

            // add epg URL and ID
            container.setContainerUrl(JSONExtractor.getString(jsonObject, "epg_url"));
            // Returned by getChannelName.
            container.setEpgId(JSONExtractor.getString(jsonObject, "epg_id"));
        }
        
        addImages(jsonObject, container);
        addTextProperties(jsonObject, container);
        addPlayer(jsonObject, container);
        // addParentalRating sees a LiveContainer here and so matches LINEAR ratings.
        addParentalRating(jsonObject, container);
 
        // Stored directly rather than through cacheItem, with the same effect: keyed by UNIQUE_ID
        // and only while caching is on.
        if(cacheEnabled)
            itemCache.put(container.getProperty(UNIQUE_ID), container);
        return container;              
    }
    
    
    /**
     * Builds a selectable CLIP item with images, text, player and rating, or returns the cached
     * object for the uid. It differs from the clips inside playlists, which skip the text and
     * player steps.
     */
    public static ContentItem parseClip(JSONObject jsonObject)
    {
        if(cacheEnabled)
        {
            if(jsonObject.has("uid") && itemCache.containsKey(JSONExtractor.getString(jsonObject, "uid")))
            {
                ContentItem item = itemCache.get(JSONExtractor.getString(jsonObject, "uid"));
                if(item != null)
                    return item;
            }
        }
        
        MediaItem item = new MediaItem();
        
        addCommonProperties(jsonObject, item);
        item.setSelectable(true);
        item.setType(ContentType.CLIP);
        addImages(jsonObject, item);
        addTextProperties(jsonObject, item);
        addPlayer(jsonObject, item);
        addParentalRating(jsonObject, item);

        if(cacheEnabled)
            itemCache.put(item.getProperty(UNIQUE_ID), item);
        return item;
    }

    /**
     * Builds a search container whose result type comes from contentType and whose URL comes from
     * url, with its children hidden. Nothing is cached, so each call yields a new container and
     * id.
     */
    public static ContentItem parseSearchItem(JSONObject jsonObject)
    {
        String contentTypeString = JSONExtractor.getString(jsonObject, "contentType");
        ContentType searchResultType = DataTypeConverter.toContentType(contentTypeString);
        
        SearchContainer container = new SearchContainer(searchResultType);
        
        addCommonProperties(jsonObject, container);
        container.setSelectable(false);

        container.setExpanded(true);
        container.setChildrenVisible(false);
        container.setType(ContentType.SEARCH);
        
        String searchUrl = JSONExtractor.getString(jsonObject, "url");
        // URI.create throws IllegalArgumentException when the url is not valid URI syntax, which
        // aborts the whole parse.
        container.setContainerUrl(URI.create(searchUrl).toString());
        
        addImages(jsonObject, container);
        addTextProperties(jsonObject, container);
        addPlayer(jsonObject, container);
        
        return container;
    }
    
    
    /**
     * Same steps as parseSearchItem except that childrenVisible keeps its default of true, so
     * these results report themselves as navigable.
     */
    public static ContentItem parseSearchResult(JSONObject jsonObject)
    {
        String contentTypeString = JSONExtractor.getString(jsonObject, "contentType");
        ContentType searchResultType = DataTypeConverter.toContentType(contentTypeString);
        
        SearchContainer container = new SearchContainer(searchResultType);
        
        addCommonProperties(jsonObject, container);
        container.setSelectable(false);

        container.setExpanded(true);
        container.setType(ContentType.SEARCH);
        
        String searchUrl = JSONExtractor.getString(jsonObject, "url");
        container.setContainerUrl(URI.create(searchUrl).toString());
        
        addImages(jsonObject, container);
        addTextProperties(jsonObject, container);
        addPlayer(jsonObject, container);
        
        return container;
    }


    /**
     * Builds a SHOW container whose direct items are seasons parsed with parsePlaylist, so each
     * season brings its own clips. With caching on, a season can be a shared cached instance. The
     * show itself is not cached.
     */
    public static ContentItem parseShow(JSONObject jsonObject)
    {
        MediaContainer container = new MediaContainer();
        
        addCommonProperties(jsonObject, container);
        container.setSelectable(false);
        container.setType(ContentType.SHOW);
        container.setChildrenVisible(true);
        container.setExpanded(true);
        
        addImages(jsonObject, container);
        addTextProperties(jsonObject, container);
        addPlayer(jsonObject, container);

        // add seasons as children
        JSONArray seasons = JSONExtractor.getArray2(jsonObject, "seasons");
        for(int i=0; i<seasons.length(); i++)
        {
            JSONObject season = JSONExtractor.getObjectAt(seasons, i);
            container.addChild(parsePlaylist(season));
        }
        
        return container;
    }
    
    
    /**
     * Builds a plain item whose type comes from relatedType and whose LINK is the service url.
     * There are no image, text or player steps, so it keeps NOT_PLAYABLE and has no stream URL.
     */
    public static ContentItem parseRelatedLink(JSONObject jsonObject)
    {
        MediaItem item = new MediaItem();
        
        addCommonProperties(jsonObject, item);
        item.setSelectable(false);
        
        ContentType relatedType = DataTypeConverter.toContentType(JSONExtractor.getString(jsonObject, "relatedType"));
        item.setType(relatedType);
        
        JSONObject serviceObject = JSONExtractor.getObject(jsonObject, "service");
        String link = JSONExtractor.getString(serviceObject, "url");
        item.putProperty(LINK, link);
        
        return item;
    }
    
    
    /**
     * Reuses parsePlaylist and then hides the children. When the cache supplies an existing
     * playlist, this call changes that shared instance, so earlier holders of the same uid also
     * see childrenVisible false.
     */
    public static ContentItem parseContainer(JSONObject jsonObject)
    {
        MediaContainer container = (MediaContainer) parsePlaylist(jsonObject);
        container.setChildrenVisible(false);
        
        return container;
    }
    
    
    /**
     * Builds a selectable MOVIE item, or returns the cached object for the uid; the steps match
     * parseClip apart from the type.
     */
    public static ContentItem parseMovie(JSONObject jsonObject)
    {
        if(cacheEnabled)
        {
            if(jsonObject.has("uid") && itemCache.containsKey(JSONExtractor.getString(jsonObject, "uid")))
            {
                ContentItem item = itemCache.get(JSONExtractor.getString(jsonObject, "uid"));
                if(item != null)
                    return item;
            }
        }
        
        MediaItem item = new MediaItem();
        
        addCommonProperties(jsonObject, item);
        item.setSelectable(true);
        item.setType(ContentType.MOVIE);
        addImages(jsonObject, item);
        addTextProperties(jsonObject, item);
        addPlayer(jsonObject, item);
        addParentalRating(jsonObject, item);
        
        if(cacheEnabled)
            itemCache.put(item.getProperty(UNIQUE_ID), item);
        return item;
    }
    
    /**
     * Builds a non-selectable APPLICATION item carrying a LINK. There is no player or rating step,
     * so it stays NOT_PLAYABLE with no rating.
     */
    public static ContentItem parseApplication(JSONObject jsonObject)
    {
        MediaItem item = new MediaItem();
        
        addCommonProperties(jsonObject, item);
        item.setSelectable(false);
        item.setType(ContentType.APPLICATION);
        
        addImages(jsonObject, item);
        addTextProperties(jsonObject, item);
        
        // add application link
        String link = JSONExtractor.getString(jsonObject, "link");
        item.putProperty(LINK, link);
        
        return item;
    }

    
    /**
     * Same shape as parseApplication, with type ADVERTISEMENT.
     */
    public static ContentItem parseAdvertisement(JSONObject jsonObject)
    {
        MediaItem item = new MediaItem();
        
        addCommonProperties(jsonObject, item);
        item.setSelectable(false);
        item.setType(ContentType.ADVERTISEMENT);
        
        addImages(jsonObject, item);
        addTextProperties(jsonObject, item);
        
        // add advertisement link
        String link = JSONExtractor.getString(jsonObject, "link");
        item.putProperty(LINK, link);
        
        return item;
    }
    
       
    /**
     * Reads up to four optional date windows, each only when its JSON object exists. Recording
     * URLs go into the product's own table through setVideoUrl instead of the property table.
     * Products are not cached.
     */
    public static ContentItem parseProduct(JSONObject jsonObject)
    {
        ProductItem item = new ProductItem();
    
        addCommonProperties(jsonObject, item);
        item.setSelectable(false);
        item.setType(ContentType.PRODUCT);

        
        if(jsonObject.has("onair"))
        {
            JSONObject onairObject = JSONExtractor.getObject(jsonObject, "onair");
            Date onairStart = TextHelper.parseUtcTime(JSONExtractor.getString(onairObject, "start"));
            Date onairEnd = TextHelper.parseUtcTime(JSONExtractor.getString(onairObject, "end"));
            item.setOnairWindow(onairStart, onairEnd);
        }
        
        if(jsonObject.has("access"))
        {
            JSONObject accessObject = JSONExtractor.getObject(jsonObject, "access");
            Date accessStart = TextHelper.parseUtcTime(JSONExtractor.getString(accessObject, "start"));
            Date accessEnd = TextHelper.parseUtcTime(JSONExtractor.getString(accessObject, "end"));
            item.setAccessWindow(accessStart, accessEnd);
        }
               
        if(jsonObject.has("purchase"))
        {
            JSONObject purchaseObject = JSONExtractor.getObject(jsonObject, "purchase");
            Date purchaseStart = TextHelper.parseUtcTime(JSONExtractor.getString(purchaseObject, "start"));
            Date purchaseEnd = TextHelper.parseUtcTime(JSONExtractor.getString(purchaseObject, "end"));
            item.setPurchaseWindow(purchaseStart, purchaseEnd);
        }
        
        if(jsonObject.has("recording"))
        {
            JSONObject recordingObject = JSONExtractor.getObject(jsonObject, "recording");
            // Recording dates come from the nested visibility object, not from the recording
            // object itself.
            JSONObject recordObject = JSONExtractor.getObject(recordingObject, "visibility");
            Date recordingStart = TextHelper.parseUtcTime(JSONExtractor.getString(recordObject, "start"));
            Date recordingEnd = TextHelper.parseUtcTime(JSONExtractor.getString(recordObject, "end"));
            item.setRecordingWindow(recordingStart, recordingEnd);
            
            if(recordingObject.has("contents"))
            {
                JSONArray contentsArray = JSONExtractor.getArray2(recordingObject, "contents");
                for(int i=0; i<contentsArray.length(); i++)
                {
                    JSONObject contentObject = JSONExtractor.getObjectAt(contentsArray, i);
                    String type = JSONExtractor.getString(contentObject, "type");
                    String url = JSONExtractor.getString(contentObject, "url");
                    
                    // Unrecognised types are ignored, and a repeated type replaces the earlier URL
                    // for that key.
                    if(type.equals("phls/octoshape"))
                    {
                        item.setVideoUrl(URL_PHLS_OCTOSHAPE, url);
                    }
                    else if(type.equals("hls/octoshape"))
                    {
                        item.setVideoUrl(URL_HLS_OCTOSHAPE, url);
                    }
                    else if(type.equals("hls"))
                    {
                        item.setVideoUrl(URL_HLS, url);
                    }
                    else if(type.equals("hls/akamai"))
                    {
                        item.setVideoUrl(URL_HLS_AKAMAI, url);
                    }
                    else if(type.equals("hls/playready"))
                    {
                        item.setVideoUrl(URL_PLAY_READY, url);
                    }
                }
            }
        }
        
        // The common steps run after the windows. addTextProperties also stores the ordinary
        // content URLs, which getDescription uses only while the recording window is not current.
        addImages(jsonObject, item);
        addTextProperties(jsonObject, item);
        addPlayer(jsonObject, item);
        addParentalRating(jsonObject, item);
        
        return item;
    }

    
    /**
     * Each entry goes through addImage, which drops unknown roles; a later image of the same type
     * replaces an earlier one.
     */
    private static void addImages(JSONObject jsonObject, MediaItem item)
    {
        // process JSON array for images
        JSONArray images = JSONExtractor.getArray2(jsonObject, "img");
        
        for(int i=0; i<images.length(); i++)
            addImage(item, JSONExtractor.getObjectAt(images, i));
    }

    
    /**
     * Copies optional JSON fields into properties, each only when present, then derives the stream
     * URLs and the provider. Its order matters: addContentUrls must run before addProviderInfo,
     * and both must run before addPlayer, which the parsers call afterwards.
     */
    private static void addTextProperties(JSONObject jsonObject, MediaItem item)
    {
        // KEYWORDS holds the tags array as JSON text, so addProviderInfo finds provider keywords
        // by substring search in it.
        String keywords = JSONExtractor.getArray2(jsonObject, "tags").toString();
        item.putProperty(KEYWORDS, keywords);

        // Replaces the description from addCommonProperties only when txt exists; otherwise that
        // value stays.
        if(jsonObject.has("txt"))
        {
            String description = getDescription(jsonObject);
            item.putProperty(DESCRIPTION, description);
        }
        
        if(jsonObject.has("year"))
        {
            String release = JSONExtractor.getString(jsonObject, "year");
            item.putProperty(FIRST_RELEASED, release);
        }

        if(jsonObject.has("duration"))
        {
            String duration = JSONExtractor.getString(jsonObject, "duration");
            item.putProperty(DURATION, duration);
        }

        if(jsonObject.has("season"))
        {
            String seasonNumber = JSONExtractor.getString(jsonObject, "season");
            item.putProperty(SEASON_NUMBER, seasonNumber);
        }

        if(jsonObject.has("episode"))
        {
            String episodeNumber = JSONExtractor.getString(jsonObject, "episode");
            item.putProperty(EPISODE_NUMBER, episodeNumber);
        }
        
        if(jsonObject.has("channel_number"))
        {
            String logicalNumber = JSONExtractor.getString(jsonObject, "channel_number");
            item.putProperty(LOGICAL_NUMBER, logicalNumber);
        }
        
        if(jsonObject.has("firstPrice"))
        {
            String first_price = JSONExtractor.getString(jsonObject, "firstPrice");
            
            if(jsonObject.has("currency"))
            {
                String currency = JSONExtractor.getString(jsonObject, "currency");
                // Only the first character of the currency is appended. Example: firstPrice "49"
                // with currency "SEK" gives "49 S", and an empty currency leaves "49".
                if(currency.length() > 0)
                    first_price = first_price+" "+currency.substring(0, 1);
            }
            
            item.putProperty(PRICE, first_price);
        }
        
        if(jsonObject.has("location"))
        {
            String location = JSONExtractor.getString(jsonObject, "location");
            item.putProperty(LOCATION, location);
        }

        // add OctoShape Paywall URL corresponding to "use" field in JSON data
        if(authenticationPairs != null && jsonObject.has("authentication"))
        {
            JSONObject authentication = JSONExtractor.getObject(jsonObject, "authentication");
            String use = JSONExtractor.getString(authentication, "use");
            // Every matching pair writes the same property, so when several pairs share a use
            // value the last one wins.
            for (Pair<String, String> entry : authenticationPairs)
            {
                if(entry.first.equals(use))
                    item.putProperty(OCTOSHAPE_PAYWALL_URL, entry.second);
            }
        }
        
        // add subscription tags and, for a single tag, the Adobe Pass resource ID
        if(jsonObject.has("sub"))
        {
            // The split works on the JSON text, so a one-element array such as ["x"] yields the
            // whole text ["x"] as its single piece.
            String subscriptionTags = JSONExtractor.getArray2(jsonObject, "sub").toString();
            item.putProperty(SUBSCRIPTION_ID_TABLE, subscriptionTags);
            
            String[] tagArray = subscriptionTags.split(","); // split combined tags
            if(tagArray.length == 1)
                item.putProperty(ADOBE_PASS_RESOURCE_ID, tagArray[0]);
        }
        
        // Content URLs must be stored first, because addProviderInfo copies URL_HLS into URL.
        addContentUrls(jsonObject, item);
        addProviderInfo(item);
        
        if(jsonObject.has("ndvr_buffer"))
        {
            // Appends three zeros to the text, so "30" becomes "30000"; the value is not checked
            // to be numeric.
            String buffer = JSONExtractor.getString(jsonObject, "ndvr_buffer")+"000";
            item.putProperty(NDVR_BUFFER_SIZE, buffer);
        }
        
        if(jsonObject.has("videoad_id"))
        {
            String videoAdId = JSONExtractor.getString(jsonObject, "videoad_id");
            item.putProperty(VIDEO_AD_ID, videoAdId);
        }
    }

    /**
     * Maps each content entry's type onto a URL property key; a repeated type replaces the earlier
     * URL. The provider is set if any url, of any type, starts with the scheme tested below.
     */
    private static void addContentUrls(JSONObject jsonObject, MediaItem item)
    {
        if(jsonObject.has("content"))
        {
            boolean isOctoshape = false;
            
            JSONArray content = JSONExtractor.getArray2(jsonObject, "content");
            for(int i=0; i<content.length(); i++)
            {
                JSONObject object = JSONExtractor.getObjectAt(content, i);
                String type = JSONExtractor.getString(object, "type");
                String url = JSONExtractor.getString(object, "url");
                
                if(type.equals("phls/octoshape"))
                {
                    item.putProperty(URL_PHLS_OCTOSHAPE, url);
                }
                else if(type.equals("hls/octoshape"))
                {
                    item.putProperty(URL_HLS_OCTOSHAPE, url);
                }
                else if(type.equals("hls"))
                {
                    item.putProperty(URL_HLS, url);
                }
                else if(type.equals("hls/akamai"))
                {
                    item.putProperty(URL_HLS_AKAMAI, url);
                }
                else if(type.equals("hls/playready"))
                {
                    item.putProperty(URL_PLAY_READY, url);
                }
                
                if(url.startsWith("octoshape://"))
                    isOctoshape = true;
            }
            
            if(isOctoshape)
            {
                // set value to match converted keyword
                item.putProperty(CONTENT_PROVIDER, "provider:octoshape");
                
                // URL takes URL_HLS, which is an empty string when no plain hls entry was present.
                item.putProperty(URL, item.getProperty(URL_HLS));
            }
        }
    }

    /**
     * Runs after addContentUrls, so a keyword in the tags can set or repeat the provider chosen
     * from the content URLs. If both keywords appear, the first test takes precedence.
     */
    private static void addProviderInfo(MediaItem item)
    {
        String tags = item.getProperty(KEYWORDS);
        
        if(tags.contains("provider:octoshape"))
        {
            // set value to match converted keyword
            item.putProperty(CONTENT_PROVIDER, "provider:octoshape");
            item.putProperty(URL, item.getProperty(URL_HLS));
        }
        else if(tags.contains("provider:youtube"))
        {
            item.putProperty(CONTENT_PROVIDER, "provider:youtube");
            
            String url = item.getProperty(URL_HLS);
            item.putProperty(URL, url);
            
            // The id is everything after the marker, including any later query text. Examples:
            // "watch?v=abc" gives "abc", and a URL ending in "be/xyz" gives "xyz". index > 0 means
            // a marker at position 0 is not accepted.
            int index = url.indexOf("v=");
            String id = "";
            
            if(index > 0 && url.length() > index+2)
                id = url.substring(index+2);
            else
            {
                index = url.indexOf("be/");
                if(index > 0 && url.length() > index+3)
                    id = url.substring(index+3);
            }
            
            // An empty id is still stored, so YOUTUBE_ID always exists for items that carry this
            // keyword.
            if(id.isEmpty())
                Log.w(TAG, "addProperties() - WARNING - failed to parse id: "+url);
            
            item.putProperty(YOUTUBE_ID, id);
        }
    }
    
    /**
     * Only entries whose service platform equals android become related-link children; all others
     * are dropped.
     */
    private static void addRelatedLinks(JSONObject jsonObject, MediaItem item)
    {
        JSONArray related = JSONExtractor.getArray2(jsonObject, "related");
        for (int i=0; i<related.length(); i++)
        {
            JSONObject relatedObject = JSONExtractor.getObjectAt(related, i);
            JSONObject serviceObject = JSONExtractor.getObject(relatedObject, "service");
            String platform = JSONExtractor.getString(serviceObject, "platform");

            if(platform.equals("android"))
                item.addChild2(parseRelatedLink(relatedObject));
        }
    }
    
    /**
     * Priority runs from the first provider test to the default player, so an item matching
     * neither keyword gets defaultPlayer.
     */
    public static PlayerType playerTypeFor(ContentItem item)
    //================================================
    {
        if(isYoutubeItem(item))
            return PlayerType.YOUTUBE;

        if(isOctoshapeItem(item))
            return PlayerType.OCTOSHAPE_MEDIA_PLAYER;
        
        return defaultPlayer;
    }
    
    public static boolean isYoutubeItem(ContentItem item)
    //================================================
    {
        return hasPropertyValue(item, CONTENT_PROVIDER, "provider:youtube");
    }
   
    public static boolean isOctoshapeItem(ContentItem item)
    //================================================
    {
        return hasPropertyValue(item, CONTENT_PROVIDER, "provider:octoshape");
    }
    
    /**
     * For MediaItem, absent keys read as an empty string, so this returns false instead of
     * failing.
     */
    private static boolean hasPropertyValue(ContentItem item, MetadataKey property, String value)
    //===========================================================================================
    {
        return item.getProperty(property).equals(value);
    }
    
    /**
     * Ignores the JSON and reads only the item's properties, so it must run after
     * addTextProperties.
     */
    private static void addPlayer(JSONObject jsonObject, MediaItem item)
    //================================================
    {
        item.setPlayerType(playerTypeFor(item));
    }
    
    
    /**
     * Does nothing unless the JSON has parental_rating and rating systems are configured. An
     * unknown system name leaves both the system and the rating unset.
     */
    private static void addParentalRating(JSONObject jsonObject, MediaItem item)
    //======================================================================
    {
        if(jsonObject.has("parental_rating") && parentalRatingSystems != null)
        {
            JSONObject ratingObject = JSONExtractor.getObject(jsonObject, "parental_rating");
            
            ParentalRatingSystem ratingSystem = findRatingSystem(JSONExtractor.getString(ratingObject, "system"));
            
            if(ratingSystem != null)
            {
                item.setRatingSystem(ratingSystem);
                
                String ratingValue = JSONExtractor.getString(ratingObject, "value");
                
                // VOD unless the item is a channel or a program, in which case LINEAR.
                String contentType = "VOD";
                if(item instanceof LiveContainer || item instanceof ProgramItem)
                    contentType = "LINEAR";
                
                ParentalRating rating = findParentalRating2(ratingSystem, contentType, ratingValue);
                
                // Can store null when no rating matches both type and value.
                item.setParentalRating(rating);
            }
        }
        
    }
    
    /**
     * Returns the first configured system whose name equals the given name, or null after logging
     * an error.
     */
    private static ParentalRatingSystem findRatingSystem(String name)
    //================================================================
    {
        ParentalRatingSystem selectedSystem = null;
        
        if(parentalRatingSystems != null)
        {
            for(ParentalRatingSystem system : parentalRatingSystems)
            {
                if(system.getName().equals(name))
                {
                    selectedSystem = system;
                    break;
                }
            }
        }
        
        if(selectedSystem == null)
            Log.e(TAG, "findParentalRatingSystem() - ERROR - unable to find: "+name);

        return selectedSystem;
    }

    /**
     * A rating must match both the content type and the value; the first match in the system's
     * list wins.
     */
    private static ParentalRating findParentalRating2(ParentalRatingSystem system, String type, String value)
    //================================================================================
    {
        ParentalRating selectedRating = null;
        Vector<ParentalRating> ratings = system.getRatings();
        
        for(ParentalRating rating : ratings)
        {
            if(rating.getType().equals(type))
            {
                if(rating.getValue().equals(value))
                {
                    selectedRating = rating;
                    break;
                }
            }
        }
        
        if(selectedRating == null)
        {
            Log.e(TAG, "findParentalRating() - ERROR - unable to find: "+value);
        }
        return selectedRating;
    }

    private static ParentalRatingSystem getDefaultRatingSystem()
    //===========================================================
    {
        // the first system is used as the default one
        if(parentalRatingSystems != null && !parentalRatingSystems.isEmpty())
            return parentalRatingSystems.firstElement();

        // in case we don't have any parental rating systems
        return null; 
    }

    /**
     * Converts the role through DataTypeConverter and drops images whose role maps to INVALID; a
     * later image of the same type replaces an earlier one.
     */
    private static void addImage(MediaItem item, JSONObject object)
    //============================================================
    {
        String url = JSONExtractor.getString(object, "url");
        String role = JSONExtractor.getString(object, "type");
    
        ImageType type = DataTypeConverter.toImageType(role);
        if(type != ImageType.INVALID)
            item.putImage(type,  url);
    }
    
}
