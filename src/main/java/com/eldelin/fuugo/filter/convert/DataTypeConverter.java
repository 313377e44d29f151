/*
 * Translates the string codes found in catalog JSON into the app's enums and ints: page types,
 * content types, section tile styles, container kinds and image types. It also parses numbers and
 * booleans with fallbacks. Each mapper is a chain of exact, case-sensitive equals tests where the
 * first match wins. An unmatched string gives an INVALID value, -1 or "invalid", so unknown codes
 * never throw. toLayout and toViewType read the same viewType keys; the first picks a tile style
 * and the second picks a container kind, so a new key needs entries in both.
 */
package com.eldelin.fuugo.filter.convert;

import android.util.Log;

import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.sections.Section;

public class DataTypeConverter {
    //-----
    // Page -- --- --  --- --
    //-----
    public static int toPageType(String s) {
        // -1 is returned both for "page:landing" and for unknown strings; the value alone cannot
        // tell them apart, and only the unknown case logs.
        int type = -1;

        // s must not be null, because each test calls equals on it and a null receiver throws
        // NullPointerException; the same holds for every string mapper in this class.
        if(s.equals("page:generic")) {
            type = 0;
        }
        else if(s.equals("page:live")) {
            type = 1;
        }
        else if(s.equals("page:live2")) {
            type = 2;
        }
        else if(s.equals("page:catalog")) {
            type = 3;
        }
        else if(s.equals("page:landing")) {
            // landing pages keep -1 without a warning
        }
        else {
            // Reached only by strings outside the five listed; e.g. "page:other" logs a warning
            // and returns -1.
            Log.w("DataTypeConverter", "convertPageType() - unknown: " + s);
        }

        return type;
    }

    //-----
    // Content -- --- --  --- --
    //-----
    public static ContentItem.ContentType toContentType(String s) {
        // Matching is exact and case-sensitive, so "Content:Clip" falls through to INVALID.
        if(s.equals("content:playlist")) {
            return ContentItem.ContentType.PLAYLIST;
        }
        else if(s.equals("content:clip") || s.equals("clip")) {
            // Both the prefixed "content:clip" and the bare "clip" give CLIP; further down,
            // "content:product" and "event" both give PRODUCT.
            return ContentItem.ContentType.CLIP;
        }
        else if(s.equals("content:movie")) {
            return ContentItem.ContentType.MOVIE;
        }
        else if(s.equals("content:show")) {
            return ContentItem.ContentType.SHOW;
        }
        else if(s.equals("content:livestream")) {
            return ContentItem.ContentType.LIVESTREAM;
        }
        else if(s.equals("content:search")) {
            return ContentItem.ContentType.SEARCH;
        }
        else if(s.equals("content:application")) {
            return ContentItem.ContentType.APPLICATION;
        }
        else if(s.equals("content:advertisement")) {
            // Plain, admob, html and image advertisements all become one ADVERTISEMENT value;
            // toLayout and toViewType still tell the variants apart from the raw contentType
            // string.
            return ContentItem.ContentType.ADVERTISEMENT;
        }
        else if(s.equals("content:advertisement:admob")) {
            return ContentItem.ContentType.ADVERTISEMENT;
        }
        else if(s.equals("content:advertisement:html")) {
            return ContentItem.ContentType.ADVERTISEMENT;
        }
        else if(s.equals("content:advertisement:image")) {
            return ContentItem.ContentType.ADVERTISEMENT;
        }
        else if(s.equals("web")) {
            return ContentItem.ContentType.RELATED_WEB;
        }
        else if(s.equals("stats")) {
            return ContentItem.ContentType.RELATED_STATS;
        }
        else if(s.equals("rss")) {
            return ContentItem.ContentType.RELATED_RSS;
        }
        else if(s.equals("content:product") || s.equals("event")) {
            return ContentItem.ContentType.PRODUCT;

        }
        else if(s.equals("content:mixed")) {
            return ContentItem.ContentType.MIXED;
        }
        else {
            // Any other string gives INVALID without a log, unlike toPageType, which warns.
            return ContentItem.ContentType.INVALID;
        }
    }

