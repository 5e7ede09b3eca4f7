package de.zenletra.appframework.entities;

import android.view.View;

import de.zenletra.appframework.actions.Action;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TableMapWithTitleAndSubtitleItem extends CustomEntity implements GroupItemInterface {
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

	/**
	 * Returns the list itself, not a copy, so changes to it change the map's POIs.
	 */
	public List<Poi> getPois() {
		return mPois;
	}

	/**
	 * The POIs are parsed one by one in the background and each arrives in its own call, so they
	 * are appended.
	 */
	public void setPois(ArrayList<Poi> pPois) {
		// Nothing is ever cleared here. A null list throws, and an empty list changes nothing.
		mPois.addAll(pPois);
	}

	/*
	 * GroupItemInterface interface methods
	 */

	@Override
	public boolean isListItem() {
		return false;
	}

	@Override
	public boolean isFormElement() {
		return false;
	}

	@Override
	public boolean hasActionWhenVisible() {
		return false;
	}

	@Override
	public ArrayList<Action> getGroupItemChildrenActions() {
		return null;
	}

	@Override
	public Action getGroupItemAction() {
		return null;
	}

	@Override
	public void setViewObject(View viewObj) {
		mCustomView = viewObj;
	}

	@Override
	public View getViewObject() {
		return mCustomView;
	}

	/**
	 * @return the icons of the POIs on the map
	 */
	@Override
	public Set<String> getImagesFromEntity() {
		// A set, so POIs sharing an icon give one URL. A map without POIs gives an empty set,
		// never null.
		Set<String> images = new HashSet<String>();
		for (Poi poi : mPois) {
			images.add(poi.getIcon());
		}
		return images;
	}
}
