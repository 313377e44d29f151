/*
 * Turns a list of CurtainData entries into pager pages: getItem builds each page's fragment from
 * the entry's type and media item, and getPageTitle reads its title. updateMediaItem writes a new
 * item into every entry and calls notifyDataSetChanged, after which the pager calls
 * getItemPosition for each live fragment. That call pushes fresh data through Updatable and keeps
 * the fragment in place. The keyword helpers build the search text for comment pages from the
 * item's metadata.
 */
package com.eldelin.fuugo.coremobile.ui.curtainpages;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.ContentItem.ImageType;
import com.eldelin.fuugo.catalog.media.ContentItem.MetadataKey;
import com.eldelin.fuugo.core.utils.Article;

import java.util.Arrays;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CurtainAdapter extends FragmentStatePagerAdapter {

	
	
	/**
	 * Last item accepted by updateMediaItem; while it is null, getItemPosition refreshes nothing.
	 */
	private ContentItem mediaItem = null;
	/**
	 * setCurtains keeps the caller's Vector as given, so its entries are the objects
	 * updateMediaItem later changes.
	 */
	private Vector<CurtainData> curtains = new Vector<CurtainData>();


	/**
	 * The kind of content shown in a curtain.
	 */
	public enum CurtainType {
		VIDEO_INFO, COMMENTS, RELATED, ARTICLE, EPG
	};
	
	/**
	 * Holds data describing one curtain.
	 */
	public static class CurtainData {
		public final CurtainType type;
		public ContentItem mediaItem;
		public final String title;
		
		public CurtainData(CurtainType type, ContentItem mediaItem, String title) {
			this.type = type;
			this.mediaItem = mediaItem;
			this.title = title;
		}
		
		@Override
		public String toString() {
			return "CurtainData@type=" + type + ", MediaItem=" + mediaItem;
		}
	}
	
	public static class CommentCurtainData extends CurtainData {
		public final String provider;
		public final String keyword;
		
		public CommentCurtainData(String provider, String title, ContentItem mediaItem) {
			super(CurtainType.COMMENTS, mediaItem, title);
			this.provider = provider;
			// Computed once from this item; later item changes reach the comment page through
			// getItemPosition, not through this field.
			this.keyword = extractKeywords(mediaItem);
		}
		
		@Override
		public String toString() {
			return "CommentCurtainData@provider=" + provider + ", keyword=" + keyword;
		}

	}
	
	public CurtainAdapter(FragmentManager fm) {
		
		super(fm);
		
	}



	public void setCurtains(Vector<CurtainData> curtains) {
		
		this.curtains = curtains;
		this.notifyDataSetChanged();
		
	}



	@Override
	public int getCount() {
		return curtains.size();
	}
	
	@Override
	public Fragment getItem(int position) {
		
		final Fragment fragment;		
		// Lookup which curtain was requested
		CurtainData curtainData = curtains.get(position);
		
		// Each type maps to one page kind; a type with no branch yields a null fragment.
		if (curtainData.type == CurtainType.VIDEO_INFO) {
			
			fragment = ArticleFragment.newInstance(buildVideoInfoArticle(curtainData.mediaItem));
			
		} else if (curtainData.type == CurtainType.COMMENTS) {
			
			fragment = TweetFragment.newInstance((CommentCurtainData)curtainData);
			
		} else if (curtainData.type == CurtainType.RELATED) {
			
			fragment = WebViewFragment.newInstance(getLink(curtainData.mediaItem), true);
			
		} else if (curtainData.type == CurtainType.ARTICLE) {
			
			fragment = ArticleFragment.newInstance(buildArticle(curtainData.mediaItem));
			
		} else if (curtainData.type == CurtainType.EPG) {
			
			fragment = EpgFragment.newInstance(curtainData.mediaItem.getNumericId());
			
		} else {
			
			fragment = null;
		}
		
		return fragment;
	}
	
	private static Article buildVideoInfoArticle(ContentItem item) {
		final Article article;
		if (item != null) {
			article = new Article(item.getProperty(MetadataKey.TITLE), item.getProperty(MetadataKey.DESCRIPTION));
		} else {
			article = null;
		}
		return article;
	}


	private static Article buildArticle(ContentItem item) {
		final Article article;
		if (item != null) {
			// Unlike the video-info article, this one has non-empty subheadings and an image URL,
			// which is how ArticleFragment.showsFullArticle tells the two apart.
			article = new Article(item.getProperty(MetadataKey.TITLE), "Subheading-1", "Subheading-2", "Subheading-3", item.getProperty(MetadataKey.DESCRIPTION), item.getImageUrl2(ImageType.THUMBNAIL));
		} else {
			article = null;
		}
		return article;
	}
	
	
	/**
	 * 
	 * @param mediaItem to extract the keywords from the metadata of
	 * @return the search text built from the "twitter:@" and "twitter:#" keywords of the metadata, joined by "+OR+",
	 *         or the fallback search text if no such keyword exists
	 */
	public static String extractKeywords(final ContentItem mediaItem) {
		return extractTwitterKeywords(mediaItem);
	}
	
	
	/**
	 * Fallback search text: hashtags from the description when it contains '#', else the title, or
	 * an empty string for a null item. For example, description "Live #news #tv" gives "news tv ".
	 */
	private static String resolveSearchText(final ContentItem mediaItem) {
		final String result;

		if (mediaItem != null) {
			final String description = mediaItem.getProperty(ContentItem.MetadataKey.DESCRIPTION);
			if (description.contains("#")) {
				result = extractHashtags(description);
			} else {
				result = mediaItem.getProperty(ContentItem.MetadataKey.TITLE);
			}
		} else {
			result = "";
		}

		return result;
	}

	
	private static String extractTwitterKeywords(final ContentItem item) {
		Log.i("CurtainAdapter", "extractKeywordsV2()");
		// Entries are split on commas only, so surrounding spaces stay. A marker may sit anywhere
		// inside an entry, and everything after it becomes the term.
		final String[] keywordList = item.getProperty(MetadataKey.KEYWORDS).split(",");
		final Vector<String> keywords = new Vector<String>();
		keywords.addAll(Arrays.asList(keywordList));
		
		final StringBuffer searchBuffer = new StringBuffer();
		
		// All user terms are added before any hashtag term, whatever the list order; for example,
		// "twitter:#tv,news,twitter:@chan" gives "from:chan+OR+#tv".
		for (String kw: keywords) {
			
			if (kw.contains("twitter:@")) {		
				final String userName = kw.substring(kw.indexOf("twitter:@") + "twitter:@".length());
				Log.i("CurtainAdapter", "... @" + userName);
				if (searchBuffer.length() > 0) {
					searchBuffer.append("+OR+");
				}
				searchBuffer.append("from:").append(userName);
			}
			
		}

		boolean containsTwitterHashtag = false;
		for (String kw: keywords) {
			
			if (kw.contains("twitter:#")) {
				containsTwitterHashtag = true;
				final String hashTag = kw.substring(kw.indexOf("twitter:#") + "twitter:#".length());
				Log.i("CurtainAdapter", "... #" + hashTag);
				if (searchBuffer.length() > 0) {
					searchBuffer.append("+OR+");
				}
				searchBuffer.append("#").append(hashTag);
			}
			
		}
		
		
		// The buffer is empty only when no entry holds either marker, and then the fallback text
		// is the whole result.
		if (searchBuffer.length() > 0) {
			
			if (containsTwitterHashtag == false) {
				final int removeIndex = searchBuffer.lastIndexOf("+OR+");
				// Only a trailing separator is stripped
				if (removeIndex >= 0 && removeIndex == searchBuffer.length() - "+OR+".length()) {
					searchBuffer.replace(removeIndex, searchBuffer.length(), "");
				}
			}
			
		} else {
			Log.i("CurtainAdapter", "... didn't find any keywords. Using v1 instead.");
			searchBuffer.append(resolveSearchText(item));
		}
		
		return searchBuffer.toString();
	}
	
	/**
	 * @param text
	 * @return all words starting with # in the text string, each followed by a space, e.g. for "#xbmc #raspberri fans" it will return "xbmc raspberri "
	 */
	private static String extractHashtags(final String text) {
		final Pattern pat = Pattern.compile("#(\\w+)");
		final Matcher mat = pat.matcher(text);
		final StringBuffer buffer = new StringBuffer();
		while (mat.find()) {
			buffer.append(mat.group(1)).append(" ");
		}
		return buffer.toString();
	}
	
	private static String getLink(final ContentItem mediaItem) {
		return mediaItem.getProperty(MetadataKey.LINK);
	}

	
	@Override
	public CharSequence getPageTitle(int position) {

		if (curtains.size() > 0) {
			return curtains.get(position).title;
		} else {
			return "";
		}
	}


	public void updateMediaItem(ContentItem mediaItem) {
		// Nothing happens when every entry already holds this exact object, or when there are no
		// entries, in which case the field is not stored either.
		if (hasChangedMediaItem(mediaItem)) {
			Log.i("CurtainAdapter", "update() - " + mediaItem);
			this.mediaItem = mediaItem;
			for (CurtainData cd: curtains) {
				cd.mediaItem = mediaItem;
			}
			// The pager then re-asks getItemPosition for its live fragments, which is where they
			// get the new item.
			notifyDataSetChanged();
		}
	}



	/**
	 * Compares references, not equals: true as soon as one entry holds a different object.
	 */
	private boolean hasChangedMediaItem(final ContentItem mediaItem) {
		boolean changed = false;
		
		for (CurtainData c: curtains) {
			changed |= c.mediaItem != mediaItem; 
		}
		return changed;
	}

	

	@Override
	public int getItemPosition(Object object) {
		
		// Each Updatable page gets data built from the stored item the same way getItem would
		// build it; an EpgFragment receives the item itself.
		if (object instanceof Updatable) {
			
			if (mediaItem != null) {

				if (object instanceof ArticleFragment) {
					
					// An ARTICLE page is rebuilt with its subheadings and image, a video-info page
					// as a two-field article.
					Article a = ((ArticleFragment) object).showsFullArticle() ? buildArticle(mediaItem) : buildVideoInfoArticle(mediaItem);
					((ArticleFragment) object).update3(a);
					
				} else if (object instanceof TweetFragment) {
					// Recomputed here because the keyword in CommentCurtainData was fixed at
					// construction.
					final String kw = extractKeywords(mediaItem);
					((TweetFragment)object).update3(kw);
					
				} else if (object instanceof WebViewFragment) {
					
					((WebViewFragment)object).update3(getLink(mediaItem));
					
				} else if (object instanceof EpgFragment) {
					
					((EpgFragment)object).update3(mediaItem);
					
				}
			}
		}
			
		// The default PagerAdapter answer keeps each page at its position, so pages are refreshed
		// in place rather than rebuilt through getItem.
		return super.getItemPosition(object);
	}	
}
