/*
 * Binds a vector of ContentItem objects to list or grid rows. Each row is inflated from the
 * current Metric, and its child views are cached in a MediaItemViewHolder stored as the row's tag.
 * Each bind sets the texts, highlight, progress bar and optional type icon. It then either asks
 * the SectionController to open the item's section or loads the item's picture with Picasso.
 * start2 registers either the external listener or the adapter itself with the controller, and
 * stop3 reloads the controller and removes that listener. setConfig must be called before the
 * first getView, since binding reads the Metric's flags and sizes.
 */
package com.eldelin.fuugo.coremobile.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import com.eldelin.fuugo.callbacks.SectionController;
import com.eldelin.fuugo.callbacks.SectionSelectionListener;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.coremobile.AppResources;
import com.eldelin.fuugo.coremobile.ui.MediaItemLayouts;
import com.eldelin.fuugo.core.ui.metrics.BoxMetric;
import com.eldelin.fuugo.core.ui.metrics.Metric;
import com.eldelin.fuugo.data.epg.MediaItemLoader;

import java.util.Vector;

/**
 * Handles presentation of {@link ContentItem}s using a {@link Metric}
 *
 */
public class MediaItemAdapter extends BaseAdapter implements SectionSelectionListener {

	/**
	 * Backing list; setItems stores the caller's vector reference directly, and every position the
	 * adapter receives indexes into it.
	 */
	protected java.util.Vector<ContentItem> items;
	protected Context context;
	/**
	 * Created as a MediaItemLoader; bindItemImage asks it whether an item's section can be opened,
	 * and start2 and stop3 attach and detach the listener on it.
	 */
	protected SectionController loader;
	/**
	 * When non-null it is registered with the loader in place of this adapter, so
	 * onSectionSelected here no longer causes redraws.
	 */
	private SectionSelectionListener externalListener;
	/**
	 * When false, bindItemImage never calls the loader and always loads the item's picture
	 * directly.
	 */
	protected boolean loadingEnabled;
	protected Metric config;
	/**
	 * Drawable resource for row backgrounds; zero or below keeps the inflated background, and in
	 * this class it is applied only when a row is first inflated.
	 */
	protected int backgroundResource;
	private ContentItem highlightedItem;
	/**
	 * Zero means the highlight is shown through the row's activated state; any other value is used
	 * as the primary text color of the highlighted row.
	 */
	private int highlightColor;
	private boolean strikeThrough;
	private boolean showLogicalNumber;
	private boolean showHints;
	
	@Override
	public Object getItem(int position) {
		return getMediaItem(position);
	}

	/**
	 * Caches a row's child views, looked up once at inflation; a field stays null when the layout
	 * lacks that view, and boxBackground is looked up only for a BoxMetric.
	 */
	protected static class MediaItemViewHolder {

		View root;
		ImageView image;
		TextView primaryText;
		TextView secondaryText;
		TextView tertiaryText;
		ImageView boxBackground;
		ProgressBar progress;
		ImageView typeHint;
	}

	/**
	 * Starts with an empty list and no config, so setConfig must follow before rows are drawn.
	 */
	public MediaItemAdapter(Context context) {

		items = new Vector<ContentItem>();
		loader = new MediaItemLoader();
		externalListener = null;
		loadingEnabled = true;
		this.config = null;
		this.backgroundResource = 0;
		this.context = context;
		this.highlightedItem = null;
		this.highlightColor = 0;
		this.strikeThrough = false;
		this.showLogicalNumber = false;
		this.showHints = false;
	}
	
	
	public void setShowLogicalNumber(boolean showLogicalNumber) {
		this.showLogicalNumber = showLogicalNumber;
	}
	
	public void setBackgroundResource(int backgroundResource) {
		this.backgroundResource = backgroundResource;
	}
	
    public final void setConfig(Metric config) {

        this.config = config;
    }
    
    public void setShowHints(boolean showHints) {
    	this.showHints = showHints;
    }

