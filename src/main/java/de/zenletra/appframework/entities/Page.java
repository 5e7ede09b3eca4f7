/*
 * A screen definition: a header with a separate tracking header, a table type, the ordered item
 * groups in mTableData, action lists, a form type, storage flags and a refresh interval.
 * extractImagesFromPage walks every group's items and collects image URLs from those implementing
 * GroupItemInterface, but only when image caching is switched on. setHeader also seeds the
 * tracking header, so the order of setHeader and setTrackingHeader calls decides which value is
 * tracked.
 */
package de.zenletra.appframework.entities;

import de.zenletra.appframework.Constants;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class Page extends CustomEntity {
	private String mHeader = "";
	private String mTableType = "";
	private String mTrackingHeader = "";
	/**
	 * Starts as an empty list in the constructor, while the two action lists below stay null until
	 * their setters are called.
	 */
	private ArrayList<GroupMap> mTableData;
	private ArrayList<AutomaticActionData> mAutomaticActionData;
	private ArrayList<ActionData> mActionData;	
	private Constants.FormType mFormType;
	private boolean mStorable = false;
	private boolean mSaveToLocalStorage = true;
	private int mRefreshTime = 0;
	protected boolean mCacheImages = false;
	
	public Page() {
		mTableData = new ArrayList<GroupMap>();
	}

	/**
	 * 
	 * @return all image URLs of the page items if image caching is enabled
	 */
	public Set<String> extractImagesFromPage() {
		Set<String> images = new HashSet<String>();
		// With caching off the result is an empty set, never null.
		if (mCacheImages) {
			for (GroupMap groupMap : mTableData) {
				ArrayList<CustomEntity> groupItems = groupMap.getGroupItems();
				for (CustomEntity groupItem : groupItems) {
					// Items that are not GroupItemInterface are skipped, and so are items whose
					// getImagesFromEntity returns null, as the hidden form item and three-button
					// item do.
					if (groupItem instanceof GroupItemInterface) {
						Set<String> icons = ((GroupItemInterface) groupItem).getImagesFromEntity();
						if (icons != null) {
							images.addAll(icons);
						}
					}
				}
			}
		}
		return images;
	}

	@Override
	public String toString() {
		String print = "";
		// Each group's text is followed by a space, so a non-empty result ends in one.
		for (GroupMap group : this.getTableData()) {
			print += group.toString() + " ";
		}
		return print;
	}
	
	@Override
	public boolean isCacheImages() {
		return mCacheImages;
	}
	
	@Override
	public void setCacheImages(boolean cacheImages) {
		this.mCacheImages = cacheImages;
	}
	
	public boolean isSaveToLocalStorage() {
		return mSaveToLocalStorage;
	}
	
	public void setSaveToLocalStorage(boolean saveToLocalStorage) {
		mSaveToLocalStorage = saveToLocalStorage;
	}


	public boolean isStorable() {
		return mStorable;
	}

	public void setStorable(boolean pIsStorable) {
		mStorable = pIsStorable;
	}

	public void addTableDataItem(GroupMap groupMap) {
		mTableData.add(groupMap);
	}

	public String getHeader() {
		return mHeader;
	}

	public void setHeader(String header) {
		mHeader = header;
		// The tracking header follows the header only while it is still empty: setHeader("Home")
		// then setHeader("News") leaves "Home" tracked, and a setTrackingHeader call made first is
		// kept.
		if (mTrackingHeader.equals("")) {
			mTrackingHeader = mHeader;
		}
	}

	public String getTrackingHeader() {
		return mTrackingHeader;
	}

	public void setTrackingHeader(String trackingHeader) {
		mTrackingHeader = trackingHeader;
	}
	
	public String getTableType() {
		return mTableType;
	}

	public void setTableType(String tableType) {
		mTableType = tableType;
	}

	/**
	 * Returns the array of GroupMap items
	 * 
	 * @return array of GroupMap items
	 * 
	 */
	public ArrayList<GroupMap> getTableData() {
		return mTableData;
	}

	/**
	 * Overrides the currently present items with the data in the parameter
	 * array.
	 * 
	 * @param pTableData
	 *            array of GroupMap items
	 * 
	 */
	public void setTableData(ArrayList<GroupMap> pTableData) {
		// Stores the caller's list itself, not a copy of it.
		this.mTableData = pTableData;
	}

	public void setAutomaticActionData (ArrayList<AutomaticActionData> automaticActionData) {
		mAutomaticActionData = automaticActionData;
	}
	
	public ArrayList<AutomaticActionData> getAutomaticActionData () {
		return mAutomaticActionData;
	}
	
	public void setActionData (ArrayList<ActionData> ActionData) {
		mActionData = ActionData;
	}
	
	public ArrayList<ActionData> getActionData () {
		return mActionData;
	}
	
	public void setRefreshTime(int pTimeInS) {
		// Converts seconds to milliseconds, so 30 gives 30000; int arithmetic wraps for inputs
		// above 2147483 seconds.
		mRefreshTime = pTimeInS * 1000;
	}

    public int getRefreshTime() {
        return mRefreshTime;
    }

    public Constants.FormType getFormType() {
        return mFormType;
    }

    public void setFormType(Constants.FormType formType) {
        this.mFormType = formType;
    }

}
