/*
 * Builds the section views for a Page and turns item taps in them into navigation calls on a
 * SectionListener. setPage stops and discards the current section views. It then creates one view
 * for each catalog Section of the page and appends it to sectionLayouts and to this layout in page
 * order, choosing the view kind from the section's view type and from whether the app runs on TV.
 * Selection listeners from createSelectionListener route a tapped ContentItem through
 * doSelection2, which picks a listener call by content type. start and stop forward to the built
 * views, and one MediaItemLoader is shared by every media item table and reloaded on stop.
 */
package com.eldelin.fuugo.coremobile.ui.sections;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.eldelin.fuugo.callbacks.SectionController;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.ContentItem.ContentType;
import com.eldelin.fuugo.catalog.media.TypedContainer;
import com.eldelin.fuugo.e.a.homescreen.MixedSection;
import com.eldelin.fuugo.e.a.homescreen.Page;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.core.ui.metrics.ScreenMetrics;
import com.eldelin.fuugo.core.utils.DataAddress;
import com.eldelin.fuugo.core.utils.PlayerConfig;
import com.eldelin.fuugo.coremobile.ActivityLauncher;
import com.eldelin.fuugo.coremobile.AppResources;
import com.eldelin.fuugo.coremobile.MobileApplication;
import com.eldelin.fuugo.coremobile.ui.sections.SectionView.MediaItemSelectionListener;
import com.eldelin.fuugo.data.epg.MediaItemLoader;

import java.util.Vector;

public class PageLayout extends LinearLayout {
	
	private static final String TAG = "PageLayout";
	
	/**
	 * Shared by every MediaItemSectionTable built in addTableSection; stop() calls reload() on it
	 * after the sections have been refreshed.
	 */
	private SectionController mediaItemLoader = new MediaItemLoader();

	/**
	 * The page currently shown, null until setPage; selection listeners read this field at the
	 * moment of a tap to build the data address.
	 */
	private Page page = null;
	/**
	 * Section views in the order they were added as children; the start, stop, lookup and refresh
	 * loops walk this list, not the child views.
	 */
	private Vector<SectionView> sectionLayouts = new Vector<SectionView>();
	
	/**
	 * Receives every navigation request; while it is null, taps are dropped in the selection
	 * listener before doSelection2 runs.
	 */
	private SectionListener eventListener = null;
	
	/**
	 * Callbacks doSelection2 uses to act on a tapped item; reset() must return the full page list,
	 * which is indexed by the page number in an internal advertisement link.
	 */
	public interface SectionListener {
		Vector<Page> reset();
		void openPage(int p);
		void openItem(DataAddress da);
		void playItem(PlayerConfig pc, DataAddress da);
		void launchApplication(ContentItem contentItem);
		void openProduct(ContentItem contentItem, PlayerConfig a, DataAddress da);
		void openShow(DataAddress da);
		void openExternalLink(ContentItem ci);
		void openPlaylist(DataAddress dataAddress);
	}

// ------------------------------------------------------------------------------------------------
// -- SETUP / CLEANUP -----------------------------------------------------------------------------
// ------------------------------------------------------------------------------------------------

