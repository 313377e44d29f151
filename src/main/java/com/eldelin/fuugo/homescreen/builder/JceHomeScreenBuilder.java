/*
 * Turns a home screen payload into a populated HomeScreen in two calls. parseContent converts the
 * XML string into a JSON tree and keeps it in a field, and prepare then walks that tree, so
 * prepare depends on an earlier successful parse. prepare clears the screen and sets its title,
 * cache age and token, then builds one Page per known page type. Each page gets Sections whose
 * items are filtered by geo, subscription, item type and platform. Authentication, parental rating
 * systems and video ads are not stored on the screen; they are handed to JceMediaItemFactory's
 * static methods.
 */
package com.eldelin.fuugo.homescreen.builder;

import android.util.Log;
import android.util.Pair;

import com.eldelin.fuugo.filter.GeoFilter;
import com.eldelin.fuugo.filter.JSONExtractor;
import com.eldelin.fuugo.filter.SubscriptionFilter;
import com.eldelin.fuugo.filter.convert.DataTypeConverter;
import com.eldelin.fuugo.jce.HomeScreenParser;
import com.eldelin.fuugo.jce.JceMediaItemFactory;
import com.eldelin.fuugo.e.a.homescreen.HomeScreen;
import com.eldelin.fuugo.e.a.homescreen.HomeScreenHandler;
import com.eldelin.fuugo.e.a.homescreen.MixedSection;
import com.eldelin.fuugo.e.a.homescreen.Page;
import com.eldelin.fuugo.catalog.sections.ItemSpec;
import com.eldelin.fuugo.catalog.sections.LiveSection;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.catalog.sections.Section.TileStyle;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.ContentItem.ContentType;
import com.eldelin.fuugo.catalog.media.EpgChannel;
import com.eldelin.fuugo.player.PlayerType;

import java.io.IOException;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Keeps the parsed tree between parseContent and prepare, so an instance holds one payload at a
 * time.
 */
public class JceHomeScreenBuilder implements HomeScreenHandler
{
	private static final String TAG = "JceHomeScreenBuilder";

	/**
	 * Assigned only when parseXml returns normally, so a failed parse leaves the previous tree, or
	 * null if no parse has succeeded yet.
	 */
	private JSONObject json = null;

	/**
	 * Reports the handler as disabled in every case; nothing in this class reads the flag.
	 */
	@Override
	public boolean isEnabled()
	{
		return false;
	}

	/**
	 * The homeScreen argument is not used here. The result is true only when parseXml returns
	 * without throwing; XML and I/O errors are logged and give false.
	 */
	@Override
	public boolean parseContent(HomeScreen homeScreen, String data)
	{
		boolean wasOk = false;

		HomeScreenParser parser = new HomeScreenParser();
		try
		{
			// Assigned before wasOk is set, so when parseXml throws, both the field and the false
			// result stay as they were.
			json = parser.parseXml(data);
			wasOk = true;
		}
		catch (XmlPullParserException e)
		{
			Log.e(TAG, "parse() - ERROR - " + e.getMessage());
			e.printStackTrace();
		}
		catch (IOException e)
		{
			Log.e(TAG, "parse() - ERROR - " + e.getMessage());
			e.printStackTrace();
		}

		return wasOk;
	}

