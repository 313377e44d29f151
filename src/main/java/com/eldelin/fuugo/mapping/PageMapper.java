/*
 * Maps string codes from home screen data to page ids, content types, promo kinds, image kinds and
 * card weights, and parses longs leniently. Every mapper that compares strings matches exact,
 * case-sensitive values, falls back to a default for anything unknown, and throws
 * NullPointerException when given null.
 */
package com.eldelin.fuugo.mapping;

import android.widget.ImageView;

import com.eldelin.fuugo.e.a.homescreen.Section;
import com.eldelin.fuugo.catalog.media.ContentItem;

public class PageMapper {

	/**
	 * Unknown ids also map to -1, the landing page's value, so the two cannot be told apart by the
	 * result.
	 */
	public static int toPageId(String id) {
		if (id.equals("page:generic")) {
			return 0;
		}
		if (id.equals("page:live")) {
			return 1;
		}
		if (id.equals("page:live2")) {
			return 2;
		}
		if (id.equals("page:catalog")) {
			return 3;
		}
		if (id.equals("page:landing")) {
			// the landing page has no numeric id
			return -1;
		}
		return -1;
	}

    /**
     * Several advertisement and banner codes all give ADVERTISEMENT, the web, stats and rss codes
     * have no "content:" prefix, and anything else is INVALID.
     */
    public static ContentItem.ContentType toContentType(String type) {
        if (type.equals("content:playlist")) {
            return ContentItem.ContentType.PLAYLIST;
        } else if (type.equals("content:clip")) {
            return ContentItem.ContentType.CLIP;
        } else if (type.equals("content:movie")) {
            return ContentItem.ContentType.MOVIE;
        } else if (type.equals("content:show")) {
            return ContentItem.ContentType.SHOW;
        } else if (type.equals("content:livestream")) {
            return ContentItem.ContentType.LIVESTREAM;
        } else if (type.equals("content:search")) {
            return ContentItem.ContentType.SEARCH;
        } else if (type.equals("content:application")) {
            return ContentItem.ContentType.APPLICATION;
        } else if (type.equals("content:advertisement")) {
            return ContentItem.ContentType.ADVERTISEMENT;
        } else if (type.equals("content:advertisement:admob")) {
            return ContentItem.ContentType.ADVERTISEMENT;
        } else if (type.equals("content:advertisement:html")) {
            return ContentItem.ContentType.ADVERTISEMENT;
        } else if (type.equals("content:advertisement:image")) {
            return ContentItem.ContentType.ADVERTISEMENT;
        } else if (type.equals("content:banner")) {
            return ContentItem.ContentType.ADVERTISEMENT;
        } else if (type.equals("web")) {
            return ContentItem.ContentType.RELATED_WEB;
        } else if (type.equals("stats")) {
            return ContentItem.ContentType.RELATED_STATS;
        } else if (type.equals("rss")) {
            return ContentItem.ContentType.RELATED_RSS;
        } else if (type.equals("content:product")) {
            return ContentItem.ContentType.PRODUCT;
        } else if (type.equals("content:mixed")) {
            return ContentItem.ContentType.MIXED;
        } else if (type.equals("content:snippet")) {
            return ContentItem.ContentType.INFO;
        }
        return ContentItem.ContentType.INVALID;
    }

	/**
	 * promo_v1 and promo give 0, promo_epg gives 1, and anything else gives 2.
	 */
	public static int getPromoType(String type) {
		if (type.equals("promo_v1") || type.equals("promo")) {
			return 0;
		}
		if (type.equals("promo_epg")) {
			return 1;
		}
		return 2;
	}


	/**
	 * icon gives 0, panorama 2, poster 3, and any other area 1.
	 */
	public static int toImageType(String area) {
		if (area.equals("panorama")) {
			return 2;
		}
		if (area.equals("poster")) {
			return 3;
		}
		if (area.equals("icon")) {
			return 0;
		}
		return 1;
	}

	/**
	 * The string type is checked before the subtype, e.g. "promo" with PLAYLIST gives 0,
	 * "promo_epg" gives 2, and any other type gives 9 with PLAYLIST and 6 with CLIP.
	 */
	public static int getCardWeight(String type, ContentItem.ContentType subtype) {
		if (type.equals("promo_v1") || type.equals("promo")) {
			return 0;
		}
		if (type.equals("promo_epg") || type.equals("promo")) {
			return 2;
		}
		if (subtype == ContentItem.ContentType.PLAYLIST) {
			return 9;
		}
		return 6;
	}

	/**
	 * Returns CENTER_CROP for every type; the argument is not read.
	 */
	public static ImageView.ScaleType getImageScaleType(String type) {
		return ImageView.ScaleType.CENTER_CROP;
	}

	public static void applyStyle(String name, Section.ImageStyle style) {
	}

	/**
	 * Input that cannot be parsed, null included, gives -1, the same as a real "-1", e.g. "42"
	 * gives 42 and "x" gives -1.
	 */
	public static long toLongOrNegative(String numeric) {
		try {
			return Long.parseLong(numeric);
		} catch (NumberFormatException e) {
			return -1L;
		}
	}

}
