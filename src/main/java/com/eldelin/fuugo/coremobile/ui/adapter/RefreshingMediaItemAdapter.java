/*
 * Shows a mixed list in which Program items get a title-only row, TitledProgramItem items get a
 * separator row, and any other ContentItem goes through the base binding. getItemViewType keeps
 * these three row kinds apart for recycling. When autoRefresh is true, start2 also schedules a
 * redraw every minute that reschedules itself until stop3 clears the handler. Two helpers replace
 * the item one or two places after a given item without redrawing.
 */
package com.eldelin.fuugo.coremobile.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldelin.fuugo.coremobile.AppResources;
import com.eldelin.fuugo.coremobile.ui.MediaItemLayouts;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.Program;
import com.eldelin.fuugo.coremobile.ui.epg2.TitledProgramItem;

@Deprecated
public class RefreshingMediaItemAdapter extends MediaItemAdapter {
	
	private boolean autoRefresh = false;
	/**
	 * new Handler() binds to the constructing thread's Looper, so the adapter must be created on a
	 * thread that has one, and refresh runnables run on that thread.
	 */
	private Handler refreshHandler = new Handler();
	
	
	/**
	 * For items [A, B, C] with oldItem A and nextItem X, the list becomes [A, X, C]; a null
	 * nextItem changes nothing, and the caller must call notifyDataSetChanged to redraw.
	 */
	public void replaceNextItem(final ContentItem oldItem, final ContentItem nextItem) {
		if (nextItem != null) {
			int index = items.indexOf(oldItem);
			
			items.remove(index + 1);
			items.add(index + 1, nextItem);
		}
	}	
	
	/**
	 * Works like replaceNextItem but two places on: [A, B, C] with oldItem A and nextItem X
	 * becomes [A, B, X].
	 */
	public void replaceItemAfterNext(final ContentItem oldItem, final ContentItem nextItem) {
		if (nextItem != null) {
			int index = items.indexOf(oldItem);
			
			items.remove(index + 2);
			items.add(index + 2, nextItem);
		}
	}	
	
	public RefreshingMediaItemAdapter(final Context context) {
		super(context);
	}

	@Override
	public void start2() {
		super.start2();
		
		if (autoRefresh) {
			scheduleRefresh();	
		}
	}
	
	// Redraws the list once a minute and reschedules itself
	private void scheduleRefresh() {
		// Each run redraws and posts the next run 60000 ms later, so one start2 keeps the chain
		// going until its callbacks are removed.
		refreshHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
				
				scheduleRefresh();
			}
		}, 1 * 60 * 1000);
	}

	@Override
	public void stop3() {
		super.stop3();
		
		// Passing null removes every pending callback and message, which ends the refresh chain.
		refreshHandler.removeCallbacksAndMessages(null);
	}
	
	private static class SeparatorViewHolder {
		TextView title;
	}
	
    @Override
    public int getViewTypeCount() {
        // Must match the three values from getItemViewType, so each recycled row passed to getView
        // is of the kind its holder cast expects.
        return 3;
    }	


    @Override
    public int getItemViewType(int position) {
        // Returns 0 for Program, 1 for TitledProgramItem and 2 for everything else, with Program
        // tested first.
        return items.get(position) instanceof Program ? 0 : items.get(position) instanceof TitledProgramItem ? 1 : 2;
    }
    
    @Override
    public View getView(final int position, final View convertViewOld, final ViewGroup parent) {
     	    
    	ContentItem mediaItem = items.get(position);
    	
    	// Uses the same order as getItemViewType, so each builder receives only rows it created
    	// itself.
    	return (mediaItem instanceof Program) ? getMediaItemView(position, convertViewOld, parent) : 
    		(mediaItem instanceof TitledProgramItem) ? getSeparatorView(position, convertViewOld, parent) :
    		(mediaItem instanceof ContentItem) ? bindMediaItemView(position, convertViewOld, parent) : 
    			null;
    }

	private View getMediaItemView(final int position, final View convertViewOld, ViewGroup parent) {

		RefreshingItemViewHolder holder;
		final View convertView;

		if(convertViewOld == null) {

			convertView = MediaItemLayouts.inflateItemFromContext(context, config);

			holder = new RefreshingItemViewHolder();


			holder.root = convertView;
			holder.image = (ImageView) convertView.findViewById(AppResources.AppIdRes.adapter_media_item_imageview);
			holder.title = (TextView) convertView.findViewById(AppResources.AppIdRes.adapter_media_item_primary_text);

			convertView.setTag(holder);

		} else {

			convertView = convertViewOld;
			holder = (RefreshingItemViewHolder) convertView.getTag();
		}

		if(backgroundResource != 0)
			convertView.setBackgroundResource(backgroundResource);

		// The title takes the image's height and the image is hidden, so the row shows only the
		// title.
		ViewGroup.LayoutParams titleParams =  holder.title.getLayoutParams();
		titleParams.height = holder.image.getLayoutParams().height; 
		holder.image.setVisibility(View.GONE);
		
		ContentItem mediaItem = items.elementAt(position);
		
		
		if (mediaItem instanceof Program) {
			
		Program program = (Program) mediaItem;
		holder.title.setText(program.getProperty(ContentItem.MetadataKey.TITLE));
		

		// A blocked program keeps its space as an invisible row instead of being removed.
		if (!program.isBlocked()) {
			holder.root.setVisibility(View.VISIBLE);
		} else {
			holder.root.setVisibility(View.INVISIBLE);
			holder.title.setText("bogus");
		}
		}

		return convertView;
	}

	private View getSeparatorView(final int position, final View convertViewOld, ViewGroup parent) {
		

		SeparatorViewHolder holder;
		final View convertView;

		if(convertViewOld == null) {

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so the layout parameters on the separator layout's root
			// are not applied.
			convertView = inflater.inflate(AppResources.AppLayoutRes.adapter_separator, null);


			holder = new SeparatorViewHolder();
			holder.title = (TextView) convertView.findViewById(AppResources.AppIdRes.adapter_separator_title);
			// setTextSize receives a pixel dimension, so the unit is given as pixels.
			holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(AppResources.DimenIds.font_small));
			convertView.setTag(holder);

		} else {

			convertView = convertViewOld;
			holder = (SeparatorViewHolder) convertView.getTag();
		}

		

		ContentItem mediaItem = items.elementAt(position);		

		holder.title.setText(mediaItem.getProperty(ContentItem.MetadataKey.TITLE));

		return convertView;
	}

	
	/**
	 * Holds the root, image and title of a Program row.
	 */
	private static class RefreshingItemViewHolder {

		View root;
		ImageView image;
		TextView title;
	}   
    
	

}