	public PageLayout(Context c, AttributeSet a) {
		super(c, a);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * Order matters: stopSections walks the old sectionLayouts, so it must run before the list is
	 * cleared, and removeAllViews drops the old views before the new ones are appended. The new
	 * sections are not started here; start() is a separate call.
	 */
	public void setPage(Page p) {
		Log.i(TAG, "setPage() - " + p);
		page = p;
		stopSections();
		sectionLayouts.clear();
		removeAllViews();
		buildSectionLayouts2();
	}
	
	public void setEventListener(SectionListener l) {
		eventListener = l;
	}
	
	/**
	 * Matches by numeric id rather than by reference, so every listed view whose section shares
	 * s's numeric id gets the listener, and none does if no id matches.
	 */
	public void setSelectionListenerTo(Section s, MediaItemSelectionListener l) {
		for (SectionView i : sectionLayouts) {
			int targetId = i.getSection().getNumericId();
			int myId = s.getNumericId();
			if (targetId == myId) {
				i.setMediaItemSelectionListener(l);
			}
		}
	}
	
// ------------------------------------------------------------------------------------------------
// -- CONTROL HANDLERS ----------------------------------------------------------------------------
// ------------------------------------------------------------------------------------------------

	public void start() {
		Log.i(TAG, "start()");
		startSections();
	}

	private void startSections() {
		for (SectionView i : sectionLayouts) {
			// Only sections that report themselves visible get reset(); hidden ones are left alone
			// until a later start.
			if (i.isVisibleSection()) {
			i.reset();
			}
		}
	}
	
	public void stop() {
		Log.i(TAG, "stop()");
		// Unlike start, this reaches every section view whatever its visibility, and only then
		// reloads the shared loader.
		stopSections();
		mediaItemLoader.reload();
	}

	private void stopSections() {
		for (SectionView i : sectionLayouts) {
			i.refresh();
		}
	}
	
// ------------------------------------------------------------------------------------------------
// -- LAYOUT --------------------------------------------------------------------------------------
// ------------------------------------------------------------------------------------------------

	private void buildSectionLayouts2() {
		Log.i(TAG, "buildSectionLayouts() - " + page);
		
		for (com.eldelin.fuugo.e.a.homescreen.Section i : page.getSections()) {
			Log.i(TAG, "... " + i);
			
			// Page sections that are not catalog Section instances are skipped without a log line.
			if (i instanceof Section) {
				Section viewSection = (Section) i;
				
				String layoutType = viewSection.getViewType();
				// On TV every supported view type (gallery_promo, table, gallery, webview and
				// pager) becomes a table section with d-pad navigation enabled, and flipper falls
				// through to the unsupported warning.
				if (MobileApplication.isRunningOnTv2(getContext())) {
					if (layoutType.equals("gallery_promo")) {
						addTableSection(viewSection, true);
					} else if (layoutType.equals("table")) {
						addTableSection(viewSection, true);
					} else if (layoutType.equals("gallery")) {
						addTableSection(viewSection, true);
					} else if (layoutType.equals("webview")) {
						addTableSection(viewSection, true);
					} else if (layoutType.equals("pager")) {
						addTableSection(viewSection, true);
					} else {
						Log.i(TAG, "... - WARNING - unsupported layout type: " + viewSection + ", " + layoutType);
					}
				} else { // mobile
					// On mobile each view type has its own builder, and table sections get d-pad
					// navigation disabled.
					if (layoutType.equals("gallery_promo")) {
						addGalleryPromoSection(viewSection);
					} else if (layoutType.equals("table")) {
						addTableSection(viewSection, false);
					} else if (layoutType.equals("gallery")) {
						addGallerySection(viewSection);
					} else if (layoutType.equals("flipper")) {
						addFlipperSection(viewSection);
					} else if (layoutType.equals("webview")) {
						addWebViewSection(viewSection);
					} else if (layoutType.equals("pager")) {
						addPagerSection(viewSection);
					} else {
						Log.i(TAG, "... - WARNING - unknown layout type: " + viewSection + ", " + layoutType);
					}
				}
			}
		}
	}

	/**
	 * Same as addGallerySection, except the gallery is told to focus its center and taps go
	 * through createSelectionListener instead of being ignored.
	 */
	@Deprecated
	private void addGalleryPromoSection(Section viewSection) {
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		GallerySectionLayout sectionLayout = (GallerySectionLayout) inflater.inflate(AppResources.AppLayoutRes.section_gallery, null);
		sectionLayout.setSection(viewSection);
		sectionLayout.setFocusToCenter(true);
		sectionLayout.setMediaItemSelectionListener(createSelectionListener(viewSection));
		styleSectionView(sectionLayout);
		sectionLayouts.add(sectionLayout);
		this.addView(sectionLayout);
	}
	
	/**
	 * Unlike the other builders, the pager is not passed through styleSectionView, so it gets no
	 * margin or padding from this class; it uses a user-defined maximum row count with auto
	 * scaling off.
	 */
	private void addPagerSection(Section viewSection) {
		LayoutInflater inflater = (LayoutInflater) ((this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)));
		ViewPagerSectionLayout sectionLayout = (ViewPagerSectionLayout) inflater.inflate(AppResources.AppLayoutRes.section_view_pager, null);
			sectionLayout.setAutoScaling(false);
			sectionLayout.setRowCountPolicy(ViewPagerSectionLayout.RowCountPolicy.USER_DEFINED_MAX_ROWS);
			sectionLayout.setSection(viewSection);
			sectionLayout.setMediaItemSelectionListener(createSelectionListener(viewSection));
		sectionLayouts.add(sectionLayout);
		this.addView(sectionLayout);
	}
	