	/**
	 * Reads only the tree stored by the last successful parseContent, so the two calls must run in
	 * that order. Pages are cleared first so that repeated calls replace the pages instead of
	 * adding to them.
	 */
	@Override
	public void prepare(HomeScreen homeScreen)
	{
		Log.i(TAG, "build()");
		// Logging runs on the stored tree before the screen is touched and changes nothing.
		logFuugoJson(json);

		JSONObject fuugo = json;

		// reset
		homeScreen.clearPages();

		// generated
		String generated = JSONExtractor.getString(fuugo, "generated");
		homeScreen.setTitle(generated);

		// see if we can cache the content
		String value = JSONExtractor.getString(fuugo, "refreshInterval");
		if(value != null && value.length() > 0)
		{
			// refreshInterval is taken as seconds: "300" becomes 300 * 1000 = 300000 ms. The long
			// literal keeps the product in long arithmetic. A missing or empty value leaves the
			// cache age as it was.
			long maxAge = DataTypeConverter.toLong2(value) * 1000L;
			homeScreen.setCacheMaxAge(maxAge);
		}

		// authentication
		addAuthentication(fuugo);

		// home screen node
		JSONObject homeScreenJson = JSONExtractor.getObject(fuugo, "homescreen");
		// The homescreen node's advertisement image URL becomes the screen token.
		String tokenImage = JSONExtractor.getString(homeScreenJson, "advertisement_image_url");
		homeScreen.setToken(tokenImage);

		// overwrite authentication if found
		addAuthentication(homeScreenJson);

		// parental ratings
		addParentalRatings(homeScreenJson);

		// pages
		JSONArray pagesArray = JSONExtractor.getArray2(homeScreenJson, "pages");
		for (int i = 0; i < pagesArray.length(); i++)
		{
			JSONObject object = JSONExtractor.getObjectAt(pagesArray, i);
			String typeValue = JSONExtractor.getString(object, "type");
			// toPageType yields -1 for a type it does not know, and such pages are skipped.
			// buildPage2 converts the same string again for the Page itself.
			int type = DataTypeConverter.toPageType(typeValue);

			// ignore unknown pages
			if (type != -1)
			{
				Page page = buildPage2(object);
				homeScreen.addPage(page);
			}
		}

		// video ads
		addVideoAds(homeScreenJson);
	}

	/**
	 * Acts only when the object has an authentication key. Its id and login go to the factory
	 * together as one Pair. prepare calls this for the root first and then for the homescreen
	 * node, so the homescreen values reach the factory last.
	 */
	private static void addAuthentication(JSONObject json)
	{
		if (json.has("authentication"))
		{
			JSONObject authenticationJson = JSONExtractor.getObject(json, "authentication");
			String authId = JSONExtractor.getString(authenticationJson, "id");
			String authLogin = JSONExtractor.getString(authenticationJson, "login");

			// add authentication to item factory
			Pair<String,String> authenticationData = new Pair<String,String>(authId, authLogin);
			JceMediaItemFactory.addAuthentication2(authenticationData);
		}
	}

	/**
	 * Both parental_rating_reference and its parental_rating_systems array must be present. Each
	 * system object is passed to the factory on its own, in array order.
	 */
	private static void addParentalRatings(JSONObject json)
	{
		if (json.has("parental_rating_reference"))
		{
			JSONObject parentalJson = JSONExtractor.getObject(json, "parental_rating_reference");
			if (parentalJson.has("parental_rating_systems"))
			{
				JSONArray parentalRatingArray = JSONExtractor.getArray2(parentalJson, "parental_rating_systems");
				for (int i = 0; i < parentalRatingArray.length(); i++)
				{
					JSONObject parentalRating = JSONExtractor.getObjectAt(parentalRatingArray, i);

					// add parental rating
					JceMediaItemFactory.addParentalRatingSystem(parentalRating);
				}
			}
		}
	}

	/**
	 * The videoads array is passed whole, and only when the key exists. prepare calls this after
	 * all pages are built.
	 */
	private static void addVideoAds(JSONObject json)
	{
		if (json.has("videoads"))
		{
			JSONArray list = JSONExtractor.getArray2(json, "videoads");
			JceMediaItemFactory.addVideoAds(list);
		}
	}

	/**
	 * Reads version, generated, refreshInterval, url and every raw page object only to write them
	 * to the log.
	 */
	private static void logFuugoJson(JSONObject json)
	{
		Log.i(TAG, "printFuugoJSON()");

		Log.i(TAG, "fuugo");
		Log.i(TAG, "... version: " + JSONExtractor.getString(json, "version"));
		Log.i(TAG, "... generated: " + JSONExtractor.getString(json, "generated"));
		Log.i(TAG, "... refreshInterval: " + JSONExtractor.getString(json, "refreshInterval"));
		Log.i(TAG, "... url: " + JSONExtractor.getString(json, "url"));

		JSONObject homescreen = JSONExtractor.getObject(json, "homescreen");
		JSONArray array = JSONExtractor.getArray2(homescreen, "pages");
		Log.i(TAG, "... adUrl: " + JSONExtractor.getString(homescreen, "advertisement_image_url"));

		Log.i(TAG, "pages");
		for (int i = 0; i < array.length(); i++)
		{
			Log.i(TAG, "... " + JSONExtractor.getObjectAt(array, i));
		}
	}

