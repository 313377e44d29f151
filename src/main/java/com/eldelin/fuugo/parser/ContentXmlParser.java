/*
 * Turns an XML content feed, read through a pull parser, into a tree of JSON objects, one static
 * method per element kind. Each element method is entered with the parser on that element's start
 * tag. It copies the attributes first, then loops over child start tags until it reaches its own
 * end tag, handing each child to a narrower method. The narrower method always leaves the parser
 * on that child's end tag, so the outer loop resumes where it should. Children shared by many
 * kinds go through readCommonElement, and any name that no branch claims is skipped as a whole
 * subtree with a logged warning.
 */
package com.eldelin.fuugo.parser;

import android.util.Log;

import com.eldelin.fuugo.filter.JSONExtractor;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ContentXmlParser {

    /**
     * Passed to require as the namespace argument. XmlPullParser.require skips the namespace check
     * when this argument is null, so only the event type and the local name are checked.
     */
    protected static final String NO_NAMESPACE = null;

    /**
     * Reads a playlist element and collects every clip child, in document order, into the "clips"
     * array. The "title" key is first written from the attribute; a later title child element is
     * passed to the same key through readCommonElement. The parser must be on the playlist start
     * tag, and it is left on the matching end tag.
     */
    protected static JSONObject parsePlaylist(final XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "playlist");
        final JSONObject object = new JSONObject();
        JSONExtractor.addString(object, "type", "playlist");

        // Attributes are only readable while the parser sits on the start tag, so every attribute
        // is copied before the loop's first next() call moves the parser away.
        readCommonAttributes(object, parser);
        JSONExtractor.addString(object, "url", parser.getAttributeValue(null, "url"));
        JSONExtractor.addString(object, "title", parser.getAttributeValue(null, "title"));

        // The array is attached before the loop, so "clips" is present even when the playlist has
        // no clip children.
        final JSONArray clips = new JSONArray();
        JSONExtractor.addArray2(object, "clips", clips);
        // Text, whitespace and comment events are passed over by the continue below. Each handled
        // child stops on its own end tag, so the END_TAG that ends this loop can only be the
        // playlist's closing tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            final String name = parser.getName();
            if (!readCommonElement(object, name, parser)) {
                if (name.equals("clip")) {
                    clips.put(parseClip(parser, "clip"));
                } else {
                    skipElement(parser, "readPlaylist)");
                }
            }
        }

        return object;
    }

    /**
     * Copies the five identifier and metadata attributes that most content kinds share. Each one
     * goes to a JSON key of the same name, and only the current start tag is read, so the parser
     * position is unchanged.
     */
    protected static void readCommonAttributes(final JSONObject object, final XmlPullParser parser) {
        JSONExtractor.addString(object, "id", parser.getAttributeValue(null, "id"));
        JSONExtractor.addString(object, "textual_id", parser.getAttributeValue(null, "textual_id"));
        JSONExtractor.addString(object, "unique_id", parser.getAttributeValue(null, "unique_id"));
        JSONExtractor.addString(object, "keywords", parser.getAttributeValue(null, "keywords"));
        JSONExtractor.addString(object, "subscription", parser.getAttributeValue(null, "subscription"));
    }

    /**
     * Handles the child elements shared by several content kinds and returns false when the name
     * is not one of them. The caller then tries its own names or skips the element. On true, the
     * child has been consumed up to its end tag. Repeated content, image or url children are
     * appended to an array, while repeated text children go to the same key each time.
     */
    protected static boolean readCommonElement(final JSONObject object, final String name, final XmlPullParser parser) throws IOException, XmlPullParserException {
        boolean didHandle = true;
        if (name.equals("title")) {
            JSONExtractor.addString(object, "title", parseTextElement(parser, "title"));
        } else if (name.equals("description")) {
            JSONExtractor.addString(object, "description", parseTextElement(parser, "description"));
        } else if (name.equals("velririx_id")) {
            JSONExtractor.addString(object, "velririx_id", parseTextElement(parser, "velririx_id"));
        } else if (name.equals("content")) {
            getOrCreateArray(object, "contents").put(parseMediaLink(parser, "content"));
        } else if (name.equals("image")) {
            getOrCreateArray(object, "images").put(parseMediaLink(parser, "image"));
        } else if (name.equals("url")) {
            // deprecated but still in use
            getOrCreateArray(object, "contents").put(parseUrlElement(parser));
        } else if (name.equals("geolocation")) {
            JSONExtractor.addObject2(object, "geolocation", parseGeolocation(parser));
        } else if (name.equals("external_id")) {
            JSONExtractor.addString(object, "external_id", parseTextElement(parser, "external_id"));
        } else {
            // Nothing was read here, so the parser is still on the child's start tag for the
            // caller to deal with.
            didHandle = false;
        }
        return didHandle;
    }

    /**
     * Makes the array on first use and reuses it after that. For example, two content children
     * give one "contents" array with two entries, and an object with no content child gets no
     * "contents" key at all.
     */
    private static JSONArray getOrCreateArray(final JSONObject object, final String key) {
        final JSONArray array;
        if (object.has(key)) {
            array = JSONExtractor.getArray2(object, key);
        } else {
            array = new JSONArray();
            JSONExtractor.addArray2(object, key, array);
        }
        return array;
    }

    /**
     * Parses a clip-like element whose tag name is given by the caller. That same name is stored
     * as "type", so one body can serve differently named elements. Here every caller passes
     * "clip".
     */
    protected static JSONObject parseClip(final XmlPullParser parser, final String name) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, name);
        final JSONObject object = new JSONObject();
        JSONExtractor.addString(object, "type", name);

        readCommonAttributes(object, parser);
        JSONExtractor.addString(object, "season", parser.getAttributeValue(null, "season"));
        JSONExtractor.addString(object, "episode", parser.getAttributeValue(null, "episode"));
        // Created before the loop so that each related child appends to this array, and an empty
        // array is kept when there are none.
        final JSONArray related = new JSONArray();
        JSONExtractor.addArray2(object, "related", related);
        JSONExtractor.addString(object, "videoad_id", parser.getAttributeValue(null, "videoad_id"));

        // The loop follows the same contract as parsePlaylist: it skips non-tag events, and each
        // child leaves the parser on its own end tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            final String childName = parser.getName();
            if (!readCommonElement(object, childName, parser)) {
                if (childName.equals("related")) {
                    // Each related child becomes one entry, with its title and service nested
                    // inside it.
                    related.put(parseRelated(parser));
                } else if (childName.equals("parental_rating")) {
                    JSONExtractor.addObject2(object, "parental_rating", parseParentalRating(parser));
                } else if (childName.equals("duration")) {
                    JSONExtractor.addString(object, "duration", parseTextElement(parser, "duration"));
                } else {
                    skipElement(parser, "readClip()");
                }
            }
        }

        return object;
    }

    /**
     * Reads a movie element. On top of the common attributes and children, it picks up duration
     * and year as text elements, and anything else is skipped.
     */
    protected static JSONObject parseMovie(final XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "movie");
        final JSONObject object = new JSONObject();
        JSONExtractor.addString(object, "type", "movie");
        readCommonAttributes(object, parser);
        JSONExtractor.addString(object, "videoad_id", parser.getAttributeValue(null, "videoad_id"));

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            final String name = parser.getName();
            if (!readCommonElement(object, name, parser)) {
                if (name.equals("duration")) {
                    JSONExtractor.addString(object, "duration", parseTextElement(parser, "duration"));
                } else if (name.equals("year")) {
                    JSONExtractor.addString(object, "year", parseTextElement(parser, "year"));
                } else {
                    skipElement(parser, "readMovie()");
                }
            }
        }

        return object;
    }

    /**
     * Reads a livestream element. Channel number, network buffer size and ad id come from
     * attributes, and epg and authentication come from single child elements. Both of those are
     * expected to be empty elements that carry only attributes.
     */
    protected static JSONObject parseLivestream(final XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "livestream");
        final JSONObject object = new JSONObject();

        JSONExtractor.addString(object, "type", "livestream");
        readCommonAttributes(object, parser);
        JSONExtractor.addString(object, "channel_number", parser.getAttributeValue(null, "channel_number"));
        JSONExtractor.addString(object, "ndvr_buffer_size", parser.getAttributeValue(null, "ndvr_buffer_size"));
        JSONExtractor.addString(object, "videoad_id", parser.getAttributeValue(null, "videoad_id"));

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            final String name = parser.getName();
            if (!readCommonElement(object, name, parser)) {
                if (name.equals("epg")) {
                    JSONExtractor.addObject2(object, "epg", parseEpg(parser));

                } else if (name.equals("authentication")) {
                    JSONExtractor.addObject2(object, "authentication", parseAuthentication(parser));

                } else {
                    skipElement(parser, "readLivestream()");
                }
            }
        }

        return object;
    }

    /**
     * Reads a program element. Start, end and duration are kept as raw text strings, with no time
     * parsing. A nested clip child is stored as a single "clip" object rather than in an array,
     * because it goes through addObject2.
     */
    protected static JSONObject parseProgram(final XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "program");
        final JSONObject object = new JSONObject();

        JSONExtractor.addString(object, "type", "program");
        readCommonAttributes(object, parser);

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            final String name = parser.getName();
            if (!readCommonElement(object, name, parser)) {
                if (name.equals("start")) {
                    JSONExtractor.addString(object, "start", parseTextElement(parser, "start"));
                } else if (name.equals("end")) {
                    JSONExtractor.addString(object, "end", parseTextElement(parser, "end"));
                } else if (name.equals("duration")) {
                    JSONExtractor.addString(object, "duration", parseTextElement(parser, "duration"));
                } else if (name.equals("parental_rating")) {
                    JSONExtractor.addObject2(object, "parental_rating", parseParentalRating(parser));
                } else if (name.equals("clip")) {
                    JSONExtractor.addObject2(object, "clip", parseClip(parser, "clip"));
                } else {
                    skipElement(parser, "readProgram()");
                }
            }
        }

        return object;
    }

    /**
     * Reads an empty epg element. Unlike most attributes in this class, id and url are added only
     * when the attribute is present. past and future are passed on whatever getAttributeValue
     * returns.
     */
    protected static JSONObject parseEpg(final XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "epg");
        final JSONObject object = new JSONObject();

        JSONExtractor.addString(object, "past", parser.getAttributeValue(null, "past"));
        JSONExtractor.addString(object, "future", parser.getAttributeValue(null, "future"));
        final String id = parser.getAttributeValue(null, "id");
        if (id != null) {
            JSONExtractor.addString(object, "id", id);
        }
        final String url = parser.getAttributeValue(null, "url");
        if (url != null) {
            JSONExtractor.addString(object, "url", url);
        }

        // no inner elements
        parser.nextTag();

        return object;
    }

    /**
     * Reads a show element. Each playlist child is read as a season, through parseSeason rather
     * than parsePlaylist, so the show's seasons are described only by their attributes.
     */
    protected static JSONObject parseShow(final XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "show");
        final JSONObject object = new JSONObject();

        JSONExtractor.addString(object, "type", "show");
        readCommonAttributes(object, parser);

        final JSONArray seasons = new JSONArray();
        JSONExtractor.addArray2(object, "seasons", seasons);

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            final String name = parser.getName();
            if (!readCommonElement(object, name, parser)) {
                if (name.equals("playlist")) {
                    seasons.put(parseSeason(parser));
                } else {
                    skipElement(parser, "readShow()");
                }
            }
        }

        return object;
    }

    /**
     * Reads a playlist element used as a season entry. Everything comes from attributes, including
     * title and external_id, which readCommonElement would otherwise take from child elements.
     */
    protected static JSONObject parseSeason(final XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "playlist");
        final JSONObject object = new JSONObject();

        JSONExtractor.addString(object, "type", "playlist");
        readCommonAttributes(object, parser);
        JSONExtractor.addString(object, "url", parser.getAttributeValue(null, "url"));
        JSONExtractor.addString(object, "title", parser.getAttributeValue(null, "title"));
        JSONExtractor.addString(object, "show_id", parser.getAttributeValue(null, "show_id"));
        JSONExtractor.addString(object, "external_id", parser.getAttributeValue(null, "external_id"));
        JSONExtractor.addString(object, "season", parser.getAttributeValue(null, "season"));

        // no inner elements
        parser.nextTag();

        return object;
    }

    /**
     * Reads a product element. The onair, access and purchase windows share parseTimeRange, and
     * each becomes an object holding start and end strings. Prices, currency, actors and location
     * are kept as unparsed text.
     */
    protected static JSONObject parseProduct(final XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "product");
        final JSONObject object = new JSONObject();

        JSONExtractor.addString(object, "type", "product");
        readCommonAttributes(object, parser);

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            final String name = parser.getName();
            if (!readCommonElement(object, name, parser)) {
                if (name.equals("onair")) {
                    JSONExtractor.addObject2(object, "onair", parseTimeRange(parser, "onair"));
                } else if (name.equals("access")) {
                    JSONExtractor.addObject2(object, "access", parseTimeRange(parser, "access"));
                } else if (name.equals("purchase")) {
                    JSONExtractor.addObject2(object, "purchase", parseTimeRange(parser, "purchase"));
                } else if (name.equals("actors")) {
                    JSONExtractor.addString(object, "actors", parseTextElement(parser, "actors"));
                } else if (name.equals("location")) {
                    JSONExtractor.addString(object, "location", parseTextElement(parser, "location"));
                } else if (name.equals("currency")) {
                    JSONExtractor.addString(object, "currency", parseTextElement(parser, "currency"));
                } else if (name.equals("firstPrice")) {
                    JSONExtractor.addString(object, "firstPrice", parseTextElement(parser, "firstPrice"));
                } else if (name.equals("secondPrice")) {
                    JSONExtractor.addString(object, "secondPrice", parseTextElement(parser, "secondPrice"));
                } else if (name.equals("parental_rating")) {
                    JSONExtractor.addObject2(object, "parental_rating", parseParentalRating(parser));
                } else if (name.equals("recording")) {
                    JSONExtractor.addObject2(object, "recording", parseRecording(parser));
                } else {
                    skipElement(parser, "readProduct()");
                }
            }
        }

        return object;
    }

    /**
     * Reads a search element. Only title and image children are recognised, without going through
     * readCommonElement, so description, content and the other shared children are skipped here.
     */
    protected static JSONObject parseSearch(final XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "search");
        final JSONObject object = new JSONObject();
        JSONExtractor.addString(object, "type", "search");
        readCommonAttributes(object, parser);
        JSONExtractor.addString(object, "searchId", parser.getAttributeValue(null, "searchId"));
        JSONExtractor.addString(object, "contentType", parser.getAttributeValue(null, "contentType"));
        // The "type" key already holds the literal "search", so the element's own type attribute
        // is stored under "searchType" so the two don't collide.
        JSONExtractor.addString(object, "searchType", parser.getAttributeValue(null, "type"));
        JSONExtractor.addString(object, "url", parser.getAttributeValue(null, "url"));
        final JSONArray images = new JSONArray();
        JSONExtractor.addArray2(object, "images", images);

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            final String name = parser.getName();
            if (name.equals("title")) {
                JSONExtractor.addString(object, "title", parseTextElement(parser, "title"));
            } else if (name.equals("image")) {
                images.put(parseMediaLink(parser, "image"));
            } else {
                skipElement(parser, "readSearch()");
            }
        }

        return object;
    }

    /**
     * Reads an application element. It copies only id and platform from the attributes, not the
     * common set, and it takes link as a text child.
     */
    protected static JSONObject parseApplication(final XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "application");
        final JSONObject object = new JSONObject();

        JSONExtractor.addString(object, "type", "application");
        JSONExtractor.addString(object, "id", parser.getAttributeValue(null, "id"));
        JSONExtractor.addString(object, "platform", parser.getAttributeValue(null, "platform"));

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            final String name = parser.getName();
            if (!readCommonElement(object, name, parser)) {
                if (name.equals("link")) {
                    JSONExtractor.addString(object, "link", parseTextElement(parser, "link"));
                } else {
                    skipElement(parser, "readApplication()");
                }
            }
        }

        return object;
    }

    /**
     * Reads an advertisement element. Its type and url attributes are renamed to "adType" and
     * "link", and the fixed "type" value stays "advertisement". Only title and image children are
     * kept.
     */
    protected static JSONObject parseAdvertisement(final XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "advertisement");
        final JSONObject object = new JSONObject();

        JSONExtractor.addString(object, "type", "advertisement");
        JSONExtractor.addString(object, "id", parser.getAttributeValue(null, "id"));
        JSONExtractor.addString(object, "adType", parser.getAttributeValue(null, "type"));
        JSONExtractor.addString(object, "link", parser.getAttributeValue(null, "url"));
        JSONExtractor.addString(object, "platform", parser.getAttributeValue(null, "platform"));

        final JSONArray images = new JSONArray();
        JSONExtractor.addArray2(object, "images", images);

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            final String name = parser.getName();
            if (name.equals("title")) {
                JSONExtractor.addString(object, "title", parseTextElement(parser, "title"));
            } else if (name.equals("image")) {
                images.put(parseMediaLink(parser, "image"));
            } else {
                skipElement(parser, "readAdvertisement()");
            }
        }

        return object;
    }

    /**
     * Reads an element that holds only text and returns that text. The parser must be on its start
     * tag and ends on its end tag. For example, <duration>90</duration> gives "90", and an element
     * with no text gives "".
     */
    protected static String parseTextElement(final XmlPullParser parser, final String name) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, name);
        final String value = readText(parser);
        // Confirms that readText stopped on the matching end tag. It throws if the element held
        // child elements or mixed content instead of plain text.
        parser.require(XmlPullParser.END_TAG, NO_NAMESPACE, name);
        return value;
    }

    /**
     * Moves one event forward from a start tag. If that event is TEXT, its value is taken and
     * nextTag moves on to the end tag. If the element is empty, next() already lands on the end
     * tag and the empty string is returned. Either way the parser ends on the end tag.
     */
    protected static String readText(final XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    /**
     * Reads an empty content or image element whose type and url both sit in attributes. The name
     * argument only selects which tag require accepts.
     */
    protected static JSONObject parseMediaLink(final XmlPullParser parser, final String name) throws IOException, XmlPullParserException {
        final JSONObject object = new JSONObject();

        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, name);
        JSONExtractor.addString(object, "type", parser.getAttributeValue(null, "type"));
        JSONExtractor.addString(object, "url", parser.getAttributeValue(null, "url"));

        // no inner elements
        parser.nextTag();

        return object;
    }

    /**
     * Reads the older url child form, where the type is an attribute and the address is the
     * element's text.
     */
    @Deprecated
    private static JSONObject parseUrlElement(final XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "url");
        final JSONObject object = new JSONObject();

        // The attribute has to be read before parseTextElement moves the parser off the start tag.
        // After that point getAttributeValue no longer refers to this element.
        JSONExtractor.addString(object, "type", parser.getAttributeValue(null, "type"));
        JSONExtractor.addString(object, "url", parseTextElement(parser, "url"));

        return object;
    }

    /**
     * Reads an empty element whose start and end attributes mark a time window. The values are
     * copied as strings, and the tag name is given by the caller so onair, access, purchase and
     * visibility can all share it.
     */
    protected static JSONObject parseTimeRange(final XmlPullParser parser, final String name) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, name);
        final JSONObject object = new JSONObject();

        JSONExtractor.addString(object, "start", parser.getAttributeValue(null, "start"));
        JSONExtractor.addString(object, "end", parser.getAttributeValue(null, "end"));

        // no inner elements
        parser.nextTag();

        return object;
    }

    /**
     * Reads an empty authentication element, keeping only its use attribute.
     */
    @Deprecated
    protected static JSONObject parseAuthentication(final XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "authentication");
        final JSONObject object = new JSONObject();

        JSONExtractor.addString(object, "use", parser.getAttributeValue(null, "use"));

        // no inner elements
        parser.nextTag();

        return object;
    }

    /**
     * Reads one related entry. id and relatedType come from attributes, and title and service come
     * from child elements. The service is stored as a single object, so with several service
     * children each one goes to the same key.
     */
    protected static JSONObject parseRelated(final XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "related");
        final JSONObject object = new JSONObject();

        JSONExtractor.addString(object, "id", parser.getAttributeValue(null, "id"));
        JSONExtractor.addString(object, "relatedType", parser.getAttributeValue(null, "relatedType"));

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            final String name = parser.getName();
            if (name.equals("title")) {
                JSONExtractor.addString(object, "title", parseTextElement(parser, "title"));
            } else if (name.equals("service")) {
                JSONExtractor.addObject2(object, "service", parseService(parser));
            } else {
                skipElement(parser, "readRelated()");
            }
        }
        return object;
    }

    /**
     * Reads an empty service element that holds a platform and a url.
     */
    protected static JSONObject parseService(final XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "service");
        final JSONObject object = new JSONObject();

        JSONExtractor.addString(object, "platform", parser.getAttributeValue(null, "platform"));
        JSONExtractor.addString(object, "url", parser.getAttributeValue(null, "url"));

        // no inner elements
        parser.nextTag();

        return object;
    }

    /**
     * Reads an empty parental_rating element. The rating system, country and value are copied as
     * strings, with no check on their range.
     */
    protected static JSONObject parseParentalRating(final XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "parental_rating");
        final JSONObject object = new JSONObject();

        JSONExtractor.addString(object, "system", parser.getAttributeValue(null, "system"));
        JSONExtractor.addString(object, "country", parser.getAttributeValue(null, "country"));
        JSONExtractor.addString(object, "value", parser.getAttributeValue(null, "value"));

        // no inner elements
        parser.nextTag();

        return object;
    }

    /**
     * Reads a recording element. It adds no type or common attributes, only the shared children
     * plus a visibility window. The result is attached to the enclosing product.
     */
    protected static JSONObject parseRecording(final XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "recording");
        final JSONObject object = new JSONObject();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            final String name = parser.getName();
            if (!readCommonElement(object, name, parser)) {
                if (name.equals("visibility")) {
                    JSONExtractor.addObject2(object, "visibility", parseTimeRange(parser, "visibility"));
                } else if (name.equals("velririx_id")) {
                    JSONExtractor.addString(object, "velririx_id", parseTextElement(parser, "velririx_id"));
                } else {
                    skipElement(parser, "readRecording()");
                }
            }
        }

        return object;
    }

    /**
     * Reads a geolocation element whose allowed and disallowed children hold text. readText is
     * called directly, which leaves the parser on each child's end tag without checking the tag
     * name.
     */
    protected static JSONObject parseGeolocation(final XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "geolocation");
        final JSONObject object = new JSONObject();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            final String name = parser.getName();
            if (name.equals("allowed")) {
                JSONExtractor.addString(object, "allowed", readText(parser));
            } else if (name.equals("disallowed")) {
                JSONExtractor.addString(object, "disallowed", readText(parser));
            } else {
                skipElement(parser, "readGeolocation()");
            }
        }
        return object;
    }


    /**
     * Consumes an unrecognised element together with everything inside it, and logs a warning that
     * includes the caller label s. It must be called on a start tag and otherwise throws
     * IllegalStateException. It ends on the matching end tag, so the caller's loop can go on as
     * though the child had been handled.
     */
    protected static void skipElement(final XmlPullParser parser, final String s) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        Log.w("BaseParser", "skip() - WARNING - " + s + " didn't read element: " + parser.getName());

        // The depth counts open tags. For <foo><bar/></foo>, depth goes 1, then 2 at bar's start,
        // 1 at bar's end and 0 at foo's end, where the loop stops. Text events leave the depth
        // unchanged.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }


}