	/**
	 * Advertisement sections get an AdSectionTable; any other section gets a MediaItemSectionTable
	 * wired to the shared loader and to the d-pad flag, which is true only on the TV path of
	 * buildSectionLayouts2.
	 */
	private void addTableSection(Section viewSection, boolean dpadNavigationEnabled) {
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		SectionTable sectionLayout;
		if (viewSection.getType() == ContentType.ADVERTISEMENT) {
			sectionLayout = (AdSectionTable) inflater.inflate(AppResources.AppLayoutRes.section_ad_table, null);
		} else {
			sectionLayout = (MediaItemSectionTable) inflater.inflate(AppResources.AppLayoutRes.section_media_item_table, null);
			((MediaItemSectionTable) sectionLayout).setMediaItemLoader(mediaItemLoader);
			((MediaItemSectionTable) sectionLayout).setDpadNavigationEnabled(dpadNavigationEnabled);
		}
		sectionLayout.setSection(viewSection);
		// The column count is looked up from ScreenMetrics using the section's tile style and
		// extras, not read from the section itself.
		sectionLayout.setNroOfColumns(ScreenMetrics.getInstance().getMetric2(this.getContext(), viewSection.getTileStyle(), viewSection.getExtras()).columns);
		sectionLayout.setMediaItemSelectionListener(createSelectionListener(viewSection));
		styleSectionView(sectionLayout);
		sectionLayouts.add(sectionLayout);
		this.addView(sectionLayout);
	}
	
	@Deprecated
	private void addGallerySection(Section viewSection) {
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		GallerySectionLayout sectionLayout = (GallerySectionLayout) inflater.inflate(AppResources.AppLayoutRes.section_gallery, null);

		sectionLayout.setSection(viewSection);
		// With this empty listener, taps in a plain gallery never reach doSelection2.
		sectionLayout.setMediaItemSelectionListener(new MediaItemSelectionListener() {
			@Override
			public void onItemSelected(ContentItem contentItem) {
			}
		});
		styleSectionView(sectionLayout);
		sectionLayouts.add(sectionLayout);
		this.addView(sectionLayout);
	}
	
	private void addFlipperSection(Section viewSection) {
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		FlipperSectionLayout sectionLayout = (FlipperSectionLayout) inflater.inflate(AppResources.AppLayoutRes.section_flipper, null);

		sectionLayout.setSection(viewSection);
		// With this empty listener, taps in a flipper section never reach doSelection2.
		sectionLayout.setMediaItemSelectionListener(new MediaItemSelectionListener() {
			@Override
			public void onItemSelected(ContentItem contentItem) {				
			}
		});
		styleSectionView(sectionLayout);
		sectionLayouts.add(sectionLayout);
		this.addView(sectionLayout);
	}

	private void addWebViewSection(Section viewSection) {
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		WebViewSectionLayout sectionLayout = (WebViewSectionLayout) inflater.inflate(AppResources.AppLayoutRes.section_webview, null);

		// No selection listener is set on web view sections, so taps in them are not routed to
		// doSelection2.
		sectionLayout.setSection(viewSection);
		styleSectionView(sectionLayout);
		sectionLayouts.add(sectionLayout);
		this.addView(sectionLayout);
	}

	/**
	 * Apply section layout rules.
	 */
	private void styleSectionView(View v) {
		// Replaces any layout params the view had: full width, height wrapping its content, and a
		// bottom margin of spacer_section_vertical pixels before the next section.
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		int spacer = this.getContext().getResources().getDimensionPixelSize(AppResources.DimenIds.spacer_section_vertical);
		p.setMargins(0, 0, 0, spacer);
		
		int paddingVert = this.getContext().getResources().getDimensionPixelSize(AppResources.DimenIds.padding_section_vertical);
		int paddingHorz = this.getContext().getResources().getDimensionPixelSize(AppResources.DimenIds.padding_section_horizontal);
		// The padding is symmetric on each axis and overwrites whatever padding the inflated
		// layout set.
		v.setPadding(paddingHorz, paddingVert, paddingHorz, paddingVert);
		
		v.setLayoutParams(p);
	}