    //-----
    // Section -- --- --  --- --
    //-----
    public static Section.TileStyle toLayout(String viewType, String contentType, boolean isDoubleColumn,
                                             String catalogLayout) {
        // viewType alone picks the style for most keys; each other argument matters for one key
        // only: isDoubleColumn for promo_v1, contentType for ad_v1 and catalogLayout for
        // catalog_v1. contentType and catalogLayout must be non-null when their key is chosen.
        if(viewType.equals("promo_v1")) {
            // e.g. ("promo_v1", any, true, any) gives ENORMOUS_PROMO_BOX, and with false it gives
            // ENORMOUS_PROMO_L8.
            return isDoubleColumn ? Section.TileStyle.ENORMOUS_PROMO_BOX : Section.TileStyle.ENORMOUS_PROMO_L8;
        }
        else if(viewType.equals("promo_v2")) {
            return Section.TileStyle.LARGE_16_TO_9_L7;
        }
        else if(viewType.equals("promo_v3")) {
            return Section.TileStyle.LARGE_4_TO_3_L7;
        }
        else if(viewType.equals("promo_v4")) {
            return Section.TileStyle.SMALL_2_TO_3_L7;
        }
        else if(viewType.equals("promo_v5")) {
            return Section.TileStyle.LARGE_GOOGLE_PLAY_APP_PROMO_L5;
        }
        else if(viewType.equals("promo_v6")) {
            return Section.TileStyle.ENORMOUS_PROMO_L9;
        }
        else if(viewType.equals("generic_v1")) {
            return Section.TileStyle.SMALL_3_TO_1_L5;
        }
        else if(viewType.equals("generic_v2")) {
            return Section.TileStyle.SMALL_3_TO_1_L1;
        }
        else if(viewType.equals("generic_v3")) {
            return Section.TileStyle.MEDIUM_16_TO_9_L1;
        }
        else if(viewType.equals("generic_v4")) {
            return Section.TileStyle.MEDIUM_4_TO_3_L1;
        }
        else if(viewType.equals("generic_v5")) {
            return Section.TileStyle.VERY_SMALL_SQUARE_L1;
        }
        else if(viewType.equals("generic_v6")) {
            return Section.TileStyle.VERY_SMALL_SQUARE_L5;
        }
        else if(viewType.equals("generic_v7")) {
            return Section.TileStyle.SMALL_SQUARE_L1;
        }
        else if(viewType.equals("live_v1")) {
            // live_v1 and live_v2 reuse the styles of generic_v5 and generic_v4.
            return Section.TileStyle.VERY_SMALL_SQUARE_L1;
        }
        else if(viewType.equals("live_v2")) {
            return Section.TileStyle.MEDIUM_4_TO_3_L1;
        }
        else if(viewType.equals("catalog_v1")) {
            // The style comes from the separate catalogLayout value; e.g. ("catalog_v1", any,
            // false, "poster") gives SMALL_2_TO_3_L2.
            return toCatalogLayout(catalogLayout);
        }
        else if(viewType.equals("ad_v1")) {
            // Only the image ad variant gets the large promo style; "content:advertisement",
            // admob, html or any other content type gets MEDIUM_4_TO_3_L1.
            if(contentType.equals("content:advertisement:image")) {
                return Section.TileStyle.ENORMOUS_PROMO_L5;
            }
            else {
                return Section.TileStyle.MEDIUM_4_TO_3_L1;
            }
        }
        else if(viewType.equals("overlay_v1")) {
            return Section.TileStyle.LARGE_16_TO_9_MASKED;
        }
        else if(viewType.equals("canvas_v1")) {
            return Section.TileStyle.MEDIUM_16_TO_9_L1;
        }
        else if(viewType.equals("pager_v1")) {
            return Section.TileStyle.SMALL_PAGER_SQUARE_L1;
        }
        else if(viewType.equals("pager_v2")) {
            return Section.TileStyle.MEDIUM_PAGER_16_TO_9_L1;
        }
        else if(viewType.equals("pager_v3")) {
            // pager_v3 and pager_v4 give the same style.
            return Section.TileStyle.MEDIUM_PAGER_16_TO_9_L7;
        }
        else if(viewType.equals("pager_v4")) {
            return Section.TileStyle.MEDIUM_PAGER_16_TO_9_L7;
        }
        else if(viewType.equals("pager_v5")) {
            return Section.TileStyle.MEDIUM_PAGER_2_TO_3_L7;
        }
        else if(viewType.equals("promo_product_v1")) {
            return Section.TileStyle.ENORMOUS_PROMO_PRODUCT;
        }
        else if(viewType.equals("promo_product_v2")) {
            return Section.TileStyle.LARGE_PROMO_PRODUCT_L15;
        }
        else {
            // Unknown view types give INVALID without logging.
            return Section.TileStyle.INVALID;
        }
    }

    public static Section.TileStyle toCatalogLayout(String s) {
        // Only "poster" gives a different style; "generic_v3" and every unmatched string, e.g.
        // "grid", give MEDIUM_16_TO_9_L1.
        if(s.equals("generic_v3")) {
            return Section.TileStyle.MEDIUM_16_TO_9_L1;
        }
        else if(s.equals("poster")) {
            return Section.TileStyle.SMALL_2_TO_3_L2;
        }
        else {
            return Section.TileStyle.MEDIUM_16_TO_9_L1;
        }
    }

