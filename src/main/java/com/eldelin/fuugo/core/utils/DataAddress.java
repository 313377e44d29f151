/*
 * Carries a position in the catalog's page, section and item levels between components as a
 * Parcelable. Each static factory sets a subset of the ids and a selection level, and every id it
 * does not set stays 0. hasParentId, getSelectedItemId and toString treat 0 as "no id", so a real
 * id of 0 cannot be told apart from an unset one. The six values are written to and read from a
 * Parcel in the same fixed order.
 */
package com.eldelin.fuugo.core.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * easy navigation through the three Catalog levels.
 */
@Deprecated
public class DataAddress implements Parcelable {

	/**
	 * select at<br> Catalog -> Page
	 */
	public static final int SELECTION_LEVEL_PAGE = 0;

	/**
	 * select at<br> Catalog -> Page -> Section
	 */
	public static final int SELECTION_LEVEL_SECTION = 1;

	/**
	 * select at<br> Catalog -> Page -> Section -> Item
	 */
	public static final int SELECTION_LEVEL_ITEM = 2;

	/**
	 * Declared as a raw Creator; the framework uses it to rebuild instances from a Parcel and to
	 * size arrays.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public DataAddress createFromParcel(Parcel parcel) {
			return DataAddress.fromParcel(parcel);
		}

		@Override
		public DataAddress[] newArray(int size) {
			return DataAddress.createArray(size);
		}
	};

	/**
	 * Boxed Integers that start at 0. Because the level starts at ITEM, a no-argument instance
	 * counts as item level with every id 0.
	 */
	private Integer mPageId = 0;
	private Integer mSectionId = 0;
	private Integer mParentId = 0;
	private Integer mContentId = 0;
	private Integer mSelectedItemId = 0;
	private Integer mSelectionLevel = SELECTION_LEVEL_ITEM;

	public DataAddress() {
	}

	public DataAddress(Parcel parcel) {
		readFromParcel(parcel);
	}

	public static DataAddress create(int mPageId) {
		DataAddress da = new DataAddress();
		da.mPageId = mPageId;
		da.mSelectionLevel = SELECTION_LEVEL_PAGE;
		return da;
	}

	public static DataAddress create(int pageId, int sectionId) {
		DataAddress da = new DataAddress();
		da.mPageId = pageId;
		da.mSectionId = sectionId;
		da.mSelectionLevel = SELECTION_LEVEL_SECTION;
		return da;
	}

	/**
	 * creates an context for a SECTIO_LEVEL
	 */
	public static DataAddress createSelectAll(int pageId, int sectionId, int selectedItemId) {
		DataAddress da = new DataAddress();
		da.mPageId = pageId;
		da.mSectionId = sectionId;
		da.mSelectedItemId = selectedItemId;
		da.mSelectionLevel = SELECTION_LEVEL_SECTION;
		return da;
	}
	
	public static DataAddress createSingleSelection(int pageId, int sectionId, int contentId, int selectedItemId) {
		DataAddress da = new DataAddress();
		da.mPageId = pageId;
		da.mSectionId = sectionId;
		da.mContentId = contentId;
		da.mSelectedItemId = selectedItemId;
		da.mSelectionLevel = SELECTION_LEVEL_ITEM;
		return da;
	}
	
	/**
	 * creates a special context for episodes.
	 */
	public static DataAddress createEpisodeSelection(int pageId, int sectionId, int seriesId, int episodeVideoId, int episodeId) {
		DataAddress da = new DataAddress();
		da.mPageId = pageId;
		da.mSectionId = sectionId;
		da.mParentId = seriesId;
		da.mContentId = episodeVideoId;
		da.mSelectedItemId = episodeId;
		da.mSelectionLevel = SELECTION_LEVEL_ITEM;
		return da;
	}
	
	/**
	 * creates against an End-Item
	 */
	public static DataAddress create(int pageId, int sectionId, int contentId) {
		DataAddress da = new DataAddress();
		da.mPageId = pageId;
		da.mSectionId = sectionId;
		da.mContentId = contentId;
		da.mSelectionLevel = SELECTION_LEVEL_ITEM;
		return da;
	}

	@Override
	public String toString() {
		// At each level the selected id is printed only when it is non-zero. The item branch also
		// handles any unexpected level value read from a Parcel.
		if (mSelectionLevel == SELECTION_LEVEL_PAGE) {
			return "DataAddress@page=" + this.mPageId;
		} else if (mSelectionLevel == SELECTION_LEVEL_SECTION) {
			if (mSelectedItemId == 0) {
				return "DataAddress@page=" + this.mPageId + ", section=" + this.mSectionId;
			} else {
				return "DataAddress@page=" + this.mPageId + ", section=" + this.mSectionId + ", selected=" + mSelectedItemId;
			}
		} else {
			if (mSelectedItemId == 0) {
				return "DataAddress@page=" + this.mPageId + ", section=" + this.mSectionId + ", content=" + this.mContentId;
			} else {
				return "DataAddress@page=" + this.mPageId + ", section=" + this.mSectionId + ", content=" + this.mContentId + ", selected=" + mSelectedItemId;
			}
		}
	}

	public int getPageId() {
		return mPageId;
	}

	public int getSectionId() {
		return mSectionId;
	}

	public boolean hasParentId() {
		// A parent id of 0 reads as none, so only createEpisodeSelection or a Parcel can make this
		// true.
		return mParentId.intValue() != 0;
	}

	public int getParentId() {
		return mParentId;
	}

	public int getContentId() {
		return mContentId;
	}

	public int getSelectedItemId() {
		// Falls back to the content id when no item was selected. Example: create(1, 2, 7) returns
		// 7, createSingleSelection(1, 2, 7, 9) returns 9, and a page-level address returns 0.
		if (mSelectedItemId != 0) {
			return mSelectedItemId;
		} else {
			return mContentId;
		}
	}

	public int getSelectionLevel() {
		return mSelectionLevel.intValue();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The six ints must stay in the same order as readFromParcel reads them, or every later
		// field is read into the wrong slot.
		parcel.writeInt(mPageId);
		parcel.writeInt(mSectionId);
		parcel.writeInt(mParentId);
		parcel.writeInt(mContentId);
		parcel.writeInt(mSelectedItemId);
		parcel.writeInt(mSelectionLevel);
	}

	private void readFromParcel(Parcel parcel) {
		mPageId = parcel.readInt();
		mSectionId = parcel.readInt();
		mParentId = parcel.readInt();
		mContentId = parcel.readInt();
		mSelectedItemId = parcel.readInt();
		mSelectionLevel = parcel.readInt();
	}

	private static DataAddress fromParcel(Parcel parcel) {
		return new DataAddress(parcel);
	}

	private static DataAddress[] createArray(int arraySize) {
		return new DataAddress[arraySize];
	}

}