	/**
	 * The title becomes the page name and textual_id its subtitle. Sections whose tile style
	 * resolves to INVALID are logged and left out.
	 */
	private static Page buildPage2(JSONObject json)
	{
		Log.i(TAG, "buildPage()");

		String name = JSONExtractor.getString(json, "title");
		String type = JSONExtractor.getString(json, "type");
		String id = JSONExtractor.getString(json, "id");
		String subtitle = JSONExtractor.getString(json, "textual_id");

		Log.i(TAG, "... name: " + name);
		Log.i(TAG, "... type: " + type);
		Log.i(TAG, "... id: " + id);

		int typeValue = DataTypeConverter.toPageType(type);
		Page page = new Page(name, typeValue, id);
		page.setSubtitle(subtitle);

		JSONArray sections = JSONExtractor.getArray2(json, "sections");
		for (int i = 0; i < sections.length(); i++)
		{
			JSONObject object = JSONExtractor.getObjectAt(sections, i);
			// i is the position in the raw sections array, so a dropped section still uses up its
			// index; hasLiveSearchItem only treats index 0 specially.
			Section section = buildSection2(object, i);

			if (section.getTileStyle() != TileStyle.INVALID)
			{
				page.addSection(section);
			}
			else
			{
				Log.w(TAG, "... - WARNING - unknown Section ignored: " + section);
			}
		}

		Log.i(TAG, "... .......................................");

		return page;
	}