    /**
     * The result is one of "gallery_promo", "table", "webview", "pager" or "invalid". canvas_v1
     * has a style in toLayout but is not listed here, so it returns "invalid".
     */
    public static String toViewType(String viewType, String contentType) {
        if(viewType.equals("promo_v1")) {
            return "gallery_promo";
        }
        else if(viewType.equals("promo_v2")) {
            return "gallery_promo";
        }
        else if(viewType.equals("promo_v3")) {
            return "gallery_promo";
        }
        else if(viewType.equals("promo_v4")) {
            return "gallery_promo";
        }
        else if(viewType.equals("promo_v5")) {
            return "gallery_promo";
        }
        else if(viewType.equals("promo_v6")) {
            return "gallery_promo";
        }
        else if(viewType.equals("generic_v1")) {
            return "table";
        }
        else if(viewType.equals("generic_v2")) {
            return "table";
        }
        else if(viewType.equals("generic_v3")) {
            return "table";
        }
        else if(viewType.equals("generic_v4")) {
            return "table";
        }
        else if(viewType.equals("generic_v5")) {
            return "table";
        }
        else if(viewType.equals("generic_v6")) {
            return "table";
        }
        else if(viewType.equals("generic_v7")) {
            return "table";
        }
        else if(viewType.equals("live_v1")) {
            return "table";
        }
        else if(viewType.equals("live_v2")) {
            return "table";
        }
        else if(viewType.equals("catalog_v1")) {
            return "table";
        }
        else if(viewType.equals("ad_v1")) {
            // For ad_v1 the container depends on the ad variant. The image variant gives
            // "gallery_promo", matching its ENORMOUS_PROMO_L5 style in toLayout. A content type
            // not in these four gives "invalid".
            if(contentType.equals("content:advertisement")) {
                return "table";
            }
            else if(contentType.equals("content:advertisement:admob")) {
                return "table";
            }
            else if(contentType.equals("content:advertisement:html")) {
                return "webview";
            }
            else if(contentType.equals("content:advertisement:image")) {
                return "gallery_promo";
            }
            else {
                return "invalid";
            }
        }
        else if(viewType.equals("overlay_v1")) {
            return "gallery_promo";
        }
        else if(viewType.equals("pager_v1")) {
            return "pager";
        }
        else if(viewType.equals("pager_v2")) {
            return "pager";
        }
        else if(viewType.equals("pager_v3")) {
            return "pager";
        }
        else if(viewType.equals("pager_v4")) {
            return "pager";
        }
        else if(viewType.equals("pager_v5")) {
            return "pager";
        }
        else if(viewType.equals("promo_product_v1")) {
            return "gallery_promo";
        }
        else if(viewType.equals("promo_product_v2")) {
            return "gallery_promo";
        }
        else {
            // The string "invalid" is returned rather than null, so callers can compare without a
            // null check.
            return "invalid";
        }
    }

    //-----
    // Media -- --- --  --- --
    //-----
    public static ContentItem.ImageType toImageType(String s) {
        // Both "thumbnail" and "widescreen" give THUMBNAIL; any unlisted string gives INVALID
        // without logging.
        if(s.equals("thumbnail")) {
            return ContentItem.ImageType.THUMBNAIL;
        }
        else if(s.equals("widescreen")) {
            return ContentItem.ImageType.THUMBNAIL;
        }
        else if(s.equals("preview")) {
            return ContentItem.ImageType.PREVIEW;
        }
        else if(s.equals("preview:wide")) {
            return ContentItem.ImageType.PREVIEW_WIDE;
        }
        else if(s.equals("preview:large")) {
            return ContentItem.ImageType.PREVIEW_LARGE;
        }
        else if(s.equals("poster")) {
            return ContentItem.ImageType.POSTER;
        }
        else if(s.equals("poster:large")) {
            return ContentItem.ImageType.POSTER_LARGE;
        }
        else if(s.equals("icon")) {
            return ContentItem.ImageType.ICON;
        }
        else if(s.equals("category")) {
            return ContentItem.ImageType.CATEGORY;
        }
        else if(s.equals("background")) {
            return ContentItem.ImageType.BACKGROUND;
        }
        else if(s.equals("panorama")) {
            return ContentItem.ImageType.PANORAMA;
        }
        else {
            return ContentItem.ImageType.INVALID;
        }
    }

    //-----
    // Utility -- --- --  --- --
    //-----
    public static long toLong2(String s) {
        // Long.parseLong accepts only an optional sign and decimal digits. e.g. "42" gives 42,
        // while " 42", "4.2" or null log an error and give -1, which is the same value as a parsed
        // "-1".
        long number;

        try {
            number = Long.parseLong(s);
        }
        catch (NumberFormatException e) {
            Log.e("DataTypeConverter", "toLong() - ERROR - failed: " + s);
            number = -1;
        }

        return number;
    }

    /**
     * As toLong2, but values outside the int range also fail; e.g. "3000000000" logs and gives -1.
     */
    public static int toInt2(String s) {
        int number;

        try {
            number = Integer.parseInt(s);
        }
        catch (NumberFormatException e) {
            Log.e("DataTypeConverter", "toInt() - ERROR - failed: " + s);
            number = -1;
        }

        return number;
    }

    public static boolean toBoolean(String s) {
        // Boolean.parseBoolean never throws. It gives true only for "true" in any letter case,
        // e.g. "TRUE", and false for anything else, including "yes", "1" and null.
        return Boolean.parseBoolean(s);
    }
}
