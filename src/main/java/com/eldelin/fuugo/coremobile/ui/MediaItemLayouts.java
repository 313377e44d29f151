/*
 * Builds the view for one media item from the layout named in a Metric, sizes its children from
 * the metric's numbers, and measures the result to get the item's pixel size. measureItem obtains
 * a fresh view through inflateItemFromContext, which gets a LayoutInflater from the context and
 * hands it to inflateItem. inflateItem picks one layout resource per SectionLayout value, applies
 * that layout's sizes, then sets the image view to pageCount by sectionCount for every layout.
 * Unknown layouts throw, and the frame layouts throw when given a metric that is not a
 * FrameMetric.
 */
package com.eldelin.fuugo.coremobile.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldelin.fuugo.core.ui.metrics.BoxMetric;
import com.eldelin.fuugo.core.ui.metrics.FrameMetric;
import com.eldelin.fuugo.core.ui.metrics.Metric;
import com.eldelin.fuugo.coremobile.AppResources.AppIdRes;
import com.eldelin.fuugo.coremobile.AppResources.AppLayoutRes;
import com.eldelin.fuugo.catalog.sections.Section.SectionLayout;
import com.eldelin.fuugo.utils.Size;

public class MediaItemLayouts {
	
	/**
	 * Measures a freshly inflated item rather than a shown one, so calling it does not disturb
	 * views on screen. Only a FrameMetric changes the image size here: visibleWidth by
	 * frameHeight. Any other metric restates the pageCount by sectionCount that inflateItem
	 * already applied.
	 */
	public static Size measureItem(Context context, Metric metric) {
		View view = inflateItemFromContext(context, metric);
		// Every layout reachable here must contain this image view; inflateItem dereferences it
		// unconditionally as well.
		ImageView iv = (ImageView)view.findViewById(AppIdRes.adapter_media_item_imageview);
		if (metric instanceof FrameMetric) {
			FrameMetric op = (FrameMetric)metric;
			iv.getLayoutParams().width = op.visibleWidth;
			iv.getLayoutParams().height = op.frameHeight;
		} else {
			iv.getLayoutParams().width = metric.pageCount;
			iv.getLayoutParams().height = metric.sectionCount;
		}
		// UNSPECIFIED used as a whole spec equals size 0 in unspecified mode. The view therefore
		// measures with no limit and takes its size from the children's layout params set above.
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int width = view.getMeasuredWidth();
		int height = view.getMeasuredHeight();
		return new Size(width, height);
	}
	