	/**
	 * Order matters here. Items are created first, then the section, then a placeholder if there
	 * are no items, and only after that the player type. As a result, an empty section reaches
	 * resolvePlayableState with one placeholder item, not an empty vector.
	 */
	private static Section buildSection2(JSONObject json, int index)
	{
		Log.i(TAG, "buildSection()");

		String sectionType = JSONExtractor.getString(json, "sectionType");
		String contentType = JSONExtractor.getString(json, "contentType");
		ContentType dataType = DataTypeConverter.toContentType(contentType);
		Log.i(TAG, "... name: " + JSONExtractor.getString(json, "title"));
		Log.i(TAG, "... id: " + JSONExtractor.getString(json, "id"));
		Log.i(TAG, "... media-type: " + dataType);

		// An unsupported content type makes createMediaItems2 throw IllegalArgumentException,
		// which is not caught here or in prepare.
		Vector<ContentItem> data = createMediaItems2(json, dataType);
		Log.i(TAG, "... data: " + data.size());

		Section section = createSection(json, dataType, data);
		// The view type depends on the raw sectionType and contentType strings together.
		section.setViewType(DataTypeConverter.toViewType(sectionType, contentType));

		if (data.size() == 0)
		{
			// placeholder item built from the section's background image, so the section is not empty
			String tileImageUrl = section.getImageUrl2(ContentItem.ImageType.BACKGROUND);
			ContentItem unloadedItem = JceMediaItemFactory.createInvalidItem(tileImageUrl);
			data.add(unloadedItem);
		}

		// extended promo layout rules
		boolean isExtendedPromo = usesExtendedPromoRules(json);
		// The spec is attached to the section and then read back through getExtras purely for
		// logging.
		if (isExtendedPromo)
		{
			Log.i(TAG, "... uses extented promo rules");
			ItemSpec spec = buildPromoRules(json);
			section.setExtras(spec);

			JSONObject rules = JSONExtractor.getObject(json, "rules");
			int w = JSONExtractor.getInt(rules, "w");
			int h = JSONExtractor.getInt(rules, "h");
			Log.i(TAG, "... ... section w: " + w);
			Log.i(TAG, "... ... section h: " + h);
			Log.i(TAG, "... ... image x: " + section.getExtras().imageX);
			Log.i(TAG, "... ... image y: " + section.getExtras().imageY);
			Log.i(TAG, "... ... image w: " + section.getExtras().imageWidth);
			Log.i(TAG, "... ... image h: " + section.getExtras().imageHeight);
			Log.i(TAG, "... ... info x: " + section.getExtras().infoX);
			Log.i(TAG, "... ... info y: " + section.getExtras().infoY);
			Log.i(TAG, "... ... info w: " + section.getExtras().infoWidth);
			Log.i(TAG, "... ... info h: " + section.getExtras().infoHeight);
			Log.i(TAG, "... ... is title visible: " + section.getExtras().titleVisible);
			Log.i(TAG, "... ... is description visible: " + section.getExtras().descriptionVisible);
			Log.i(TAG, "... ... background image url: " + section.getExtras().backgroundImageUrl);
		}

		// find tile style to use
		String sectionImageTypeHint = "";
		// The hint stays "" unless rules carries section_image_type_hint. The same value feeds
		// both the primary and the fallback tile style.
		if (json.has("rules"))
		{
			JSONObject rules1 = JSONExtractor.getObject(json, "rules");
			if (rules1.has("section_image_type_hint"))
			{
				sectionImageTypeHint = JSONExtractor.getString(rules1, "section_image_type_hint");
			}
		}

		// set desired tile style
		TileStyle tileStyle = DataTypeConverter.toLayout(sectionType, contentType, isExtendedPromo, sectionImageTypeHint);
		section.setTileStyle(tileStyle);

		// fallback tile style from the image type hint
		TileStyle fallbackTileStyle = DataTypeConverter.toCatalogLayout(sectionImageTypeHint);
		section.setFallbackTileStyle(fallbackTileStyle);

		// set player type to use
		PlayerType playerType = resolvePlayableState(data);
		// data includes the placeholder here, so a section that had no items gets the player type
		// the factory gives that placeholder.
		section.setPlayability(playerType);

		// set role
		int isLiveRole = hasLiveSearchItem(index, dataType, json);
		// The 0 or 1 returned by hasLiveSearchItem is stored through setPageSize, and the log
		// below converts it with Section.toTypeName.
		section.setPageSize(isLiveRole);

		// set scroll offset from the rules
		if (json.has("rules"))
		{
			JSONObject rules = JSONExtractor.getObject(json, "rules");
			int scrollOffsetX = JSONExtractor.getInt(rules, "w");
			int scrollOffsetY = JSONExtractor.getInt(rules, "h");
			// Takes the same rules w and h that usesExtendedPromoRules tests, now as the scroll
			// offset.
			section.setScrollOffset(scrollOffsetX, scrollOffsetY);
		}

		// extract related items
		Vector<ContentItem> relatedItems = buildRelatedItems(json);
		// null means the related key is absent, so children are set only when it exists. An empty
		// related array still sets an empty vector.
		if (relatedItems != null)
		{
			Log.i(TAG, "... related items: " + relatedItems.size());
			for (ContentItem selectedItem : relatedItems)
			{
				Log.i(TAG, "... ... " + selectedItem);
			}

			section.setChildren(relatedItems);
		}

		// find image url
		if (json.has("images"))
		{
			JSONArray images = JSONExtractor.getArray2(json, "images");
			for (int i = 0; i < images.length(); i++)
			{
				JSONObject object = JSONExtractor.getObjectAt(images, i);
				String value = JSONExtractor.getString(object, "type");

				// Only the first images entry of type background is used; the break skips any
				// later ones.
				if (value.equals("background"))
				{
					String url = JSONExtractor.getString(object, "url");
					section.setImageUrl(url);
					break;
				}
			}
		}

		// section url
		if (json.has("url"))
		{
			String url = JSONExtractor.getString(json, "url");
			// The section url is kept as the summary text.
			section.setSummary(url);
		}

		// set max size
		if (json.has("maxSize"))
		{
			String maxSize = JSONExtractor.getString(json, "maxSize");
			// maxSize is passed on as the raw string.
			section.setTotalCount(maxSize);
		}

		Log.i(TAG, "... section layout: " + section.getViewType());
		Log.i(TAG, "... item layout: " + section.getTileStyle());
		Log.i(TAG, "... player type: " + section.getPlayability());
		Log.i(TAG, "... role: " + Section.toTypeName(section.getPageSize()));

		return section;
	}

