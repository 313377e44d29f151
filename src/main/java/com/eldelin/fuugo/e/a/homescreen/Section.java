/*
 * Container of content items for the home screen, with a numeric id and a property table whose
 * TITLE is set when the section is built. Most display and playback queries from ContentContainer
 * get fixed answers. Children sit in a Vector that is searched recursively by id. Optional size
 * and image style settings are stored alongside.
 */
package com.eldelin.fuugo.e.a.homescreen;

import android.util.Log;
import android.widget.ImageView;

import com.eldelin.fuugo.catalog.media.ContentContainer;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.ParentalRating;
import com.eldelin.fuugo.catalog.media.ParentalRatingSystem;
import com.eldelin.fuugo.player.PlayerType;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class Section implements ContentContainer {

    private final int id;
    private final ContentItem.ContentType type;
    /**
     * Hashtable rejects null values, so building a section with a null title throws
     * NullPointerException.
     */
    private Hashtable<ContentItem.MetadataKey, String> properties = new Hashtable<ContentItem.MetadataKey, String>();
    private Vector<ContentItem> items;
    private Dimensions dimensions = null;
    private ImageStyle imageStyle = null;

    @Deprecated
    public Section(int id, String title) {
        this.id = id;
        properties.put(ContentItem.MetadataKey.TITLE, title);
        this.type = null;
        this.items = new Vector<ContentItem>();
    }

    public Section(ContentItem.ContentType type, int id, String title, Vector<ContentItem> children){
        this.id = id;
        properties.put(ContentItem.MetadataKey.TITLE, title);
        this.type = type;
        this.items = children;
        // A null children vector becomes an empty one; a non-null one is stored as given, so the
        // caller's Vector is shared.
        if(this.items == null){
            this.items = new Vector<ContentItem>();
        }
    }

    @Override
    public String toString() {
        return "Section@title=" + properties.get(ContentItem.MetadataKey.TITLE);
    }

    @Override
    public int getNumericId() {
        return id;
    }

    @Override
    public void addChild(ContentItem item) {
        // Skips an item already present by equals, unlike insertItem, which adds duplicates and
        // throws ArrayIndexOutOfBoundsException for an index past the end.
        if (!items.contains(item)) items.add(item);
    }

    public void insertItem(ContentItem item, int index) {
        items.insertElementAt(item, index);
    }

    public void setItems(Vector<ContentItem> items) {
        this.items = items;
    }

    @Override
    public Vector<ContentItem> getChildren() {
        return items;
    }

    @Override
    public ContentItem getChild(int id) {
        // Depth-first: each item is checked itself, then searched inside if it is a
        // ContentContainer, before the next item; returns the first match or null.
        for (ContentItem item : items) {
            if (item.getNumericId() == id) return item;
            if (item instanceof ContentContainer) {
                item = ((ContentContainer) item).getChild(id);
                if (item != null) return item;
            }
        }
        return null;
    }

    public boolean containsItem(ContentItem item) {
        return items.contains(item);
    }

    public void removeItem(ContentItem item) {
        items.removeElement(item);
    }

    @Override
    public void reload() {
        // Only empties the children; properties, dimensions and image style stay.
        items.clear();
    }

    @Override
    public boolean containsChild(ContentItem.MetadataKey key) {
        // Checks the property table for the key; the children are not looked at.
        return properties.containsKey(key);
    }

    @Override
    public String getProperty(ContentItem.MetadataKey key) {
        // Missing keys read as an empty string rather than null.
        return properties.containsKey(key) ? properties.get(key) : "";
    }

    @Override
    public int getIntProperty(ContentItem.MetadataKey key, int def) {
        try {
            // A missing key yields "", which fails to parse, so def comes back with a warning,
            // e.g. a missing key with def 3 returns 3, while a stored "12" returns 12.
            def = Integer.parseInt(getProperty(key));
        } catch (NumberFormatException e) {
            Log.w("Section", "getIntProperty() - " + this + " doesn't have Property: " + key);
        }
        return def;
    }

    public void setDimensions(Dimensions dimensions) {
        this.dimensions = dimensions;
    }

    public void setImageStyle(ImageStyle imageStyle) {
        this.imageStyle = imageStyle;
    }

    @Override
    public ContentItem.ContentType getType() {
        return type;
    }

    @Override
    public PlayerType getPlayability() {
        return PlayerType.NOT_PLAYABLE;
    }

    @Override
    public boolean isNavigable() {
        return true;
    }

    @Override
    public void setExpanded(boolean expanded) {}

    @Override
    public String getTitle() {
        // The stored TITLE is not used here; it is only reachable through getProperty(TITLE).
        return "";
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public boolean hasImage(ContentItem.ImageType areaType) {
        return false;
    }

    @Override
    public String getImageUrl2(ContentItem.ImageType areaType) {
        return "";
    }

    @Override
    public boolean isFocusable() {
        // True if any child is focusable, so an empty section is never focusable.
        for (ContentItem item : items) {
            if (item.isFocusable()) return true;
        }
        return false;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public Vector<ContentItem> getChildrenFor(ContentItem.ContentType contentType) {
        return new Vector<ContentItem>();
    }

    @Override
    public ParentalRatingSystem getRatingSystem() {
        return null;
    }

    @Override
    public ParentalRating getParentalRating() {
        return null;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Deprecated
    public Vector<ContentItem> getPlayableItems() {
        // Collects items whose isHidden() is true, and looks one level into a child container only
        // when that item itself is not hidden.
        Vector<ContentItem> playable = new Vector<ContentItem>();
        for (ContentItem item : items) {
            if (item.isHidden()) playable.add(item);
            else if (item instanceof ContentContainer) {
                for (ContentItem video : ((ContentContainer) item).getChildren()) {
                    if (video.isHidden()) playable.add(video);
                }
            }
        }
        return playable;
    }

    @Deprecated
    public int getItemCount() {
        return items.size();
    }

    @Deprecated
    public int indexOfItem(ContentItem item) {
        return items.indexOf(item);
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    public static class ImageStyle {

        public final ImageView.ScaleType scaleType;
        public final int width;
        public final int height;

        private ArrayList<Object> extras = new ArrayList<Object>();

        /**
         * The argument order is width, scale type, height.
         */
        public ImageStyle(int width, ImageView.ScaleType scaleType, int height) {
            this.width = width;
            this.scaleType = scaleType;
            this.height = height;
        }
    }

    public static class Dimensions {

        public final int width;
        public final int height;

        public Dimensions(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
