/*
 * Draws a TV guide as a stack of rows that is rebuilt from scratch after every change. render
 * walks the visible slice of mediaItems, which starts at firstRow and holds at most VISIBLE_ROWS
 * rows. It lays each channel's programs out as TextView cells, weighted by their minutes inside
 * the two-hour window that starts at pageStart. setMediaItems, setFocusToItem and the scroll and
 * page methods change focusedRow, firstRow and pageStart. Most of them then re-render and report
 * the focused channel and its selected program to the MediaItemFocusListener. attach registers
 * with the loader and opens channels that have no programs; each load callback re-renders, and
 * detach unregisters.
 */
package com.eldelin.fuugo.coremobile.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldelin.fuugo.callbacks.SectionController;
import com.eldelin.fuugo.callbacks.SectionSelectionListener;
import com.eldelin.fuugo.catalog.media.ContentContainer;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.EpgChannel;
import com.eldelin.fuugo.catalog.media.Program;
import com.eldelin.fuugo.data.epg.MediaItemLoader;

import java.util.Calendar;
import java.util.Vector;

/**
 * Paged horizontal EPG grid used by HorizontalEpgDialog: one row per channel, one page per time
 * window. The row with the focus names the channel; the selected item is that channel's program at
 * the page's time (now, on the page that holds the current time).
 */
public class HorizontalEpgView extends LinearLayout implements SectionSelectionListener {

	/** Time window shown by one page. */
	private static final long PAGE_MILLIS = 2 * 60 * 60 * 1000L;
	/** Number of channel rows shown at once. */
	private static final int VISIBLE_ROWS = 5;
	/** Width of the channel name column, in the minutes of the grid. */
	private static final int TITLE_WEIGHT = 30;

	/**
	 * Background of the whole focused row; the selected program's cell gets SELECTED_ITEM_COLOR on
	 * top of it.
	 */
	private static final int FOCUSED_ROW_COLOR = 0x33FFFFFF;
	private static final int SELECTED_ITEM_COLOR = 0x66FFFFFF;

	public interface GeometryListener {
		void onGeometryReady();
	}

	public interface MediaItemFocusListener {
		void onItemFocused(ContentItem mediaItemWithFocus, ContentItem selectedMediaItem);

		void onItemClicked(ContentItem mediaItemWithFocus, ContentItem selectedMediaItem);
	}

	/**
	 * Each view has its own loader; attach adds this view as its listener and detach removes it.
	 */
	private final SectionController epgProvider = new MediaItemLoader();

	private GeometryListener geometryListener;
	private MediaItemFocusListener focusListener;
	/**
	 * Makes onSizeChanged report the geometry once per view, on the first non-zero size seen while
	 * a listener is set.
	 */
	private boolean geometryReported = false;

	private Vector<ContentItem> mediaItems = new Vector<ContentItem>();
	private int focusedRow = 0;
	private int firstRow = 0;
	/**
	 * Start of the shown two-hour window in epoch millis, set on a half-hour boundary by
	 * firstPageStart and then moved only in whole pages.
	 */
	private long pageStart = firstPageStart();

	public HorizontalEpgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setGeometryListener(GeometryListener listener) {
		this.geometryListener = listener;
	}

	public void setMediaItemFocusListener(MediaItemFocusListener listener) {
		this.focusListener = listener;
	}

	public void setMediaItems(Vector<ContentItem> mediaItems) {
		Log.i("HorizontalEpgView", "setMediaItems() - " + mediaItems.size() + " channels");
		// The caller's vector is kept rather than copied; focus, first row and page are reset
		// because the old indexes refer to the old list.
		this.mediaItems = mediaItems;
		focusedRow = 0;
		firstRow = 0;
		pageStart = firstPageStart();
		render();
	}

	/**
	 * Starts loading the EPG of the channels that have none yet and reports the first focus.
	 */
	public void attach() {
		epgProvider.addListener(this);
		for (ContentItem item : mediaItems) {
			// Only channels with no programs yet are opened, so channels that already hold data
			// are not requested again.
			if (item instanceof EpgChannel && getPrograms(item).isEmpty() && epgProvider.canOpen(item)) {
				epgProvider.openSection(item);
			}
		}
		render();
		// Runs after render so the listener gets the first focus without waiting for any key
		// input.
		notifyFocus();
	}

	public void detach() {
		epgProvider.reload();
		epgProvider.removeListener(this);
	}