	/**
	 * Items keep their array order. Each one must pass GeoFilter and then SubscriptionFilter; the
	 * && skips the subscription check when geo fails. It must also match the type string of its
	 * branch. For example, a CLIP section keeps "playlist" items but parses them with
	 * parseUnplayablePlaylist, and a MOVIE section drops a "show" item.
	 */
	private static Vector<ContentItem> createMediaItems2(JSONObject json, ContentType contentType)
	{
		Log.i(TAG, "... createMediaItems() - " + contentType);

		Vector<ContentItem> data = new Vector<ContentItem>();
		JSONArray itemArray = JSONExtractor.getArray2(json, "items");

		if (contentType == ContentType.PLAYLIST)
		{
			for (int i = 0; i < itemArray.length(); i++)
			{
				JSONObject object2 = JSONExtractor.getObjectAt(itemArray, i);
				if (GeoFilter.isAllowed(object2) && SubscriptionFilter.isAllowed(object2))
				{
					String type = JSONExtractor.getString(object2, "type");
					if (type.equals("playlist"))
					{
						data.add(JceMediaItemFactory.parsePlaylist(object2));
					}
				}
			}
		}
		else if (contentType == ContentType.CLIP)
		{
			for (int i = 0; i < itemArray.length(); i++)
			{
				JSONObject object2 = JSONExtractor.getObjectAt(itemArray, i);
				if (GeoFilter.isAllowed(object2) && SubscriptionFilter.isAllowed(object2))
				{
					String type = JSONExtractor.getString(object2, "type");
					if (type.equals("playlist"))
					{
						data.add(JceMediaItemFactory.parseUnplayablePlaylist(object2));
					}
				}
			}
		}
		else if (contentType == ContentType.MOVIE)
		{
			for (int i = 0; i < itemArray.length(); i++)
			{
				JSONObject object2 = JSONExtractor.getObjectAt(itemArray, i);
				if (GeoFilter.isAllowed(object2) && SubscriptionFilter.isAllowed(object2))
				{
					String type = JSONExtractor.getString(object2, "type");
					if (type.equals("movie"))
					{
						data.add(JceMediaItemFactory.parseMovie(object2));
					}
				}
			}
		}
		else if (contentType == ContentType.SHOW)
		{
			for (int i = 0; i < itemArray.length(); i++)
			{
				JSONObject object2 = JSONExtractor.getObjectAt(itemArray, i);
				if (GeoFilter.isAllowed(object2) && SubscriptionFilter.isAllowed(object2))
				{
					String type = JSONExtractor.getString(object2, "type");
					if (type.equals("show"))
					{
						data.add(JceMediaItemFactory.parseShow(object2));
					}
				}
			}
		}
		else if (contentType == ContentType.LIVESTREAM)
		{
			for (int i = 0; i < itemArray.length(); i++)
			{
				JSONObject object2 = JSONExtractor.getObjectAt(itemArray, i);
				if (GeoFilter.isAllowed(object2) && SubscriptionFilter.isAllowed(object2))
				{
					String type = JSONExtractor.getString(object2, "type");
					if (type.equals("livestream"))
					{
						data.add(JceMediaItemFactory.parseLiveStream(object2));
					}
				}
			}
		}
		else if (contentType == ContentType.APPLICATION)
		{
			for (int i = 0; i < itemArray.length(); i++)
			{
				JSONObject object2 = JSONExtractor.getObjectAt(itemArray, i);
				// Application items need both type application and platform android.
				if (GeoFilter.isAllowed(object2) && SubscriptionFilter.isAllowed(object2))
				{
					String type = JSONExtractor.getString(object2, "type");
					if (type.equals("application"))
					{
						String platform = JSONExtractor.getString(object2, "platform");
						if (platform.equals("android"))
						{
							data.add(JceMediaItemFactory.parseApplication(object2));
						}
					}
				}
			}
		}
		else if (contentType == ContentType.SEARCH)
		{
			for (int i = 0; i < itemArray.length(); i++)
			{
				JSONObject object2 = JSONExtractor.getObjectAt(itemArray, i);
				if (GeoFilter.isAllowed(object2) && SubscriptionFilter.isAllowed(object2))
				{
					String commit = JSONExtractor.getString(object2, "type");
					if (commit.equals("search"))
					{
						String searchType = JSONExtractor.getString(object2, "searchType");
						// fill items become search items and link items become search containers.
						// Any other searchType is logged and the item is dropped.
						if (searchType.equals("fill"))
						{
							data.add(JceMediaItemFactory.parseSearchItem(object2));
						}
						else if (searchType.equals("link"))
						{
							data.add(JceMediaItemFactory.parseSearchContainer(object2));
						}
						else
						{
							Log.e(TAG, "... - ERROR - invalid search type: " + searchType);
						}
					}
				}
			}
		}
		else if (contentType == ContentType.ADVERTISEMENT)
		{
			for (int i = 0; i < itemArray.length(); i++)
			{
				JSONObject object2 = JSONExtractor.getObjectAt(itemArray, i);
				if (GeoFilter.isAllowed(object2) && SubscriptionFilter.isAllowed(object2))
				{
					// Advertisement items are matched on platform android alone; their type key is
					// not read.
					String platform = JSONExtractor.getString(object2, "platform");
					if (platform.equals("android"))
					{
						data.add(JceMediaItemFactory.parseAdvertisement(object2));
					}
				}
			}
		}
		else if (contentType == ContentType.PRODUCT)
		{
			for (int i = 0; i < itemArray.length(); i++)
			{
				JSONObject object2 = JSONExtractor.getObjectAt(itemArray, i);
				if (GeoFilter.isAllowed(object2) && SubscriptionFilter.isAllowed(object2))
				{
					// Product sections accept both search entries, using the same fill or link
					// rule as SEARCH, and product entries.
					String type = JSONExtractor.getString(object2, "type");
					if (type.equals("search"))
					{
						String searchType = JSONExtractor.getString(object2, "searchType");
						if (searchType.equals("fill"))
						{
							data.add(JceMediaItemFactory.parseSearchItem(object2));
						}
						else if (searchType.equals("link"))
						{
							data.add(JceMediaItemFactory.parseSearchContainer(object2));
						}
						else
						{
							Log.e(TAG, "... - ERROR - invalid search type: " + searchType);
						}
					}
					else if (type.equals("product"))
					{
						data.add(JceMediaItemFactory.parseProduct(object2));
					}
				}
			}
		}
		else if (contentType == ContentType.MIXED)
		{
			// no items are created for mixed sections
		}
		else
		{
			throw new IllegalArgumentException("Unsupported content type: " + contentType);
		}

		// log all elements
		for (ContentItem selectedItem : data)
		{
			Log.i(TAG, "... ... " + selectedItem);
		}

		return data;
	}