	/**
	 * Compares metric.layout by identity against each SectionLayout constant, in order. Text views
	 * in most branches get width pageCount. A layout with no matching branch ends in
	 * UnsupportedOperationException.
	 */
	public static View inflateItem(LayoutInflater inflater, Metric metric) {
		View vg = null;

		// Inflate view
		if (metric.layout == SectionLayout.LAYOUT_1) {
			// Inflating with a null parent means the root gets no layout params from the XML until
			// it is attached. Only the child params set in this method shape the item.
			vg = inflater.inflate(AppLayoutRes.adapter_media_item_alt_1, null);
			TextView tv = (TextView) vg.findViewById(AppIdRes.adapter_media_item_primary_text);
			tv.getLayoutParams().width = metric.pageCount;
		} else if (metric.layout == SectionLayout.LAYOUT_2) {
			vg = inflater.inflate(AppLayoutRes.adapter_media_item_alt_2, null);
			TextView tv1 = (TextView) vg.findViewById(AppIdRes.adapter_media_item_primary_text);
			TextView tv2 = (TextView) vg.findViewById(AppIdRes.adapter_media_item_secondary_text);
			tv1.getLayoutParams().width = metric.pageCount;
			tv2.getLayoutParams().width = metric.pageCount;
		} else if (metric.layout == SectionLayout.LAYOUT_3) {
			// No per-layout sizing for this layout. The image is still sized at the end, as it
			// also is for LAYOUT_4, LAYOUT_11 and LAYOUT_TV.
			vg = inflater.inflate(AppLayoutRes.adapter_media_item_alt_3, null);
		} else if (metric.layout == SectionLayout.LAYOUT_4) {
			vg = inflater.inflate(AppLayoutRes.adapter_media_item_alt_4, null);
		} else if (metric.layout == SectionLayout.LAYOUT_5) {
			vg = inflater.inflate(AppLayoutRes.adapter_media_item_alt_5, null);
			TextView tv = (TextView) vg.findViewById(AppIdRes.adapter_media_item_primary_text);
			tv.getLayoutParams().width = metric.pageCount;
		} else if (metric.layout == SectionLayout.LAYOUT_6) {
			vg = inflater.inflate(AppLayoutRes.adapter_media_item_alt_6, null);
			TextView tv = (TextView) vg.findViewById(AppIdRes.adapter_media_item_primary_text);
			tv.getLayoutParams().width = metric.pageCount;
		} else if (metric.layout == SectionLayout.LAYOUT_7) {
			vg = inflater.inflate(AppLayoutRes.adapter_media_item_alt_7, null);
			TextView tv = (TextView) vg.findViewById(AppIdRes.adapter_media_item_primary_text);
			// This layout may lack a primary text view, so it is sized only if found.
			if (tv != null) {
				tv.getLayoutParams().width = metric.pageCount;
			}
			// Falls back to the tertiary text view when the secondary one is absent. One of the
			// two must exist, because the width assignment below dereferences the result.
			tv = (TextView) vg.findViewById(AppIdRes.adapter_media_item_secondary_text);
			if (tv == null) {
				tv = (TextView) vg.findViewById(AppIdRes.adapter_media_item_tertiary_text);
			}
			tv.getLayoutParams().width = metric.pageCount;
		} else if (metric.layout == SectionLayout.LAYOUT_8) {
			vg = inflater.inflate(AppLayoutRes.adapter_media_item_alt_8, null);
			// The check comes after inflation, so a wrong metric type still costs an inflate
			// before it throws.
			if (!(metric instanceof FrameMetric))
				throw new IllegalArgumentException("Layout-8 requires FrameMetric!");
			FrameMetric op = (FrameMetric)metric;
			// The outer frame takes frameWidth by frameHeight, and the inner resize helper takes
			// visibleWidth by the same height. For example, frameWidth 300, visibleWidth 240 and
			// frameHeight 200 give an outer frame of 300x200 and an inner one of 240x200.
			View outerFrame = vg.findViewById(AppIdRes.adapter_media_item_textbox_frame);
			outerFrame.getLayoutParams().height = op.frameHeight;
			outerFrame.getLayoutParams().width = op.frameWidth;
			View innerFrame = vg.findViewById(AppIdRes.adapter_media_item_resize_helper);
			innerFrame.getLayoutParams().width = op.visibleWidth;
			innerFrame.getLayoutParams().height = op.frameHeight;
		} else if (metric.layout == SectionLayout.LAYOUT_9) {
			vg = inflater.inflate(AppLayoutRes.adapter_media_item_alt_9, null);
			if (!(metric instanceof FrameMetric))
				throw new IllegalArgumentException("Layout-9 requires FrameMetric!");
			FrameMetric op = (FrameMetric)metric;
			View outerFrame = vg.findViewById(AppIdRes.adapter_media_item_textbox_frame);
			outerFrame.getLayoutParams().height = op.frameHeight;
			outerFrame.getLayoutParams().width = op.frameWidth;
			View innerFrame = vg.findViewById(AppIdRes.adapter_media_item_resize_helper);
			innerFrame.getLayoutParams().width = op.visibleWidth;
			innerFrame.getLayoutParams().height = op.frameHeight;
		} else if (metric.layout == SectionLayout.LAYOUT_10) {
			vg = inflater.inflate(AppLayoutRes.adapter_media_item_alt_10, null);
			TextView tv = (TextView) vg.findViewById(AppIdRes.adapter_media_item_primary_text);
			tv.getLayoutParams().width = metric.pageCount;
		} else if (metric.layout == SectionLayout.LAYOUT_11) {
			vg = inflater.inflate(AppLayoutRes.adapter_media_item_alt_11, null);
		} else if (metric.layout == SectionLayout.LAYOUT_12) {
			vg = inflater.inflate(AppLayoutRes.adapter_media_item_alt_12, null);
			TextView tv = (TextView) vg.findViewById(AppIdRes.adapter_media_item_primary_text);
			tv.getLayoutParams().width = metric.pageCount;
		} else if (metric.layout == SectionLayout.LAYOUT_MASKED) {
			vg = inflater.inflate(AppLayoutRes.adapter_media_item_masked, null);
			TextView tv = (TextView) vg.findViewById(AppIdRes.adapter_media_item_primary_text);
			tv.getLayoutParams().width = metric.pageCount;
			tv = (TextView) vg.findViewById(AppIdRes.adapter_media_item_secondary_text);
			tv.getLayoutParams().width = metric.pageCount;
			ImageView maskView = (ImageView) vg.findViewById(AppIdRes.adapter_media_item_mask);
			maskView.getLayoutParams().height = metric.sectionCount;
			maskView.getLayoutParams().width = metric.pageCount;
		} else if (metric.layout == SectionLayout.LAYOUT_BOX) {
			vg = inflater.inflate(AppLayoutRes.adapter_media_item_box, null);
			// A plain Metric is accepted here without error. The box views then keep their XML
			// sizes, and only the image is resized below.
			if (metric instanceof BoxMetric) {
				// Set measured metrics
				BoxMetric metrics = (BoxMetric) metric;
				View root =  vg.findViewById(AppIdRes.adapter_media_item_resize_helper);
				root.getLayoutParams().height = metrics.frameHeight;
				root.getLayoutParams().width = metrics.frameWidth;
				
				ImageView imageView = (ImageView) vg.findViewById(AppIdRes.adapter_media_item_imageview);
				// setX and setY place the image by translation inside its parent, leaving its
				// layout params untouched until the common sizing step.
				imageView.setX(metrics.innerPadding);
				imageView.setY(metrics.outerMargin);
				
				View textboxFilling = vg.findViewById(AppIdRes.adapter_media_item_textbox_frame);
				textboxFilling.getLayoutParams().width = metrics.textboxWidth;
				textboxFilling.getLayoutParams().height = metrics.textboxHeight;
				textboxFilling.setX(metrics.textboxX);
				textboxFilling.setY(metrics.textboxY);
				
				// The text box is removed from layout only when both the border and text wrapping
				// are off. With the border visible and wrapping off, it stays.
				if (!metrics.isBorderVisible() && !metrics.isWrapText()) {
					textboxFilling.setVisibility(View.GONE);
				}
			}
		} else if (metric.layout == SectionLayout.LAYOUT_TV) {
			vg = inflater.inflate(AppLayoutRes.adapter_tv, null);
	    } else if (metric.layout == SectionLayout.LAYOUT_13) {
			vg = inflater.inflate(AppLayoutRes.adapter_media_item_alt_13, null);
			if (!(metric instanceof FrameMetric))
				throw new IllegalArgumentException("Layout-13 requires FrameMetric!");
			FrameMetric op = (FrameMetric)metric;
			View outerFrame = vg.findViewById(AppIdRes.adapter_media_item_textbox_frame);
			outerFrame.getLayoutParams().height = op.frameHeight;
			outerFrame.getLayoutParams().width = op.frameWidth;
			View innerFrame = vg.findViewById(AppIdRes.adapter_media_item_resize_helper);
			innerFrame.getLayoutParams().width = op.visibleWidth;
			innerFrame.getLayoutParams().height = op.frameHeight;
		} else if (metric.layout == SectionLayout.LAYOUT_15) {
			vg = inflater.inflate(AppLayoutRes.adapter_media_item_alt_15, null);
			TextView tv = (TextView) vg.findViewById(AppIdRes.adapter_media_item_primary_text);
			// As in LAYOUT_7, the primary text view is optional in this layout.
			if (tv != null) {
				tv.getLayoutParams().width = metric.pageCount;
			}
		} else {
	    	// The message includes the metric's string form, to show which value was unsupported.
	    	throw new UnsupportedOperationException("Unknown param: "+metric);
	    }
		
		// Set common properties
		ImageView iv = (ImageView) vg.findViewById(AppIdRes.adapter_media_item_imageview);
		// This runs for every layout and overrides any image size set earlier, so the image always
		// ends at metric.pageCount by metric.sectionCount.
		iv.getLayoutParams().height = metric.sectionCount;
		iv.getLayoutParams().width = metric.pageCount;

		return vg;
	}
	

	/**
	 * Each call inflates a new, unattached view tree; nothing is cached between calls.
	 */
	public static View inflateItemFromContext(Context context, Metric metric) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflateItem(inflater, metric);
	}
	
	
}
