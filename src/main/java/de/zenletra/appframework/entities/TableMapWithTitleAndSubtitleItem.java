package de.zenletra.appframework.entities;

import java.util.ArrayList;
import java.util.List;

public class TableMapWithTitleAndSubtitleItem extends CustomEntity {
	private String mTitle = "";
	private String mSubtitle = "";
	/**
	 * Height of the map in dp, as text.
	 */
	private String mHeight = "200";
	private ArrayList<Poi> mPois = new ArrayList<Poi>();

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String pTitle) {
		mTitle = pTitle;
	}

	public String getSubtitle() {
		return mSubtitle;
	}

	public void setSubtitle(String pSubtitle) {
		mSubtitle = pSubtitle;
	}

	public String getHeight() {
		return mHeight;
	}

	public void setHeight(String pHeight) {
		mHeight = pHeight;
	}

	public List<Poi> getPois() {
		return mPois;
	}

	/**
	 * The POIs are parsed one by one in the background and each arrives in its own call, so they
	 * are appended.
	 */
	public void setPois(ArrayList<Poi> pPois) {
		mPois.addAll(pPois);
	}
}