	/**
	 * Replaces the list reference and redraws all visible rows.
	 */
	public void setItems(Vector<ContentItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public Vector<ContentItem> getItems() {
		return items;
	}
	
	/**
	 * Redraws so that both the previously highlighted row and the new one are rebound through
	 * updateHighlight.
	 */
	public void setHighlightedItem(final ContentItem highlightedItem) {
		this.highlightedItem = highlightedItem;
		notifyDataSetChanged();
	}


	/**
	 * Attaches exactly one listener: the external one if set, otherwise this adapter.
	 */
	public void start2() {

		Log.i("MediaItemAdapter", "start()");

		if (externalListener != null) {
			loader.addListener(externalListener);
		} else {
			loader.addListener(this);
		}
	}

	/**
	 * Removes whichever listener is current at this moment, so the external listener should be set
	 * before start2 and left unchanged until after this call, or the earlier one stays registered.
	 */
	public void stop3() {

		Log.i("MediaItemAdapter", "stop()");

		loader.reload();

		if (externalListener != null) {
			loader.removeListener(externalListener);
		} else {
			loader.removeListener(this);
		}
	}

	public void setExternalListener(SectionSelectionListener externalListener) {

		Log.i("MediaItemAdapter", "setExternalMediaItemLoaderListener() - " + externalListener + " intercepts now events");

		this.externalListener = externalListener;
	}


	@Override
	public int getCount() {
		return items.size();
	}

	public ContentItem getMediaItem(int position) {
		return (ContentItem)items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when items before it are added
		// or removed.
		return position;
	}

	public int indexOfItem(ContentItem item) {
		return items.indexOf(item);
	}

	public final void setLoadingEnabled(boolean loadingEnabled) {

		this.loadingEnabled = loadingEnabled;
	}

	@Override
	public View getView(final int position, final View convertViewOld, final ViewGroup parent) {
		
		return bindMediaItemView(position, convertViewOld, parent);
	}

	/**
	 * Shared by subclasses for plain content rows; a recycled row is assumed to carry a
	 * MediaItemViewHolder tag set by this method.
	 */
	protected View bindMediaItemView(final int position, final View convertViewOld, final ViewGroup parent) {

		MediaItemViewHolder holder;
		final View convertView;

		if(convertViewOld == null) {

			convertView = MediaItemLayouts.inflateItemFromContext(context, config);

			holder = new MediaItemViewHolder();

			holder.root = convertView;
			holder.primaryText = (TextView) convertView.findViewById(AppResources.AppIdRes.adapter_media_item_primary_text);
			holder.secondaryText = (TextView) convertView.findViewById(AppResources.AppIdRes.adapter_media_item_secondary_text);
			holder.tertiaryText = (TextView) convertView.findViewById(AppResources.AppIdRes.adapter_media_item_tertiary_text);
			holder.image = (ImageView) convertView.findViewById(AppResources.AppIdRes.adapter_media_item_imageview);
			holder.progress = (ProgressBar) convertView.findViewById(AppResources.AppIdRes.adapter_media_item_progress);
			holder.typeHint = (ImageView) convertView.findViewById(AppResources.AppIdRes.adapter_media_item_type_hint_image);
			

			if (config instanceof BoxMetric) {
				holder.boxBackground = (ImageView) convertView.findViewById(AppResources.AppIdRes.adapter_media_item_boxbackground);
			}
			
			if (strikeThrough) {
				holder.primaryText.setPaintFlags(holder.primaryText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			}
			
			if(backgroundResource > 0) {
				convertView.setBackgroundResource(backgroundResource);
			}

			// Storing the holder as the tag lets later binds of this recycled row skip the
			// findViewById lookups.
			convertView.setTag(holder);

		} else {

			convertView = convertViewOld;
			holder = (MediaItemViewHolder) convertView.getTag();
		}

		ContentItem mediaItem = items.elementAt(position);
		
		updateHighlight(mediaItem, holder);

		String title = mediaItem.getProperty(ContentItem.MetadataKey.TITLE);
		
		// With a logical number of "7" and the title "News", the primary text becomes "7. News";
		// an empty number leaves the title unchanged.
		if (showLogicalNumber) {
			String number = mediaItem.getProperty(ContentItem.MetadataKey.LOGICAL_NUMBER);
			
			if(!number.isEmpty()) {
				title = number + ". " + title;
			}
		}
		
		// Each text line is shown only when its Metric flag is on and its text is non-empty; the
		// secondary line always gets an empty string, so it is always hidden.
		setTextOrHide(holder.primaryText, title, config.isBorderVisible());
		setTextOrHide(holder.secondaryText, "", config.isTextVisible());
		setTextOrHide(holder.tertiaryText, mediaItem.getProperty(ContentItem.MetadataKey.DESCRIPTION), config.isWrapText());
		
		// Small tiles show the episode number in place of the title
		if (config.layoutType == Section.TileStyle.LILLIPUTIAN_2_TO_3_L5 && !mediaItem.getProperty(ContentItem.MetadataKey.EPISODE_NUMBER).isEmpty()) {
			String episodeNumber = mediaItem.getProperty(ContentItem.MetadataKey.EPISODE_NUMBER);
			setTextOrHide(holder.primaryText, episodeNumber, true);
		}
		
		// Reset to the placeholder first, so a recycled row never shows the previous item's
		// picture while the new one loads or when no picture is loaded.
		holder.image.setImageResource(AppResources.AppDrawableRes.default_background);
	
		// The progress view is optional in the inflated layout.
		if (holder.progress != null) {
			int progress = mediaItem.getIntProperty(ContentItem.MetadataKey.PROGRESS, 0);
			int duration = mediaItem.getIntProperty(ContentItem.MetadataKey.DURATION, 0);
			
			// Both values must be positive: progress 30 with duration 120 gives a bar a quarter
			// full, while a zero or missing value hides the bar.
			if (progress > 0 && duration > 0) {
				holder.progress.setVisibility(View.VISIBLE);
				holder.progress.setMax(duration);
				holder.progress.setProgress(progress);
			} else {
				holder.progress.setVisibility(View.GONE);
			}
		}
		
		
		// The type icon view is optional and is filled only when hints are enabled.
		if (holder.typeHint != null && showHints) {
			loadTypeHint(context, mediaItem, holder);
		}

		// Comes after all other binding because it first cancels any pending Picasso request on
		// this row and then starts the section request or the new picture load.
		bindItemImage(mediaItem, holder);

		return convertView;
	}
	
	protected void updateHighlight(ContentItem mediaItem, MediaItemViewHolder holder) {
		// Runs for every item, so a recycled view is reset when it is not the highlighted item.
		// Compares by identity, so an equal but separate instance is not highlighted.
		if (mediaItem == highlightedItem ) {
			
			Log.i("MediaItemAdapter", "UPDATE HIGHLIGHT: " + mediaItem + ", " + highlightColor);
			
			// highlightColor picks the style: a text color when set, the activated state when
			// zero; the else branch resets that same property for rows that are not highlighted.
			if (highlightColor != 0) {
				holder.primaryText.setTextColor(highlightColor);
			} else {
				holder.root.setActivated(true);
			}
		} else {
			if (highlightColor != 0) {
				holder.primaryText.setTextColor(context.getResources().getColor(AppResources.AppColorRes.core_text_primary_color));
			} else {
				holder.root.setActivated(false);
			}
		}
	}

	/**
	 * A focusable item with loading enabled goes to the section controller first; the picture is
	 * loaded here only when the controller cannot open it or for any other item.
	 */
	protected void bindItemImage(ContentItem mediaItem, MediaItemViewHolder holder) {

		// A recycled view may still have a request running for its previous item's picture.
		Picasso.with(context).cancelRequest(holder.image);

		if (mediaItem.isFocusable() && loadingEnabled) {

			// When the section is opened instead, the row keeps the placeholder image set during
			// binding.
			if (loader.canOpen(mediaItem)) {
				loader.openSection(mediaItem);
			} else {
				loadItemImage(mediaItem, holder);
			}

		} else {

			loadItemImage(mediaItem, holder);
		}
	}

	protected void loadItemImage(ContentItem mediaItem, MediaItemViewHolder holder) {

		// The URL depends on the Metric's section type; config.pageCount and config.sectionCount
		// are Picasso's target width and height in pixels, so a load starts only for a non-empty
		// URL with both values positive.
		String image = mediaItem.getImageUrl2(config.sectionType);

		if ((image.length() > 0) && (config.pageCount > 0) && (config.sectionCount > 0)) {

			// centerCrop fills the resized target and trims any overflow; a failed load falls back
			// to the default background.
			Picasso.with(context)
			.load(image)
			.resize(config.pageCount, config.sectionCount)
			.centerCrop()
			.error(AppResources.AppDrawableRes.default_background)
			.into(holder.image);
		}
		
		// Box tiles also load the BoxMetric's label as a picture into boxBackground, under the
		// same size condition but without resizing.
		if ((config instanceof BoxMetric) && (((BoxMetric)config).label.length() > 0) && (config.pageCount > 0) && (config.sectionCount > 0)) {

			Picasso.with(context)
			.load(((BoxMetric)config).label)
			.error(AppResources.AppDrawableRes.default_background)
			.into(holder.boxBackground);
		}
	}

	/**
	 * Only PRODUCT items get an icon, with -1 marking none; for other items the icon is cleared
	 * with resource 0, so a recycled row drops an earlier icon.
	 */
	protected static void loadTypeHint(final Context context, ContentItem mediaItem, final MediaItemViewHolder holder) {
		
		int hintResource = -1;
		boolean hint = mediaItem.getType() == ContentItem.ContentType.PRODUCT;
		if(hint) {
			hintResource = AppResources.AppDrawableRes.icon_ppv_event;
		}
		
		if (hintResource != -1) {
			Picasso.with(context).load(hintResource).into(holder.typeHint);
		} else {
			holder.typeHint.setImageResource(0);
		}
	}


	/**
	 * Null views are skipped; the text is parsed as HTML, so markup such as <b> is rendered, and
	 * the view is hidden when not visible or when the text is empty.
	 */
	protected static void setTextOrHide(TextView textView, String text, boolean visible) {

		if(textView != null) {

			if(visible) {

				if (text.length() > 0) {
					textView.setText(Html.fromHtml(text));
					textView.setVisibility(View.VISIBLE);
				} else {
					textView.setVisibility(View.GONE);
				}
			} else {

				textView.setVisibility(View.GONE);
			}
		}
	}

	//#####################################################################################################################
	//##     L o a d e r   E v e n t s   F r o m   D a t a   P r o v i d e r
	//#####################################################################################################################

	@Override
	public void onSectionSelected(SectionSelectionListener listener, ContentItem item, boolean hilighted) {

		// When items get updated lets update the UI itself
		if((listener == this) && hilighted) {
				
			// Only events addressed to this adapter with the highlighted flag set cause a redraw;
			// any other event, including one for an external listener, is ignored.
			notifyDataSetChanged();
		}
	}

	public void setHighlightColor(int highlightColor) {
		// Read on each bind, so notifyDataSetChanged is needed to apply it to rows already shown.
		this.highlightColor = highlightColor;
	}

	public void setStrikeThrough(boolean strikeThrough) {
		this.strikeThrough = strikeThrough;
		
	}
}
