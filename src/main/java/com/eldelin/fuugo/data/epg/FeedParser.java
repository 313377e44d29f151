/*
 * Turns an XML feed string into a flat list of content items. parseFeed and parseLiveStream each
 * open a pull parser on the string, step to the root element and walk its children. Each
 * recognised child element is read by the inherited parse helpers into a JSON object, checked by
 * GeoFilter and SubscriptionFilter, and only then built into a ContentItem by JceMediaItemFactory.
 * Entries the filters reject come back as null and are dropped by addIfNotNull, and unrecognised
 * elements are skipped whole. Every reader is static and works only on the XmlPullParser passed
 * down, so a parser instance carries no state between calls.
 */
package com.eldelin.fuugo.data.epg;

import android.util.Xml;

import com.eldelin.fuugo.catalog.media.ContentContainer;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.ContentItem.MetadataKey;
import com.eldelin.fuugo.parser.ContentXmlParser;
import com.eldelin.fuugo.jce.JceMediaItemFactory;
import com.eldelin.fuugo.filter.GeoFilter;
import com.eldelin.fuugo.filter.JSONExtractor;
import com.eldelin.fuugo.filter.SubscriptionFilter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FeedParser extends ContentXmlParser {

    /**
     * Entry point for every feed type except EPG live streams; the root element's name is not
     * checked, only its children are dispatched.
     */
    public Vector<ContentItem> parseFeed(String xml) throws XmlPullParserException, IOException {
        return parse(xml);
    }
	
	private Vector<ContentItem> parse(String xml) throws XmlPullParserException, IOException {
        // The bytes use the platform default charset, and the null encoding handed to setInput
        // lets the pull parser detect it; nextTag then lands on the root start tag, which is where
        // parseUrlElement expects to begin.
        InputStream in = new ByteArrayInputStream(xml.getBytes());
	    try {
	    	XmlPullParser xpp = Xml.newPullParser();
	        xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
	        xpp.setInput(in, null);
	        xpp.nextTag();
	        return parseUrlElement(xpp);
	    } finally {
	        in.close();
	    }
	}
	
	/**
	 * Reads the children of the element the parser currently stands on and stops at that element's
	 * end tag. Each reader consumes its whole child element, so the first END_TAG this loop sees
	 * is the parent's own.
	 */
	private static Vector<ContentItem> parseUrlElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        Vector<ContentItem> tracks = new Vector<ContentItem>();
	    while (parser.next() != XmlPullParser.END_TAG) {
	        if (parser.getEventType() != XmlPullParser.START_TAG) {
	            continue;
	        }
	        String name = parser.getName();
            if (name.equals("playlist")) {
	        	addIfNotNull(tracks, readPlaylist(parser));
            } else if (name.equals("livestream")) {
            	addIfNotNull(tracks, readLivestreamEntry(parser));
            } else if (name.equals("show")) {
                addIfNotNull(tracks, readShow(parser));
            } else if (name.equals("movie")) {
                addIfNotNull(tracks, readMovie(parser, "movie"));
            } else if (name.equals("contents")) {
	        	// A contents element replaces everything collected so far and ends the loop, so
	        	// later siblings are never read; e.g. a root holding a show followed by contents
	        	// yields only the shows inside contents.
	        	tracks = readContents(parser);
                break;
            } else if (name.equals("channel")) {
                // A channel wrapper is read by recursing over its own children; that result
                // likewise replaces earlier items and stops the scan of the current level.
                tracks = parseUrlElement(parser);
                break;
            } else if (name.equals("item")) {
                // Unlike the other branches, this result is added without a null check, and the
                // item reader applies no geo or subscription filter.
                tracks.add(readItem(parser));
            } else if (name.equals("product")) {
                addIfNotNull(tracks, readProduct(parser));
            } else {
	        	skipElement(parser, "readFile()");
	        }
	    }  
	    return tracks;
	}

    /**
     * Drops the null that each read method returns when the filters reject an entry.
     */
    private static void addIfNotNull(Vector<ContentItem> track, ContentItem item) {
        if (item != null) {
            track.add(item);
        }
    }

    /**
     * Reads an EPG response whose root must be a livestream element; unlike parseFeed, any other
     * root makes require throw XmlPullParserException.
     */
    public Vector<ContentItem> parseLiveStream(String xml) throws XmlPullParserException, IOException {
        InputStream in = new ByteArrayInputStream(xml.getBytes());
	    try {
	    	XmlPullParser xpp = Xml.newPullParser();
	        xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
	        xpp.setInput(in, null);
	        xpp.nextTag();
	        return readLiveStream(xpp);
	    } finally {
	        in.close();
	    }
	}
	
	/**
	 * Collects one item for each program child that passes the filters; every other child is
	 * skipped.
	 */
	private static Vector<ContentItem> readLiveStream(XmlPullParser parser) throws XmlPullParserException, IOException {
	    parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "livestream");
	    Vector<ContentItem> entries = new Vector<ContentItem>();
	    while (parser.next() != XmlPullParser.END_TAG) {
	        if (parser.getEventType() != XmlPullParser.START_TAG) {
	            continue;
	        }
	        String name = parser.getName();
	        if (name.equals("program")) {
	            addIfNotNull(entries, readProgram(parser));
	        } else {
	        	skipElement(parser, "readEpgFile()");
	        }
	    }  
	    return entries;
	}

	/**
	 * Builds a playlist from the parsed JSON and, when the JSON carries a clips array, appends
	 * each allowed clip to the playlist's children. Returns null when the playlist itself is
	 * filtered out, in which case its clips are never looked at.
	 */
	private static ContentItem readPlaylist(XmlPullParser parser) throws XmlPullParserException, IOException {
        final JSONObject json = parsePlaylist(parser);
        ContentContainer playlist = null;
        if (GeoFilter.isAllowed(json) && SubscriptionFilter.isAllowed(json)) {
            playlist = (ContentContainer) JceMediaItemFactory.parsePlaylist(json);
            if (json.has("clips")) {
                final Vector<ContentItem> clips = playlist.getChildren();
                final JSONArray arr = JSONExtractor.getArray2(json, "clips");
                for (int i = 0; i < arr.length(); i++) {
                    final JSONObject obj = JSONExtractor.getObjectAt(arr, i);
                    if (GeoFilter.isAllowed(obj) && SubscriptionFilter.isAllowed(obj)) {
                        final ContentItem clip = JceMediaItemFactory.parseClip(obj);
                        // Deduplicates against children already in the playlist, including any the
                        // factory placed there; e.g. clips with ids A, B, A leave only A and B
                        // added.
                        if (!containsUniqueId(clips, clip)) {
                            clips.add(clip);
                        }
                    }
                }
            }
        }
        return playlist;
	}

    /**
     * Only an item that carries a UNIQUE_ID can count as a duplicate; one without it returns false
     * and is always appended. Otherwise it is a linear scan comparing each existing item's
     * UNIQUE_ID string with the new one.
     */
    private static boolean containsUniqueId(Vector<ContentItem> items, ContentItem item) {
        if (item.containsChild(MetadataKey.UNIQUE_ID)) {
            final String key = item.getProperty(MetadataKey.UNIQUE_ID);
            for (ContentItem itm : items) {
                final String uid = itm.getProperty(MetadataKey.UNIQUE_ID);
                if (uid.equals(key)) {
                    return true;
                }
            }
        }
        return false;
    }

	/**
	 * The tag picks the factory method, movie building a movie and any other tag a clip, and is
	 * also handed to parseClip as the element name to read.
	 */
	private static ContentItem readMovie(XmlPullParser parser, String tag) throws XmlPullParserException, IOException {
        final JSONObject json = parseClip(parser, tag);
        ContentItem item = null;
        if (GeoFilter.isAllowed(json) && SubscriptionFilter.isAllowed(json)) {
            item = tag.equals("movie") ? JceMediaItemFactory.parseMovie(json) : JceMediaItemFactory.parseClip(json);
        }
        return item;
	}

	/**
	 * Same filter-then-build pattern as the other readers, for a livestream entry in a regular
	 * feed.
	 */
	private static ContentItem readLivestreamEntry(XmlPullParser parser) throws IOException, XmlPullParserException {
        final JSONObject json = parseLivestream(parser);
        ContentItem item = null;
        if (GeoFilter.isAllowed(json) && SubscriptionFilter.isAllowed(json)) {
            item = JceMediaItemFactory.parseLiveStream(json);
        }
        return item;
	}

    /**
     * Reads only the show children of a contents element; everything else inside it is skipped.
     */
    private static Vector<ContentItem> readContents(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "contents");
        Vector<ContentItem> entries = new Vector<ContentItem>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("show")) {
                addIfNotNull(entries, readShow(parser));
            } else {
                skipElement(parser, "readContents()");
            }
        }
        return entries;
    }

    private static ContentItem readShow(XmlPullParser parser) throws XmlPullParserException, IOException {
        final JSONObject json = parseShow(parser);
        ContentItem item = null;
        if (GeoFilter.isAllowed(json) && SubscriptionFilter.isAllowed(json)) {
            item = JceMediaItemFactory.parseShow(json);
        }
        return item;
    }

    private static ContentItem readProgram(XmlPullParser parser) throws XmlPullParserException, IOException {
        final JSONObject json = parseProgram(parser);
        ContentItem item = null;
        if (GeoFilter.isAllowed(json) && SubscriptionFilter.isAllowed(json)) {
            item = JceMediaItemFactory.parseProgram(json);
        }
        return item;
    }

    private static ContentItem readProduct(XmlPullParser parser) throws XmlPullParserException, IOException {
        final JSONObject json = parseProduct(parser);
        ContentItem item = null;
        if (GeoFilter.isAllowed(json) && SubscriptionFilter.isAllowed(json)) {
            item = JceMediaItemFactory.parseProduct(json);
        }
        return item;
    }

    /**
     * Reads the legacy item format by assembling clip JSON by hand from the element's attributes
     * and children; the images and content arrays are attached to json before the loop below fills
     * them.
     */
    @Deprecated
    private static ContentItem readItem(XmlPullParser parser) throws IOException, XmlPullParserException {
        ContentItem item = null;
        final JSONObject json = new JSONObject();
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "item");
        JSONExtractor.addString(json, "keywords", parser.getAttributeValue(null, "keywords"));
        JSONExtractor.addString(json, "subscription", parser.getAttributeValue(null, "subscription"));
        JSONExtractor.addString(json, "type", "clip");
        JSONArray images = new JSONArray();
        JSONExtractor.addArray2(json, "images", images);
        JSONArray content = new JSONArray();
        JSONExtractor.addArray2(json, "content", content);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            final String name = parser.getName();
            if (name.equals("title")) {
                JSONExtractor.addString(json, "title", parseTextElement(parser, "title"));
            } else if (name.equals("description")) {
                JSONExtractor.addString(json, "description", parseTextElement(parser, "description"));
            } else if (name.equals("enclosure")) {
                content.put(readEnclosure(parser));
            } else if (name.equals("media:thumbnail")) {
                images.put(readThumbnail(parser));
            } else if (name.equals("link")) {
                // A link element decides the returned item outright, and if several appear the
                // last one wins.
                item = readLink(parser);
            } else if (name.equals("authentication")) {
                JSONExtractor.addObject2(json, "authentication", parseAuthentication(parser));
            } else {
                skipElement(parser, "readItem()");
            }
        }
        // a link element takes precedence over the clip built from the other elements
        return item == null ? JceMediaItemFactory.parseClip(json) : item;
    }

    /**
     * Precondition: the enclosure element has no children, so the single nextTag lands on its end
     * tag and the caller's loop carries on from there. The stream type is fixed to hls whatever
     * the element says.
     */
    @Deprecated
    private static JSONObject readEnclosure(XmlPullParser parser) throws IOException, XmlPullParserException {
        final JSONObject json = new JSONObject();
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "enclosure");
        JSONExtractor.addString(json, "type", "hls");
        JSONExtractor.addString(json, "url", parser.getAttributeValue(null, "url"));
        // jump to the "</enclosure>" tag
        parser.nextTag();
        return json;
    }

    /**
     * Same precondition as readEnclosure: the thumbnail element must be empty, and its type is
     * fixed to thumbnail.
     */
    @Deprecated
    private static JSONObject readThumbnail(XmlPullParser parser) throws IOException, XmlPullParserException {
        final JSONObject json = new JSONObject();
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "media:thumbnail");
        JSONExtractor.addString(json, "type", "thumbnail");
        JSONExtractor.addString(json, "url", parser.getAttributeValue(null, "url"));
        // jump to the "</media:thumbnail>" tag
        parser.nextTag();
        return json;
    }

    /**
     * The link's text becomes the url of a one-field JSON object, so the returned item is built as
     * a playlist carrying only that url.
     */
    @Deprecated
    private static ContentItem readLink(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "link");
        final JSONObject json = new JSONObject();
        String url = parseTextElement(parser, "link");
        JSONExtractor.addString(json, "url", url);
        return JceMediaItemFactory.parsePlaylist(json);
    }
}