	/**
	 * True only for sectionType promo_v1 or pager_v3 whose rules contain both image and info, with
	 * rules w and h both greater than zero. For example, w=100 and h=0 gives false.
	 */
	private static boolean usesExtendedPromoRules(JSONObject json)
	{
		boolean requiresExtendedAttribute = false;

		String sectionType = JSONExtractor.getString(json, "sectionType");
		if (sectionType.equals("promo_v1") || sectionType.equals("pager_v3"))
		{
			if (json.has("rules"))
			{
				JSONObject rules = JSONExtractor.getObject(json, "rules");
				if (rules.has("image") && rules.has("info"))
				{
					int w = JSONExtractor.getInt(rules, "w");
					int h = JSONExtractor.getInt(rules, "h");

					if (w > 0 && h > 0)
					{
						requiresExtendedAttribute = true;
					}
				}
			}
		}

		return requiresExtendedAttribute;
	}

	/**
	 * Called only after usesExtendedPromoRules has passed, so rules, image and info exist. The
	 * section w and h are stored unclamped, while every image and info coordinate is clamped to
	 * 0..100. Both visibility flags default to true when absent.
	 */
	private static ItemSpec buildPromoRules(JSONObject json)
	{
		JSONObject rules = JSONExtractor.getObject(json, "rules");

		int sectionWidth = JSONExtractor.getInt(rules, "w");
		int sectionHeight = JSONExtractor.getInt(rules, "h");

		// image properties
		JSONObject image = JSONExtractor.getObject(rules, "image");
		int imageLeft = JSONExtractor.getInt(image, "x");
		int imageTop = JSONExtractor.getInt(image, "y");
		int imageWidth = JSONExtractor.getInt(image, "w");
		int imageHeight = JSONExtractor.getInt(image, "h");

		imageLeft = clampPercent(imageLeft);
		imageTop = clampPercent(imageTop);
		imageWidth = clampPercent(imageWidth);
		imageHeight = clampPercent(imageHeight);

		// info properties
		JSONObject info = JSONExtractor.getObject(rules, "info");
		int infoLeft = JSONExtractor.getInt(info, "x");
		int infoTop = JSONExtractor.getInt(info, "y");
		int infoWidth = JSONExtractor.getInt(info, "w");
		int infoHeight = JSONExtractor.getInt(info, "h");

		infoLeft = clampPercent(infoLeft);
		infoTop = clampPercent(infoTop);
		infoWidth = clampPercent(infoWidth);
		infoHeight = clampPercent(infoHeight);

		// visibility
		boolean isTitleVisible = JSONExtractor.getBoolean(info, "titleVisible", true);
		boolean isDescriptionVisible = JSONExtractor.getBoolean(info, "descriptionVisible", true);

		// background image url
		JSONObject infoImage = JSONExtractor.getObject(info, "image");
		String backgroundImageUrl = JSONExtractor.getString(infoImage, "url");

		// build spec
		ItemSpec spec = new ItemSpec(sectionWidth, sectionHeight, imageLeft, imageTop, imageWidth, imageHeight, infoLeft, infoTop, infoWidth, infoHeight, isTitleVisible, isDescriptionVisible,
				backgroundImageUrl);

		return spec;
	}