	@Override
	public void onSectionSelected(SectionSelectionListener listener, ContentItem section, boolean loaded) {
		// indexOf uses equals, so sections from other lists are ignored. Any row of this list
		// re-renders, but only the focused row re-reports, because its selected program may just
		// have arrived.
		int row = mediaItems.indexOf(section);
		if (row >= 0) {
			render();
			if (row == focusedRow) {
				notifyFocus();
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (!geometryReported && w > 0 && h > 0 && geometryListener != null) {
			geometryReported = true;
			geometryListener.onGeometryReady();
		}
	}

	// FOCUS AND PAGING

	/**
	 * Moves the focus to the row of the given channel without telling the listener.
	 */
	public void setFocusToItem(ContentItem item) {
		int row = mediaItems.indexOf(item);
		// An unknown item or the current row leaves the state as it is and skips the rebuild.
		if (row >= 0 && row != focusedRow) {
			focusedRow = row;
			keepFocusedRowVisible();
			render();
		}
	}

	public boolean shouldScrollDown2() {
		// Also false on an empty list, since 0 is not below -1.
		return focusedRow < mediaItems.size() - 1;
	}

	public boolean shouldScrollUp2() {
		return focusedRow > 0;
	}

	public boolean shouldShowNextPage2() {
		// Looks one page ahead across every channel: with the page at 20:00-22:00 it checks
		// 22:00-24:00, so the next page is offered only while some channel has data there.
		return hasProgramsBetween(pageStart + PAGE_MILLIS, pageStart + 2 * PAGE_MILLIS);
	}

	public boolean shouldShowPreviousPage2() {
		return hasProgramsBetween(pageStart - PAGE_MILLIS, pageStart);
	}

	public void scrollDown2() {
		if (shouldScrollDown2()) {
			focusedRow++;
			keepFocusedRowVisible();
			render();
			notifyFocus();
		}
	}

	public void scrollUp() {
		if (shouldScrollUp2()) {
			focusedRow--;
			keepFocusedRowVisible();
			render();
			notifyFocus();
		}
	}

	public void showNextPage2() {
		// The focused row stays the same; notifyFocus recomputes the selected program for the new
		// window.
		pageStart += PAGE_MILLIS;
		render();
		notifyFocus();
	}

	public void showPreviousPage2() {
		pageStart -= PAGE_MILLIS;
		render();
		notifyFocus();
	}

	private void keepFocusedRowVisible() {
		// Example: with five visible rows and firstRow 0, moving to row 5 sets firstRow to 1, so
		// rows 1-5 show; moving back up to row 0 sets firstRow to 0 again.
		if (focusedRow < firstRow) {
			firstRow = focusedRow;
		} else if (focusedRow >= firstRow + VISIBLE_ROWS) {
			firstRow = focusedRow - VISIBLE_ROWS + 1;
		}
	}

	private void notifyFocus() {
		ContentItem channel = getFocusedChannel();
		// Sends nothing on an empty list; the program may be null when the channel has nothing on
		// this page.
		if (focusListener != null && channel != null) {
			focusListener.onItemFocused(channel, getSelectedProgram(channel));
		}
	}

	private ContentItem getFocusedChannel() {
		// Null when the list is empty or has shrunk below focusedRow.
		return focusedRow < mediaItems.size() ? mediaItems.get(focusedRow) : null;
	}

	/**
	 * The program on air at the page's time (now on the current page, the page start on the
	 * others); in a gap, the first program that starts later on the page.
	 */
	private Program getSelectedProgram(ContentItem channel) {
		long now = System.currentTimeMillis();
		// Example: on a 20:00-22:00 page at 21:10 the time used is 21:10; on the 22:00 page it is
		// 22:00, the page start.
		long time = now >= pageStart && now < pageStart + PAGE_MILLIS ? now : pageStart;
		Program later = null;
		for (Program program : getProgramsOnPage(channel)) {
			long start = program.getStartTime().getTime();
			// The end time is exclusive, so a program that ends exactly at the time gives way to
			// the one that starts then.
			if (start <= time && program.getEndTime().getTime() > time) {
				return program;
			}
			// Keeps the first such program in child order, as a fallback when the time falls in a
			// gap.
			if (start > time && later == null) {
				later = program;
			}
		}
		return later;
	}

	// DATA

	private static long firstPageStart() {
		// Pages start on the half hour at or before now.
		Calendar calendar = Calendar.getInstance();
		// Example: 14:47:12.345 becomes 14:30:00.000 and 14:05 becomes 14:00, in the device's
		// default time zone.
		calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) < 30 ? 0 : 30);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	private static Vector<Program> getPrograms(ContentItem channel) {
		Vector<Program> programs = new Vector<Program>();
		// Returns an empty vector, never null, for a non-container or for a container with no
		// Program children.
		if (channel instanceof ContentContainer) {
			for (ContentItem item : ((ContentContainer) channel).getChildren()) {
				if (item instanceof Program) {
					programs.add((Program) item);
				}
			}
		}
		return programs;
	}

	private static Vector<Program> getProgramsBetween(ContentItem channel, long from, long to) {
		Vector<Program> result = new Vector<Program>();
		for (Program program : getPrograms(channel)) {
			// Half-open overlap test: a program that ends exactly at from, or starts exactly at
			// to, is left out, while one spanning the whole range is kept.
			if (program.getStartTime().getTime() < to && program.getEndTime().getTime() > from) {
				result.add(program);
			}
		}
		return result;
	}

	private Vector<Program> getProgramsOnPage(ContentItem channel) {
		return getProgramsBetween(channel, pageStart, pageStart + PAGE_MILLIS);
	}

	private boolean hasProgramsBetween(long from, long to) {
		for (ContentItem channel : mediaItems) {
			// Stops at the first channel with any overlap.
			if (!getProgramsBetween(channel, from, to).isEmpty()) {
				return true;
			}
		}
		return false;
	}

	// VIEWS

	private void render() {
		// Everything is rebuilt, so no old cell or click listener survives a change of state.
		removeAllViews();
		long pageEnd = pageStart + PAGE_MILLIS;
		// Example: with 12 channels and firstRow 10, only rows 10 and 11 are drawn.
		int lastRow = Math.min(mediaItems.size(), firstRow + VISIBLE_ROWS);
		for (int row = firstRow; row < lastRow; row++) {
			final ContentItem channel = mediaItems.get(row);
			// Only the focused row computes a selection; the other rows get null, which no program
			// matches.
			final Program selected = row == focusedRow ? getSelectedProgram(channel) : null;

			LinearLayout rowView = new LinearLayout(getContext());
			rowView.setOrientation(HORIZONTAL);
			if (row == focusedRow) {
				rowView.setBackgroundColor(FOCUSED_ROW_COLOR);
			}
			addCell(rowView, channel.getProperty(ContentItem.MetadataKey.TITLE), TITLE_WEIGHT);

			long cursor = pageStart;
			for (final Program program : getProgramsOnPage(channel)) {
				// Clipping to the page keeps each cell inside the window: a 19:30-21:00 program on
				// a 20:00 page weighs 60 minutes.
				long start = Math.max(program.getStartTime().getTime(), pageStart);
				long end = Math.min(program.getEndTime().getTime(), pageEnd);
				// A gap before a program becomes a blank filler cell, so each program lines up
				// with the same minutes in the other rows.
				if (start > cursor) {
					addCell(rowView, "", minutes(start - cursor));
				}
				TextView cell = addCell(rowView, program.getProperty(ContentItem.MetadataKey.TITLE), minutes(end - start));
				if (program == selected) {
					cell.setBackgroundColor(SELECTED_ITEM_COLOR);
				}
				cell.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Moves the focus silently, with no onItemFocused call, and then reports
						// the cell's own program rather than the time-based selection.
						setFocusToItem(channel);
						if (focusListener != null) {
							focusListener.onItemClicked(channel, program);
						}
					}
				});
				// max keeps the cursor from going back when a program ends before an earlier one,
				// so no negative filler is made.
				cursor = Math.max(cursor, end);
			}
			// Pads the row out to the page end, so a channel whose data stops early still spans
			// the whole window.
			if (cursor < pageEnd) {
				addCell(rowView, "", minutes(pageEnd - cursor));
			}
			addView(rowView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	private static float minutes(long millis) {
		// Float division, so a 90-second gap weighs 1.5 instead of rounding to 1.
		return millis / 60000f;
	}

	private TextView addCell(LinearLayout rowView, String text, float weight) {
		TextView cell = new TextView(getContext());
		cell.setText(text);
		cell.setSingleLine(true);
		// Zero width plus a weight makes the row share its width in proportion to minutes, with
		// the title column's 30 counted alongside.
		rowView.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
		return cell;
	}
}
