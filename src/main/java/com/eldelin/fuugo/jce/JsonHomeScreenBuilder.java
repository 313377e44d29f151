/*
 * Turns a JSON home-screen response into the pages, sections and content items of a HomeScreen.
 * parseContent parses the text and keeps the resulting object in a field, and prepare later reads
 * that stored object, so a successful parseContent has to come first. prepare clears the screen,
 * sets its title and cache age, then builds each page whose type PageMapper recognizes. Pages are
 * built through buildPage, buildSection and createMediaItems. createMediaItems keeps only entries
 * passed by GeoFilter and SubscriptionFilter whose type fits the section, and hands each one to
 * the matching JsonMediaItemFactory parser.
 */
package com.eldelin.fuugo.jce;

import android.util.Log;

import com.eldelin.fuugo.e.a.homescreen.HomeScreen;
import com.eldelin.fuugo.e.a.homescreen.HomeScreenHandler;
import com.eldelin.fuugo.e.a.homescreen.Page;
import com.eldelin.fuugo.e.a.homescreen.Section;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.ContentItem.ContentType;
import com.eldelin.fuugo.filter.GeoFilter;
import com.eldelin.fuugo.filter.JSONExtractor;
import com.eldelin.fuugo.filter.SubscriptionFilter;
import com.eldelin.fuugo.mapping.PageMapper;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHomeScreenBuilder implements HomeScreenHandler {
	
	/**
	 * Shared between parseContent and prepare: a failed parse leaves the previous value in place,
	 * which is null before the first success.
	 */
	private JSONObject root = null;

	/**
	 * Returns false after printing the stack trace when the text is not a valid JSON object; in
	 * that case root is not replaced.
	 */
	@Override
	public boolean parseContent(HomeScreen homescreen, String content) {
		boolean success = true;
		try {
		    root = new JSONObject(content);
		} catch (JSONException e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}

	/**
	 * Existing pages are cleared before rebuilding, so calling this twice does not duplicate
	 * pages; it works on whatever root the last successful parseContent stored.
	 */
	@Override
	public void prepare(HomeScreen homescreen) {
	    Log.i("JSONJceHomeScreenBuilder", "build()");
	    logRoot(root);
		homescreen.clearPages();
		homescreen.setTitle(JSONExtractor.getString(root, "generated"));
		// update_interval is read as a string and multiplied by 1000 for the cache age, so "300"
		// becomes 300000; the sign of whatever the mapper returns is kept.
		long refreshInterval = PageMapper.toLongOrNegative(JSONExtractor.getString(root, "update_interval"));
		homescreen.setCacheMaxAge(refreshInterval * 1000);

	    JSONArray pages = JSONExtractor.getArray2(root, "pages");
	    for (int i = 0; i < pages.length(); i++) {
	    	JSONObject pageNode = JSONExtractor.getObjectAt(pages, i);
	    	String pageType = JSONExtractor.getString(pageNode, "type");
		    // Pages whose type maps to -1 are skipped entirely, along with their sections.
		    if (PageMapper.toPageId(pageType) != -1) {
		    	homescreen.addPage(buildPage(pageNode));
		    }
	    }
	}
	
	/**
	 * The title is taken from the "txt" array under its "title" entry rather than from a plain
	 * field.
	 */
	private static String getTitle(JSONObject node) {
		JSONArray txt = JSONExtractor.getArray2(node, "txt");
		return JSONExtractor.getArrayString(txt, "title");
	}

	/**
	 * Only writes the top-level generated and update_interval values to the log; it changes
	 * nothing.
	 */
	private static void logRoot(JSONObject response) {
		Log.i("JSONJceHomeScreenBuilder", "printAcmetvJSON()");
	    Log.i("JSONJceHomeScreenBuilder", "acmetv");
	    Log.i("JSONJceHomeScreenBuilder", "... generated: " + JSONExtractor.getString(response, "generated"));
	    Log.i("JSONJceHomeScreenBuilder", "... refreshInterval: " + JSONExtractor.getString(response, "update_interval"));
	}

	/**
	 * The same title string serves as both the page name and its subtitle, and the page id comes
	 * from uid while the numeric page kind comes from type.
	 */
	private static Page buildPage(JSONObject pageNode) {
		Log.i("JSONJceHomeScreenBuilder", "buildPage()");
	    String title = getTitle(pageNode);
	    String pageType = JSONExtractor.getString(pageNode, "type");
	    String pageId = JSONExtractor.getString(pageNode, "uid");
	    Log.i("JSONJceHomeScreenBuilder", "... name: " + title);
	    Log.i("JSONJceHomeScreenBuilder", "... type: " + pageType);
	    Log.i("JSONJceHomeScreenBuilder", "... id: " + pageId);
	    
		Page page = new Page(title, PageMapper.toPageId(pageType), pageId);
		page.setSubtitle(title);
		
	    JSONArray sections = JSONExtractor.getArray2(pageNode, "sections");
	    for (int i = 0; i < sections.length(); i++) {
	    	JSONObject sectionNode = JSONExtractor.getObjectAt(sections, i);
	    	String sectionType = JSONExtractor.getString(sectionNode, "sectype");
	    	// Sections of type "informer" are left out of the page; every other section type is
	    	// built.
	    	if (!sectionType.equals("informer")) {
	    		Section section = buildSection(sectionNode);
				page.addSection(section);
			}
	    }
	    Log.i("JSONJceHomeScreenBuilder", "... .......................................");
	    return page;
	}
	
	private static Section buildSection(JSONObject sectionNode) {
		Log.i("JSONJceHomeScreenBuilder", "buildSection()");
	    String sectype = JSONExtractor.getString(sectionNode, "sectype");
	    String contype = JSONExtractor.getString(sectionNode, "contype");
	    String uid = JSONExtractor.getString(sectionNode, "uid");
	    // Every non-digit is stripped and the remaining digits are joined, so "sec-42" gives 42
	    // and "a1b2" gives 12; a uid with no digits, or one too long for an int, makes parseInt
	    // throw NumberFormatException.
	    int id = Integer.parseInt(uid.replaceAll("[\\D]", ""));
	    String name = getTitle(sectionNode);
	    ContentType type = PageMapper.toContentType(contype);
	    
	    Log.i("JSONJceHomeScreenBuilder", "... name: " + name );
	    Log.i("JSONJceHomeScreenBuilder", "... id: " + id);
	    Log.i("JSONJceHomeScreenBuilder", "... media-type: " + type);
	    
	    Vector<ContentItem> data = createMediaItems(sectionNode, type);
	    Log.i("JSONJceHomeScreenBuilder", "... data: " + data.size());
	    // The section's item list is already filtered, so its size can be smaller than the JSON
	    // content array.
	    Section section = new Section(type, id, name, data);

	    // Dimensions pair the promo type derived from sectype with the direct-play flag, which is
	    // 0 or 1.
	    Section.Dimensions dims = new Section.Dimensions(
	    		PageMapper.getPromoType(sectype),
	    		isDirectPlay(sectionNode));
	    section.setDimensions(dims);
	    
		String imgRatio = JSONExtractor.getString(sectionNode, "image_ratio");
		Section.ImageStyle ss = new Section.ImageStyle(
				PageMapper.toImageType(imgRatio),
				PageMapper.getImageScaleType(sectype),
				PageMapper.getCardWeight(sectype, type));
		// applyStyle receives the style built from image_ratio and sectype before it is attached,
		// so any per-sectype adjustments it makes end up on the section.
		PageMapper.applyStyle(sectype, ss);
		section.setImageStyle(ss);
		
		return section;
	}
	
	/**
	 * Returns 1 only when "navigate" exists and equals "directPlay", otherwise 0; the has() check
	 * keeps a missing key from being read.
	 */
	private static int isDirectPlay(JSONObject sectionNode) {
		int directPlay = 0;
		if (sectionNode.has("navigate")) {
			if (JSONExtractor.getString(sectionNode, "navigate").equals("directPlay")) {
				directPlay = 1;
			}
		}
		return directPlay;
	}
	
	/**
	 * Each content-type branch runs the same two filters first and then accepts only entries whose
	 * own "type" suits the section; entries that fail either step are dropped without logging.
	 */
	private static Vector<ContentItem> createMediaItems(JSONObject target, ContentType type) {
		Log.i("JSONJceHomeScreenBuilder", "... createMediaItems() - " + type);
	    Vector<ContentItem> result = new Vector<ContentItem>();
	    JSONArray contentArray = JSONExtractor.getArray2(target, "content");
	    if (type == ContentType.PLAYLIST) {
	    	for (int i = 0; i < contentArray.length(); i++) {
	    		JSONObject content = JSONExtractor.getObjectAt(contentArray, i);
	    		if (GeoFilter.isAllowed(content) && SubscriptionFilter.isAllowed(content)) {
		    		String contentType = JSONExtractor.getString(content, "type");
			    	if (contentType.equals("playlist")) {
			    		ContentItem mediaItem = JsonMediaItemFactory.parsePlaylist(content);
			    		result.add(mediaItem);
			    	}
	    		}
	    	}

	    } else if (type == ContentType.CLIP) {
	    	for (int i = 0; i < contentArray.length(); i++) {
	    		JSONObject content = JSONExtractor.getObjectAt(contentArray, i);
	    		if (GeoFilter.isAllowed(content) && SubscriptionFilter.isAllowed(content)) {
			    	String contentType = JSONExtractor.getString(content, "type");
			    	if (contentType.equals("playlist")) {
			    		// In clip sections a playlist entry is parsed as a container instead of a
			    		// playlist, so clips and containers can share one section.
			    		ContentItem mediaItem = JsonMediaItemFactory.parseContainer(content);
			    		result.add(mediaItem);
			    	} else if (contentType.equals("clip")) {
			    		ContentItem mediaItem = JsonMediaItemFactory.parseClip(content);
			    		result.add(mediaItem);
			    	}
	    		}
	    	}

	    } else if (type == ContentType.MOVIE) {
	    	for (int i = 0; i < contentArray.length(); i++) {
	    		JSONObject content = JSONExtractor.getObjectAt(contentArray, i);
	    		if (GeoFilter.isAllowed(content) && SubscriptionFilter.isAllowed(content)) {
		    		String contentType = JSONExtractor.getString(content, "type");
			    	if (contentType.equals("movie")) {
			    		ContentItem mediaItem = JsonMediaItemFactory.parseMovie(content);
			    		result.add(mediaItem);
			    	}
	    		}
	    	}

	    } else if (type == ContentType.SHOW) {
	    	for (int i = 0; i < contentArray.length(); i++) {
	    		JSONObject content = JSONExtractor.getObjectAt(contentArray, i);
	    		if (GeoFilter.isAllowed(content) && SubscriptionFilter.isAllowed(content)) {
		    		String contentType = JSONExtractor.getString(content, "type");
			    	if (contentType.equals("show")) {
			    		ContentItem mediaItem = JsonMediaItemFactory.parseShow(content);
			    		result.add(mediaItem);
			    	}
	    		}
	    	}

	    } else if (type == ContentType.LIVESTREAM) {
	    	for (int i = 0; i < contentArray.length(); i++) {
	    		JSONObject content = JSONExtractor.getObjectAt(contentArray, i);
	    		if (GeoFilter.isAllowed(content) && SubscriptionFilter.isAllowed(content)) {
			    	String contentType = JSONExtractor.getString(content, "type");
			    	if (contentType.equals("livestream")) {
			    		ContentItem mediaItem = JsonMediaItemFactory.parseLiveStream(content);
			    		result.add(mediaItem);
			    	}
	    		}
	    	}

	    } else if (type == ContentType.APPLICATION) {
	    	for (int i = 0; i < contentArray.length(); i++) {
	    		JSONObject content = JSONExtractor.getObjectAt(contentArray, i);
	    		if (GeoFilter.isAllowed(content) && SubscriptionFilter.isAllowed(content)) {
			    	String contentType = JSONExtractor.getString(content, "type");
			    	// Application entries are also required to declare platform "android"; other
			    	// platforms are skipped.
			    	if (contentType.equals("application") && JSONExtractor.getString(content, "platform").equals("android")) {
			    		ContentItem mediaItem = JsonMediaItemFactory.parseApplication(content);
			    		result.add(mediaItem);
			    	}
	    		}
	    	}

	    } else if (type == ContentType.SEARCH) {
	    	for (int i = 0; i < contentArray.length(); i++) {
	    		JSONObject content = JSONExtractor.getObjectAt(contentArray, i);
	    		if (GeoFilter.isAllowed(content) && SubscriptionFilter.isAllowed(content)) {
			    	String itemType = JSONExtractor.getString(content, "type");
			    	if (itemType.equals("search")) {
			    		String searchType = JSONExtractor.getString(content, "searchType");
			    		// A "fill" entry becomes a search item and a "link" entry becomes a search
			    		// result; any other searchType is logged as an error and skipped.
			    		if (searchType.equals("fill")) {
			    			ContentItem mediaItem = JsonMediaItemFactory.parseSearchItem(content);
				    		result.add(mediaItem);
				    		
			    		} else if (searchType.equals("link")) {
			    			ContentItem mediaItem = JsonMediaItemFactory.parseSearchResult(content);
				    		result.add(mediaItem);
			    		} else {
			    			Log.e("JSONJceHomeScreenBuilder", "... - ERROR - invalid search type: " + searchType);
			    		}
			    	}
	    		}
	    	}
	    	
	    } else if (type == ContentType.ADVERTISEMENT) {
	    	for (int i = 0; i < contentArray.length(); i++) {
	    		JSONObject content = JSONExtractor.getObjectAt(contentArray, i);
	    		if (GeoFilter.isAllowed(content) && SubscriptionFilter.isAllowed(content)) {
	    			// Advertisement sections do not check the entry type, so every entry passing
	    			// both filters is parsed as an advertisement.
	    			ContentItem mediaItem = JsonMediaItemFactory.parseAdvertisement(content);
	    			result.add(mediaItem);
	    		}
	    	}

	    } else if (type == ContentType.PRODUCT) {
	    	for (int i = 0; i < contentArray.length(); i++) {
	    		JSONObject content = JSONExtractor.getObjectAt(contentArray, i);
	    		if (GeoFilter.isAllowed(content) && SubscriptionFilter.isAllowed(content)) {
			    	// Product sections accept search entries, handled exactly as in search
			    	// sections, alongside product entries.
			    	if (JSONExtractor.getString(content, "type").equals("search")) {
			    		String searchType = JSONExtractor.getString(content, "searchType");
			    		if (searchType.equals("fill")) {
			    			ContentItem mediaItem = JsonMediaItemFactory.parseSearchItem(content);
				    		result.add(mediaItem);
				    		
			    		} else if (searchType.equals("link")) {
			    			ContentItem mediaItem = JsonMediaItemFactory.parseSearchResult(content);
				    		result.add(mediaItem);
			    		} else {
			    			Log.e("JSONJceHomeScreenBuilder", "... - ERROR - invalid search type: " + searchType);
			    		}
			    		
			    	} else if (JSONExtractor.getString(content, "type").equals("product")) {
			    		ContentItem mediaItem = JsonMediaItemFactory.parseProduct(content);
			    		result.add(mediaItem);
			    	}
	    		}
	    	}

	    } else if (type == ContentType.MIXED) {
	    	// Mixed sections carry no items
	    	return result;
	    	
	    } else if (type == ContentType.INFO) {
	    	// Don't create items for info-type
	    	
	    } else {
	    	// Reached for any other content type, including a null returned by toContentType. The
	    	// exception passes up through buildSection and buildPage out of prepare, stopping the
	    	// remaining pages.
	    	throw new IllegalArgumentException("Unsupported content type: " + type);
	    }
		
		// Mixed sections return before this loop; info sections reach it with an empty list, so it
		// logs nothing for them.
		for (ContentItem item : result) {
	        Log.i("JSONJceHomeScreenBuilder", "... ... " + item);
		}
	    return result;
	}

	/**
	 * Always returns false, whatever was parsed.
	 */
	@Override
	public boolean isEnabled() {
		return false;
	}
}
