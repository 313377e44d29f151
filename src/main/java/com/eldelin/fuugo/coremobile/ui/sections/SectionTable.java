/*
 * Base class for section views that lay out their items in a TableLayout with a column count set
 * by the caller. The constructor reads the supportsDecorations style attribute, and
 * onFinishInflate finds the table and gives it a fade-in layout animation. The helpers fill the
 * title and the decoration layer from a Section. When fixedWidth is on, onMeasure gives every cell
 * in the nested table rows an equal share of the width before the normal measure runs.
 */
package com.eldelin.fuugo.coremobile.ui.sections;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.coremobile.AppResources;

public abstract class SectionTable extends LinearLayout implements SectionView {
	
	protected TableLayout tableLayout = null;
	/**
	 * Bound to the Looper of the thread that constructs the view.
	 */
	protected Handler handler = new Handler();
	/**
	 * Set by setNroOfColumns; onMeasure divides by it, so it must be set before a fixed-width
	 * measure.
	 */
	protected int columns = 0;
	
	private boolean fixedWidth = false;

	private boolean supportsDecorations = false;

	public SectionTable(Context c, AttributeSet a) {
		super(c, a);
		// Only supportsDecorations is read, and it defaults to false; the TypedArray is recycled
		// right away, as the framework requires.
		TypedArray ta = c.obtainStyledAttributes(a, AppResources.StyleableIds.SectionLayout);
		supportsDecorations = ta.getBoolean(AppResources.StyleableIds.SectionLayout_supportsDecorations, false);
		ta.recycle();
	}
	
	public void setNroOfColumns(int numberOfColumns) {
		columns = numberOfColumns;
	}
	
	public int getNroOfColumns() {
		return columns;
	}

	public void setFixedWidth(boolean fixed) {
		fixedWidth = fixed;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The table exists only once inflation is finished, so it is looked up here rather than in
		// the constructor.
		tableLayout = (TableLayout) findViewById(AppResources.AppIdRes.tableLayout);

		LayoutAnimationController controller = new LayoutAnimationController(AnimationUtils.loadAnimation(getContext(), AppResources.Anim.fade_in));
		tableLayout.setLayoutAnimation(controller);
	}

	protected void launchApplication(Section viewSection) {
		// The foreground is set only when decorations are enabled and the section is non-null and
		// has flags; getFlags() is used as a drawable resource id.
		if (supportsDecorations) {
			if (viewSection != null) {
				if (viewSection.hasFlags()) {
					FrameLayout decorationLayer = (FrameLayout) findViewById(AppResources.AppIdRes.decoration_layer);
					Drawable d = getResources().getDrawable(viewSection.getFlags());
					decorationLayer.setForeground(d);
				}
			}
		}
	}

	protected void setTitleAndDescription(Section viewSection) {
		TextView v = (TextView) findViewById(AppResources.AppIdRes.textView);
		// Only the TITLE property is set on the text view.
		v.setText(viewSection.getProperty(ContentItem.MetadataKey.TITLE));
	}

	public void setTitleVisible(boolean visible) {
		TextView v = (TextView) findViewById(AppResources.AppIdRes.textView);
		if (visible) {
			v.setVisibility(View.VISIBLE);
		} else {
			// GONE also frees the title's space in the layout, unlike INVISIBLE.
			v.setVisibility(View.GONE);
		}
	}

// ------------------------------------------------------------------------------------------------
// -- AFTER LAYOUT --------------------------------------------------------------------------------
// ------------------------------------------------------------------------------------------------

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int idealWidth = MeasureSpec.getSize(widthMeasureSpec);
		int idealHeight = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(idealWidth, idealHeight);
		// with a fixed width, every table cell gets an equal share of the width left after padding and spacers
		if (fixedWidth) {
			int spacer = this.getContext().getResources().getDimensionPixelSize(AppResources.DimenIds.spacer_media_item_horizontal);
			// Example: 1080 px wide, with 24 px padding on each side, an 8 px spacer and 4
			// columns, leaves 1080 - 48 - 24 = 1008 px, so each cell gets 252 px; integer division
			// drops any remainder.
			idealWidth = idealWidth - this.getPaddingLeft() - this.getPaddingRight();
			idealWidth = idealWidth - (spacer * (columns - 1));

			// Only cells reached through the exact chain of child LinearLayout, FrameLayout,
			// TableLayout and TableRow are resized.
			int childCount = this.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View v = this.getChildAt(i);
				if (v instanceof LinearLayout) {
					LinearLayout ll = (LinearLayout) v;
					int llC = ll.getChildCount();
					for (int j = 0; j < llC; j++) {
						View u = ll.getChildAt(j);
						if (u instanceof FrameLayout) {
							FrameLayout fl = (FrameLayout) u;
							int flC = fl.getChildCount();
							for (int k = 0; k < flC; k++) {
								View w = fl.getChildAt(k);
								if (w instanceof TableLayout) {
									TableLayout t = (TableLayout) w;
									int tC = t.getChildCount();
									for (int l = 0; l < tC; l++) {
										View x = t.getChildAt(l);
										if (x instanceof TableRow) {
											TableRow r = (TableRow) x;
											int rC = r.getChildCount();
											for (int m = 0; m < rC; m++) {
												View y = r.getChildAt(m);
												ViewGroup.LayoutParams lp = y.getLayoutParams();
												lp.width = idealWidth / columns;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		// Runs after the cell widths are set, so the normal measure pass uses the new widths.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