	/**
	 * Bounds a value to 0..100: -5 gives 0, 150 gives 100 and 40 stays 40.
	 */
	private static int clampPercent(int value)
	{
		int result = value;

		if (result < 0)
		{
			result = 0;
		}
		else if (result > 100)
		{
			result = 100;
		}

		return result;
	}

	/**
	 * The id is read as an int. hasEpg turns true if rules has an epg key, whatever its value, or
	 * if any EpgChannel item reports isLoaded. Once it is true, later items cannot reset it.
	 */
	private static Section createSection(JSONObject json, ContentType type, Vector<ContentItem> data)
	{
		// get info
		int id = JSONExtractor.getInt(json, "id");
		String name = JSONExtractor.getString(json, "title");

		// --- live sections need a few special fields
		String sectionType = JSONExtractor.getString(json, "sectionType");

		// --- determine if section has channels with epg support
		boolean hasEpg = false;

		// rule defines section with epg support
		if (json.has("rules"))
		{
			JSONObject rules = JSONExtractor.getObject(json, "rules");
			if (rules.has("epg"))
			{
				hasEpg = true;
			}
		}

		// each contained epg channel must be checked
		for (ContentItem item : data)
		{
			if (item instanceof EpgChannel)
			{
				EpgChannel epgChannel = (EpgChannel)item;
				if (!hasEpg)
				{
					hasEpg = epgChannel.isLoaded(); // don't reset to false
				}
			}
		}

		// create section
		Section section;
		// The sectionType test comes first, so a live_v1 or live_v2 section becomes a LiveSection
		// even with MIXED content. A LIVESTREAM content type also always lands here.
		if ((sectionType.equals("live_v1") || sectionType.equals("live_v2")) || type == ContentType.LIVESTREAM)
		{
			section = new LiveSection(type, id, name, data);
			((LiveSection)section).setHasEpg(hasEpg);
		}
		else if (type == ContentType.LIVESTREAM)
		{
			section = new Section(type, id, name, data);
		}
		else if (type == ContentType.MIXED)
		{
			// A mixed section is built from id and name only; data is not passed to it.
			section = new MixedSection(id, name);
		}
		else
		{
			section = new Section(type, id, name, data);
		}

		return section;
	}

