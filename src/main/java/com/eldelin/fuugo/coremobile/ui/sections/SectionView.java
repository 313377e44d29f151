package com.eldelin.fuugo.coremobile.ui.sections;

import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.catalog.sections.Section;

public interface SectionView {
	public static interface MediaItemSelectionListener { void onItemSelected(ContentItem item); }
	public static interface MediaItemFocusListener { void onItemFocused(ContentItem item); }
	
	/**
	 * Implementations may need setSection to have been called first; the web section throws
	 * IllegalStateException otherwise.
	 */
	void reset();
	void refresh();
	void setSection(Section section);
	/**
	 * True shows this section and false hides it with GONE, which also frees its layout space.
	 */
	void setActive(boolean isDefaultSection);
	
	/**
	 * @return the (minimally) current loaded data
	 */
	Section getSection();
	
	/**
	 * @return true if this section is currently the visible (active) one. This is still true when the section is scrolled out of sight.  
	 */
	boolean isVisibleSection();
	
	
	void setMediaItemSelectionListener(MediaItemSelectionListener listener);
	void destroy();
}
