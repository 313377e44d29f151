/*
 * Turns a home screen XML document into a tree of JSONObject and JSONArray values that mirrors the
 * element nesting. parseXml wraps the string in a byte stream, positions an Android pull parser on
 * the root start tag and hands it to parseUrlElement, which descends through the homescreen, page,
 * section and rules readers. Every reader shares one parser cursor: it is entered on its element's
 * start tag and must return with the cursor on that element's end tag, so the caller's loop
 * resumes at the next sibling. Unknown children go to skipElement, and leaf items such as
 * playlists or movies are parsed by helpers from ContentXmlParser.
 */
package com.eldelin.fuugo.jce;

import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.eldelin.fuugo.filter.JSONExtractor;
import com.eldelin.fuugo.parser.ContentXmlParser;

public class HomeScreenParser extends ContentXmlParser {

    /**
     * Parses XML and creates a HomeScreen.
     *
     * @param xmlString the XML string to parse
     * @return a JSONObject representing the parsed file
     * @throws XmlPullParserException if parsing has no valid XML
     * @throws IOException            if string to input stream fails
     */
    public JSONObject parseXml(final String xmlString) throws
            XmlPullParserException, IOException {

        // Convert xmlString to input stream
        InputStream in = new ByteArrayInputStream(xmlString.getBytes());

        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespace processing off, getName returns tag names exactly as written, which
            // is what the string comparisons in every reader below test against.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // Supply the input stream to the parser, letting it detect the encoding
            parser.setInput(in, null);
            // nextTag skips leading whitespace and throws XmlPullParserException unless it then
            // reaches a tag, which leaves the cursor on the root start tag for parseUrlElement.
            parser.nextTag();

            // A parse error thrown from here propagates to the caller only after the finally block
            // has closed the stream.
            return parseUrlElement(parser);
        } finally {
            // Runs whether parsing returns or throws, so the stream is closed on every path.
            in.close();
        }
    }

    /**
     * Reads the fuugo root: its four attributes become string fields of the result, then each
     * homescreen or authentication child becomes a nested object under the same name. Example:
     * <fuugo version="3"><homescreen id="7"/></fuugo> gives version "3", passes null from
     * getAttributeValue for the three missing attributes to addString, and adds a homescreen
     * object with id "7" and an empty pages array; the self-closing child still yields START_TAG
     * then END_TAG, so readHomeScreen2 returns and the next next() reaches the fuugo end tag.
     */
    private static JSONObject parseUrlElement(final XmlPullParser parser)
            throws XmlPullParserException, IOException {
        // require throws XmlPullParserException unless the cursor is on a start tag named fuugo,
        // so a document with any other root is rejected.
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "fuugo");
        String version = parser.getAttributeValue(null, "version");
        String generated = parser.getAttributeValue(null, "generated");
        String refreshInterval = parser.getAttributeValue(null,
                "refreshInterval");
        String url = parser.getAttributeValue(null, "url");

        JSONObject jsonRoot = new JSONObject();
        JSONExtractor.addString(jsonRoot, "version", version);
        JSONExtractor.addString(jsonRoot, "generated", generated);
        JSONExtractor.addString(jsonRoot, "refreshInterval", refreshInterval);
        JSONExtractor.addString(jsonRoot, "url", url);

        // The loop stops at the first END_TAG that next() returns at this level; that is the
        // root's own end tag only because each child reader consumes through its child's end tag,
        // while text and whitespace events are passed over by the check below.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tagName = parser.getName();
            if (tagName.equals("homescreen")) {
                JSONExtractor.addObject2(jsonRoot, "homescreen",
                        readHomeScreen2(parser));
            } else if (tagName.equals("authentication")) {
                JSONExtractor.addObject2(jsonRoot, "authentication",
                        readAuthentication(parser));
            } else {
                // Any other child goes to skipElement with a label string; it has to leave the
                // cursor on that child's end tag, just as the readers do, or this loop would end
                // early.
                skipElement(parser, "readFuugo()");
            }
        }
        return jsonRoot;
    }

    /**
     * Builds the homescreen object from four string attributes and a pages array attached
     * unconditionally, then adds authentication, parental_rating_reference and videoads entries
     * only when those children appear.
     */
    private static JSONObject readHomeScreen2(final XmlPullParser parser)
            throws XmlPullParserException, IOException {
        // Entered from parseUrlElement only on a homescreen start tag, so this require repeats
        // that check and guards direct callers.
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "homescreen");

        String id = parser.getAttributeValue(null, "id");
        String title = parser.getAttributeValue(null, "title");
        String version = parser.getAttributeValue(null, "version");
        String adImageUrl = parser.getAttributeValue(null,
                "advertisement_image_url");

        JSONObject meta = new JSONObject();
        JSONExtractor.addString(meta, "id", id);
        JSONExtractor.addString(meta, "title", title);
        JSONExtractor.addString(meta, "version", version);
        JSONExtractor.addString(meta, "advertisement_image_url", adImageUrl);

        JSONArray pages = new JSONArray();
        // Attached before the loop and filled afterwards through this local reference, one page
        // per page child in document order.
        JSONExtractor.addArray2(meta, "pages", pages);

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tagName = parser.getName();
            if (tagName.equals("page")) {
                // Each readPage2 call returns with the cursor on the page end tag, so the loop
                // continues with the next sibling of that page.
                pages.put(readPage2(parser));
            } else if (tagName.equals("authentication")) {
                JSONExtractor.addObject2(meta, "authentication",
                        readAuthentication(parser));
            } else if (tagName.equals("parental_rating_reference")) {
                JSONExtractor.addObject2(meta, "parental_rating_reference",
                        readParentalRatingReference2(parser));
            } else if (tagName.equals("videoads")) {
                // videoads is stored as an array rather than an object, because readVideoAds2
                // returns the list of videoad entries directly.
                JSONExtractor.addArray2(meta, "videoads",
                        readVideoAds2(parser));
            } else {
                skipElement(parser, "readHomeScreen()");
            }
        }
        return meta;
    }

    /**
     * Parses a page element, since all previous elements are processed.
     *
     * @param parser an XmlPullParser item
     * @return a JSONObject representing the page element
     * @throws IOException            if handling elements fail
     * @throws XmlPullParserException if parsing gets wrong
     */
    private static JSONObject readPage2(final XmlPullParser parser)
            throws IOException, XmlPullParserException {
        // There is no require here: the caller dispatches only on a page start tag, so the cursor
        // is already there. The pageType attribute is stored under the key type, the title child's
        // text under title, and each section child is appended to sections.
        String id = parser.getAttributeValue(null, "id");
        String textualId = parser.getAttributeValue(null, "textual_id");
        String uniqueId = parser.getAttributeValue(null, "unique_id");
        String pageType = parser.getAttributeValue(null, "pageType");
        JSONObject page = new JSONObject();
        JSONExtractor.addString(page, "id", id);
        JSONExtractor.addString(page, "textual_id", textualId);
        JSONExtractor.addString(page, "unique_id", uniqueId);
        JSONExtractor.addString(page, "type", pageType);

        JSONArray sections = new JSONArray();
        JSONExtractor.addArray2(page, "sections", sections);

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tagName = parser.getName();
            if (tagName.equals("title")) {
                String title = parseTextElement(parser, "title");
                JSONExtractor.addString(page, "title", title);
            } else if (tagName.equals("section")) {
                sections.put(readSection2(parser));
            } else {
                skipElement(parser, "readPage()");
            }
        }

        return page;
    }

    /**
     * Parses a section element, since all previous elements are processed.
     *
     * @param parser an XmlPullParser item
     * @return a JSONObject representing the section element
     * @throws IOException            if handling elements fail
     * @throws XmlPullParserException if parsing gets wrong
     */
    private static JSONObject
    readSection2(final XmlPullParser parser)
            throws IOException, XmlPullParserException {
        // Like readPage2, it relies on the caller having matched the section start tag. The six
        // named attributes plus url and maxSize are copied under their own attribute names.
        String id = parser.getAttributeValue(null, "id");
        String textualId = parser.getAttributeValue(null, "textual_id");
        String uniqueId = parser.getAttributeValue(null, "unique_id");
        String sectionType = parser.getAttributeValue(null, "sectionType");
        String contentType = parser.getAttributeValue(null, "contentType");
        String navigateTo = parser.getAttributeValue(null, "navigateTo");

        JSONObject section = new JSONObject();
        JSONExtractor.addString(section, "id", id);
        JSONExtractor.addString(section, "textual_id", textualId);
        JSONExtractor.addString(section, "unique_id", uniqueId);
        JSONExtractor.addString(section, "sectionType", sectionType);
        JSONExtractor.addString(section, "contentType", contentType);
        JSONExtractor.addString(section, "navigateTo", navigateTo);

        JSONExtractor.addString(section, "url",
                parser.getAttributeValue(null, "url"));
        JSONExtractor.addString(section, "maxSize",
                parser.getAttributeValue(null, "maxSize"));

        // items and related are attached before any child is read, so both keys exist even for a
        // section with no children; images, by contrast, is created only on the first image child
        // through getOrCreateArray.
        JSONArray items = new JSONArray();
        JSONExtractor.addArray2(section, "items", items);

        JSONArray related = new JSONArray();
        JSONExtractor.addArray2(section, "related", related);

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tagName = parser.getName();
            // Playlist, livestream, search, movie, application, advertisement, product and clip
            // children all go into the single items array in document order, so a consumer tells
            // them apart by what each helper puts in its object; related children go to their own
            // array.
            if (tagName.equals("title")) {
                String title = parseTextElement(parser, "title");
                JSONExtractor.addString(section, "title", title);
            } else if (tagName.equals("rules")) {
                JSONExtractor.addObject2(section, "rules", readRules2(parser));
            } else if (tagName.equals("playlist")) {
                items.put(parsePlaylist(parser));
            } else if (tagName.equals("livestream")) {
                items.put(parseLivestream(parser));
            } else if (tagName.equals("search")) {
                items.put(parseSearch(parser));
            } else if (tagName.equals("related")) {
                related.put(parseRelated(parser));
            } else if (tagName.equals("movie")) {
                items.put(parseMovie(parser));
            } else if (tagName.equals("application")) {
                items.put(parseApplication(parser));
            } else if (tagName.equals("advertisement")) {
                items.put(parseAdvertisement(parser));
            } else if (tagName.equals("product")) {
                items.put(parseProduct(parser));
            } else if (tagName.equals("image")) {
                // An image here is parsed with parseMediaLink, whereas an image inside rules goes
                // to readImage for its geometry, so the reader is chosen by the parent element,
                // not by the tag name alone.
                JSONArray images = getOrCreateArray(section, "images");
                images.put(parseMediaLink(parser, "image"));
            } else if (tagName.equals("clip")) {
                items.put(parseClip(parser, "clip"));
            } else {
                skipElement(parser, "readSection()");
            }
        }
        return section;
    }

    /**
     * Parses a rules element, since all previous elements are processed.
     *
     * @param parser an XmlPullParser item
     * @return a JSONObject representing the rules element
     * @throws IOException            if handling elements fail
     * @throws XmlPullParserException if parsing gets wrong
     */
    private static JSONObject readRules2(final XmlPullParser parser)
            throws IOException, XmlPullParserException {
        // Collects layout hints: sectionWidth and sectionHeight text goes to the short keys w and
        // h through addValue rather than addString, and the type attribute of section_image_type
        // is stored under section_image_type_hint. Like readPage2, it does not call require.
        JSONObject rules = new JSONObject();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tagName = parser.getName();
            if (tagName.equals("sectionWidth")) {
                String width = parseTextElement(parser, "sectionWidth");
                JSONExtractor.addValue(rules, "w", width);
            } else if (tagName.equals("sectionHeight")) {
                String heigth = parseTextElement(parser, "sectionHeight");
                JSONExtractor.addValue(rules, "h", heigth);
            } else if (tagName.equals("image")) {
                JSONObject img = readImage(parser);
                JSONExtractor.addObject2(rules, "image", img);
            } else if (tagName.equals("info")) {
                JSONExtractor.addObject2(rules, "info", readBoxInfo2(parser));
            } else if (tagName.equals("epg")) {
                JSONExtractor.addObject2(rules, "epg", parseEpg(parser));
            } else if (tagName.equals("section_image_type")) {
                JSONExtractor.addString(rules, "section_image_type_hint",
                        readSectionImageType(parser));
            } else {
                skipElement(parser, "readRules()");
            }
        }
        return rules;
    }

    /**
     * Parses an image element, since all previous elements are processed.
     *
     * @param parser an XmlPullParser item
     * @return a JSONObject representing the image element
     * @throws IOException            if handling elements fail
     * @throws XmlPullParserException if parsing gets wrong
     */
    private static JSONObject readImage(final XmlPullParser parser)
            throws IOException, XmlPullParserException {
        // Expects an empty image element such as <image x="0" y="0" width="100" height="50"/>,
        // which yields the keys x, y, w and h; the attributes width and height are renamed to w
        // and h.
        JSONObject image = new JSONObject();
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "image");

        String x = parser.getAttributeValue(null, "x");
        // Each attribute is logged before it is stored; a missing attribute is concatenated as the
        // text null.
        Log.i("HomeScreenParser", "... x: " + x);
        JSONExtractor.addValue(image, "x", x);

        String y = parser.getAttributeValue(null, "y");
        Log.i("HomeScreenParser", "... y: " + y);
        JSONExtractor.addValue(image, "y", y);

        String width = parser.getAttributeValue(null, "width");
        Log.i("HomeScreenParser", "... w: " + width);
        JSONExtractor.addValue(image, "w", width);

        String heigth = parser.getAttributeValue(null, "height");
        Log.i("HomeScreenParser", "... h: " + heigth);
        JSONExtractor.addValue(image, "h", heigth);

        // Unlike the loop-based readers, this does not walk children: nextTag must land on the
        // image end tag, and it throws XmlPullParserException if the element holds non-whitespace
        // text.
        parser.nextTag();
        return image;
    }

    /**
     * Parses an info element, since all previous elements are processed.
     *
     * @param parser an XmlPullParser item
     * @return a JSONObject representing the info element
     * @throws IOException            if handling elements fail
     * @throws XmlPullParserException if parsing gets wrong
     */
    private static JSONObject readBoxInfo2(final XmlPullParser parser)
            throws IOException, XmlPullParserException {
        // Reads the geometry of the info element the same way as readImage, passes titleVisible
        // and descriptionVisible to addBoolean2 as raw attribute strings, then walks the child
        // elements, keeping only an image child parsed by parseMediaLink.
        JSONObject boxInfo = new JSONObject();
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "info");

        String x = parser.getAttributeValue(null, "x");
        Log.i("HomeScreenParser", "... x: " + x);
        JSONExtractor.addValue(boxInfo, "x", x);

        String y = parser.getAttributeValue(null, "y");
        Log.i("HomeScreenParser", "... y: " + y);
        JSONExtractor.addValue(boxInfo, "y", y);

        String w = parser.getAttributeValue(null, "width");
        Log.i("HomeScreenParser", "... w: " + w);
        JSONExtractor.addValue(boxInfo, "w", w);

        String h = parser.getAttributeValue(null, "height");
        Log.i("HomeScreenParser", "... h: " + h);
        JSONExtractor.addValue(boxInfo, "h", h);

        String hasTitle = parser.getAttributeValue(null, "titleVisible");
        Log.i("HomeScreenParser", "... has title: " + hasTitle);
        JSONExtractor.addBoolean2(boxInfo, "titleVisible", hasTitle);

        String hasDescription = parser.getAttributeValue(null,
                "descriptionVisible");
        Log.i("HomeScreenParser", "... has description: " + hasDescription);
        JSONExtractor.addBoolean2(boxInfo, "descriptionVisible", hasDescription);

        // Unlike readImage, this loop consumes the children of info and stops on its end tag, so
        // info may contain nested elements.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tagName = parser.getName();
            if (tagName.equals("image")) {
                JSONObject image = parseMediaLink(parser, "image");
                JSONExtractor.addObject2(boxInfo, "image", image);
            } else {
                skipElement(parser, "readBoxInfo()");
            }
        }
        return boxInfo;
    }

    /**
     * Parses section_image_type element, since all previous elements are
     * processed.
     *
     * @param parser an XmlPullParser item
     * @return the type attribute of the section_image_type element
     * @throws XmlPullParserException if parsing gets wrong
     * @throws IOException            if handling elements fail
     */
    private static String readSectionImageType(final XmlPullParser parser)
            throws IOException, XmlPullParserException {
        // Only the type attribute is read; nextTag then needs the element to be empty or to hold
        // only whitespace, since any text makes it throw.
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE,
                "section_image_type");
        String type = parser.getAttributeValue(null, "type");
        parser.nextTag();
        return type;
    }

    /**
     * Parses a Octoshape pay-wall authentication element, since all previous
     * elements are processed.
     *
     * @param parser an Android XmlPullParser
     * @return an Octoshape pay-wall object
     * @throws XmlPullParserException   if parsing goes wrong
     * @throws IOException              if the string conversion fails
     */
    private static JSONObject readAuthentication(final XmlPullParser parser)
            throws XmlPullParserException, IOException {
        // Reached from both the root reader and the homescreen reader, so an authentication block
        // may sit at either level and is stored under its parent's own authentication key. id and
        // protocol come from attributes; only the login child's text is kept.
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "authentication");
        String id = parser.getAttributeValue(null, "id");
        String protocol = parser.getAttributeValue(null, "protocol");

        JSONObject payWall = new JSONObject();
        JSONExtractor.addString(payWall, "id", id);
        JSONExtractor.addString(payWall, "protocol", protocol);

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tagName = parser.getName();
            if (tagName.equals("login")) {
                String title = parseTextElement(parser, "login");
                JSONExtractor.addString(payWall, "login", title);
            } else {
                skipElement(parser, "readOctoshapePayWallAuthentication()");
            }
        }
        return payWall;
    }

    /**
     * Parses parental_rating_reference element, since all previous elements are
     * processed.
     *
     * @param parser an XmlPullParser item
     * @return a JSONObject representing the parental_rating_reference element
     * @throws IOException            if handling elements fail
     * @throws XmlPullParserException if parsing gets wrong
     */
    private static JSONObject readParentalRatingReference2(
            final XmlPullParser parser)
            throws IOException, XmlPullParserException {
        // Builds an object holding parental_rating_systems, an array with one object per
        // parental_rating_system child in document order.
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE,
                "parental_rating_reference");
        JSONObject ratingRef = new JSONObject();

        JSONArray systems = new JSONArray();
        JSONExtractor.addArray2(ratingRef, "parental_rating_systems", systems);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tagName = parser.getName();
            if (tagName.equals("parental_rating_system")) {
                systems.put(readParentalRatingSystem2(parser));
            } else {
                skipElement(parser, "readParentalRatingReference()");
            }
        }
        return ratingRef;
    }

    /**
     * Parses parental_rating_system element, since all previous elements are
     * processed.
     *
     * @param parser an XmlPullParser item
     * @return a JSONObject representing the parental_rating_system element
     * @throws IOException            if handling elements fail
     * @throws XmlPullParserException if parsing gets wrong
     */
    private static JSONObject readParentalRatingSystem2(
            final XmlPullParser parser)
            throws IOException, XmlPullParserException {
        // name, timezone and country are text children that are logged and stored as strings, and
        // each rating child is appended to ratings. Example: a system with a name and two rating
        // children yields name plus a ratings array of two objects.
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE,
                "parental_rating_system");
        JSONObject system = new JSONObject();
        JSONArray ratings = new JSONArray();
        JSONExtractor.addArray2(system, "ratings", ratings);

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tagName = parser.getName();
            if (tagName.equals("name")) {
                String title = parseTextElement(parser, "name");
                Log.i("HomeScreenParser", "... title: " + title);
                JSONExtractor.addString(system, "name", title);
            } else if (tagName.equals("timezone")) {
                String timezone = parseTextElement(parser, "timezone");
                Log.i("HomeScreenParser", "... timezone: " + timezone);
                JSONExtractor.addString(system, "timezone", timezone);
            } else if (tagName.equals("country")) {
                String country = parseTextElement(parser, "country");
                Log.i("HomeScreenParser", "... country: " + country);
                JSONExtractor.addString(system, "country", country);
            } else if (tagName.equals("rating")) {
                ratings.put(readRating2(parser));
            } else {
                skipElement(parser, "readParentalRatingSystem()");
            }
        }
        return system;
    }

    /**
     * Parses rating element, since all previous elements are processed.
     *
     * @param parser an XmlPullParser item
     * @return a JSONObject representing the rating element
     * @throws IOException            if handling elements fail
     * @throws XmlPullParserException if parsing gets wrong
     */
    private static JSONObject readRating2(final XmlPullParser parser)
            throws IOException, XmlPullParserException {
        // value, age and text are kept as strings; linear and vod are time ranges built by
        // parseTimeRange from the element of that name and stored as nested objects.
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "rating");
        JSONObject rating = new JSONObject();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tagName = parser.getName();
            if (tagName.equals("value")) {
                String name = parseTextElement(parser, "value");
                Log.i("HomeScreenParser", "... value: " + name);
                JSONExtractor.addString(rating, "value", name);
            } else if (tagName.equals("age")) {
                String age = parseTextElement(parser, "age");
                Log.i("HomeScreenParser", "... age: " + age);
                JSONExtractor.addString(rating, "age", age);
            } else if (tagName.equals("linear")) {
                JSONObject range = parseTimeRange(parser, "linear");
                // Concatenating the JSONObject logs its JSON text.
                Log.i("HomeScreenParser", "... linear: " + range);
                JSONExtractor.addObject2(rating, "linear", range);
            } else if (tagName.equals("vod")) {
                JSONObject range = parseTimeRange(parser, "vod");
                Log.i("HomeScreenParser", "... vod: " + range);
                JSONExtractor.addObject2(rating, "vod", range);
            } else if (tagName.equals("text")) {
                String text = parseTextElement(parser, "text");
                Log.i("HomeScreenParser", "... text: " + text);
                JSONExtractor.addString(rating, "text", text);
            } else {
                skipElement(parser, "readRating()");
            }
        }
        return rating;
    }

    private static JSONArray readVideoAds2(
            final XmlPullParser parser)
            throws IOException, XmlPullParserException {
        // Collects one object per videoad child into the returned array and skips any other
        // children, so an empty videoads element yields an empty array.
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "videoads");

        JSONArray ads = new JSONArray();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tagName = parser.getName();
            if (tagName.equals("videoad")) {
                ads.put(readVideoAd(parser));
            } else {
                skipElement(parser, "readVideoAds()");
            }
        }
        return ads;
    }

    /**
     * Reads only the four attributes of the videoad start tag, then skips the rest of the element
     * so the parser is left on its end tag.
     */
    private static JSONObject readVideoAd(final XmlPullParser parser)
            throws XmlPullParserException, IOException {
        // The attributes must be read before skipElement moves the cursor, because
        // getAttributeValue reports only the attributes of the current start tag.
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "videoad");

        String id = parser.getAttributeValue(null, "id");
        String textualId = parser.getAttributeValue(null, "textual_id");
        String display = parser.getAttributeValue(null, "display");
        String url = parser.getAttributeValue(null, "url");

        JSONObject json = new JSONObject();
        JSONExtractor.addString(json, "id", id);
        JSONExtractor.addString(json, "textual_id", textualId);
        JSONExtractor.addString(json, "display", display);
        JSONExtractor.addString(json, "url", url);

        skipElement(parser, "readVideoAd()");
        return json;
    }

    /**
     * Returns the array already stored under name, or creates and attaches a new one. Example: the
     * first image child of a section finds no images key and creates it; a second image finds the
     * key and is put into the array that getArray2 returns.
     */
    private static JSONArray getOrCreateArray(final JSONObject parent,
                                              final String name) {
        JSONArray array;
        if (parent.has(name)) {
            array = JSONExtractor.getArray2(parent, name);
        } else {
            array = new JSONArray();
            JSONExtractor.addArray2(parent, name, array);
        }
        return array;
    }

}