	/**
	 * Matches by reference, not by id, and stops at the first hit; if no listed view holds this
	 * exact Section object, only a warning is logged.
	 */
	public void setActive(Section tab, boolean state) {
		for (SectionView sectionView : sectionLayouts) {
			if (sectionView.getSection() == tab) {
				sectionView.setActive(state);
				return;
			}
		}
		Log.w(TAG, "setActive() - unable to find Section: " + tab);
	}

// ------------------------------------------------------------------------------------------------
// -- EVENT HANDLERS ------------------------------------------------------------------------------
// ------------------------------------------------------------------------------------------------

	private MediaItemSelectionListener createSelectionListener(final Section viewSection) {
		// The anonymous class reads the page field when the tap happens, not when the listener is
		// made, so the address uses whatever page is current at that moment.
		return new MediaItemSelectionListener() {
			@Override
			public void onItemSelected(ContentItem contentItem) {
				if (eventListener != null) {
					Log.i(TAG, "onSelected() - " + contentItem);
					doSelection2(page, viewSection, contentItem);
				}
			}
		};
	}

	/**
	 * Dispatches on the item's type, and for SEARCH items on the container type, ending in at most
	 * one navigation call; internal advertisement links also call reset() to resolve their target.
	 * The address built first from the page id, section numeric id and item numeric id is used as
	 * it is, except that a CLIP outside a MixedSection and a LIVESTREAM switch to
	 * DataAddress.createSelectAll with the same three ids.
	 */
	private void doSelection2(Page page, com.eldelin.fuugo.e.a.homescreen.Section section, ContentItem contentItem) {
		// compute data address
		DataAddress dataAddress = DataAddress.create(page.getId(), section.getNumericId(), contentItem.getNumericId());
		
		ContentType c = contentItem.getType();
		if (c == ContentType.SEARCH) {
			// Every SEARCH item is cast to TypedContainer; one that is not navigable produces no
			// call.
			TypedContainer f = (TypedContainer) contentItem;
			if (f.isNavigable()) {
				ContentType k = f.getContainerType();
				if (k == ContentType.PLAYLIST) {
					eventListener.openPlaylist(dataAddress);
				} else if (k == ContentType.SHOW) {
					eventListener.openShow(dataAddress);
				} else {
					// Any container type other than playlist or show is played with the player
					// config chosen for the item.
					PlayerConfig a = ActivityLauncher.selectPlayerConfig(contentItem);
					dataAddress = DataAddress.create(page.getId(), section.getNumericId(), contentItem.getNumericId());
					eventListener.playItem(a, dataAddress);
				}
			}
		} else if (c == ContentType.MOVIE) {
			// Inside a MixedSection a movie plays at once; in any other section it goes to
			// openItem instead.
			PlayerConfig a = ActivityLauncher.selectPlayerConfig(contentItem);
			if (section instanceof MixedSection) {
				eventListener.playItem(a, dataAddress);
			} else {
				eventListener.openItem(dataAddress);
			}
		} else if (c == ContentType.APPLICATION) {
			eventListener.launchApplication(contentItem);
		} else if (c == ContentType.SHOW) {
			eventListener.openShow(dataAddress);
		} else if (c == ContentType.PLAYLIST) {
			PlayerConfig a = ActivityLauncher.selectPlayerConfig(contentItem);
			eventListener.playItem(a, dataAddress);
		} else if (c == ContentType.CLIP) {
			PlayerConfig a = ActivityLauncher.selectPlayerConfig(contentItem);
			if (section instanceof MixedSection) {
				eventListener.playItem(a, dataAddress);
			} else {
				dataAddress = DataAddress.createSelectAll(page.getId(), section.getNumericId(), contentItem.getNumericId());
				eventListener.playItem(a, dataAddress);
			}
		} else if (c == ContentType.ADVERTISEMENT) { /*
			@internal://page/section/content */
			String link = contentItem.getProperty(ContentItem.MetadataKey.LINK);						
			if (link.contains("internal")) { // open page				
				String[] tokens = link.substring(link.indexOf("://") + 3).split("/");
				if (tokens.length == 1) {
					try {
						int pageIdx = Integer.valueOf(tokens[0]);
						eventListener.openPage(pageIdx);
					} catch (NumberFormatException ex) {
						ex.printStackTrace();
					}
				} else if (tokens.length == 3) {
						try {
							int pageIdx = Integer.valueOf(tokens[0]);
							int sectionIdx = Integer.valueOf(tokens[1]);
							int contentIdx = Integer.valueOf(tokens[2]);
							
							// The indexes are positions in the lists from reset(), not ids. A page
							// or section index past the end ends silently, while an item index
							// past the end logs the section's items and opens the target page
							// instead.
							Vector<Page> pages = eventListener.reset();
							if (pageIdx < pages.size()) {
								Page childPage = pages.get(pageIdx);
								Log.i(TAG, "... page: " + childPage);
								Vector<com.eldelin.fuugo.e.a.homescreen.Section> sections = childPage.getSections();
								if (sectionIdx < sections.size()) {
									com.eldelin.fuugo.e.a.homescreen.Section childSection = sections.get(sectionIdx);
									Log.i(TAG, "... section: " + childSection);
									Vector<ContentItem> items = childSection.getChildren();
									if (contentIdx < items.size()) {
										ContentItem childContentItem = items.get(contentIdx);
										if (childContentItem != contentItem) { // check to avoid loop
											// A SHOW target opens its page rather than the show;
											// any other item is selected again as if it had been
											// tapped in its own page and section, so its address
											// uses their ids.
											if (childContentItem.getType() == ContentType.SHOW) {
												eventListener.openPage(pageIdx);
											} else {
												Log.i(TAG, "... item: " + childContentItem);
												Log.i(TAG, "... recursive select");
												doSelection2(childPage, childSection, childContentItem);
											}
										} else {
											Log.e(TAG, "... - ERROR - self reference!");
										}
									} else {
										// else child item not found in child section
										Log.i(TAG, "... unable to select from:");
										for (ContentItem i : items) {
											Log.i(TAG, "... ... " + i);
										}
										eventListener.openPage(pageIdx);
									}
								} // else child section not found in child page
							} // else child page not found in repo
						} catch (NumberFormatException ex) {
							ex.printStackTrace();
						}
				}
			} else { // launch some activity
				// Links without "internal" are passed on as the whole item to openExternalLink.
				eventListener.openExternalLink(contentItem);
			}
		} else if (c == ContentType.LIVESTREAM) {
			PlayerConfig a = ActivityLauncher.selectPlayerConfig(contentItem);
			dataAddress = DataAddress.createSelectAll(page.getId(), section.getNumericId(), contentItem.getNumericId());
			eventListener.playItem(a, dataAddress);
		} else if (c == ContentType.PRODUCT) {
			PlayerConfig a = ActivityLauncher.selectPlayerConfig(contentItem);
			eventListener.openProduct(contentItem, a, dataAddress);
		} else {
			Log.w(TAG, "doSelection() - WARNING - unsupported content type: " + contentItem);
		}
	}

// ------------------------------------------------------------------------------------------------
// -- INTERFACE -----------------------------------------------------------------------------------
// ------------------------------------------------------------------------------------------------

	public void refreshSections() {
		// Calls destroy() on each listed view but leaves every one of them in the list and
		// attached to this layout.
		for (SectionView sectionView : sectionLayouts) {
			sectionView.destroy();
		}
	}

	/**
	 * Only the first listed view can change: the loop breaks once it is set, and nothing is set
	 * when that first view is not a MediaItemSectionTable.
	 */
	@Deprecated
	public void setNavigateUpFocusId(int id) {
		for (SectionView v : sectionLayouts) {
			if (v instanceof MediaItemSectionTable) {
				if (v == sectionLayouts.firstElement()) {
					((MediaItemSectionTable) v).setNavigateUpFocusId(id);
					break;
				}
			}
		}
	}

}