	/**
	 * Returns null when there is no related key, otherwise a vector, possibly empty. An entry is
	 * kept only when its service object names platform android, and it is built with parseLink.
	 */
	private static Vector<ContentItem> buildRelatedItems(JSONObject json)
	{
		Vector<ContentItem> relatedItems = null;

		// prepare related items
		if (json.has("related"))
		{
			relatedItems = new Vector<ContentItem>();

			JSONArray array = JSONExtractor.getArray2(json, "related");
			for (int i = 0; i < array.length(); i++)
			{
				JSONObject item = JSONExtractor.getObjectAt(array, i);

				// ignore non-android items
				JSONObject service = JSONExtractor.getObject(item, "service");
				String platform = JSONExtractor.getString(service, "platform");
				if (platform.equals("android"))
				{
					// build item
					ContentItem relatedItem = JceMediaItemFactory.parseLink(item);
					relatedItems.add(relatedItem);
				}
			}
		}

		return relatedItems;
	}

	/**
	 * When the first item is a show, application or advertisement, the result is NOT_PLAYABLE
	 * whatever follows. Otherwise the factory decides from the last item: with a movie first, the
	 * last item's type alone sets the result. buildSection2 always passes at least one item, so
	 * the empty case only arises for other callers.
	 */
	private static PlayerType resolvePlayableState(Vector<ContentItem> data)
	{
		PlayerType playerType = PlayerType.NOT_PLAYABLE;

		if (!data.isEmpty())
		{
			ContentType contentType = data.firstElement().getType();

			if (contentType == ContentType.SHOW)
			{
				playerType = PlayerType.NOT_PLAYABLE;
			}
			else if (contentType == ContentType.APPLICATION)
			{
				playerType = PlayerType.NOT_PLAYABLE;
			}
			else if (contentType == ContentType.ADVERTISEMENT)
			{
				playerType = PlayerType.NOT_PLAYABLE;
			}
			else
			{
				// player type is taken from the last item
				playerType = JceMediaItemFactory.determinePlayerType(data.lastElement());
			}
		}

		return playerType;
	}

	/**
	 * Returns 1 only for the section at index 0 with SEARCH content. It also needs an item of type
	 * search whose contentType is content:livestream, or an item whose own type is
	 * content:livestream. The raw items are scanned without the geo or subscription filters, and
	 * the scan stops at the first match.
	 */
	@Deprecated
	private static int hasLiveSearchItem(int index, ContentType type, JSONObject json)
	{
		int isLivePage = 0;

		if (index == 0) // only check the first section
		{
			if (type == ContentType.SEARCH)
			{
				JSONArray filters = JSONExtractor.getArray2(json, "items");
				for (int i = 0; i < filters.length(); i++)
				{
					JSONObject object = JSONExtractor.getObjectAt(filters, i);
					String object_type = JSONExtractor.getString(object, "type");

					if (object_type.equals("search"))
					{
						// check if this is a live search item
						String contentType = JSONExtractor.getString(object, "contentType");
						if (contentType.equals("content:livestream"))
						{
							isLivePage = 1;
							break;
						}
					}
					else
					{
						// check the item type itself
						if (object_type.equals("content:livestream"))
						{
							isLivePage = 1;
							break;
						}
					}
				}
			}
		}

		return isLivePage;
	}
}
