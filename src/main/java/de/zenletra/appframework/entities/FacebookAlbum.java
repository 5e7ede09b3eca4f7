package de.zenletra.appframework.entities;

import java.util.ArrayList;

/**
 * A Facebook album: a page (header, action data, cacheImages) with its images.
 */
public class FacebookAlbum extends Page {
	/**
	 * Starts as an empty list, so an album without images still iterates.
	 */
	private ArrayList<FacebookAlbumImages> mImages = new ArrayList<FacebookAlbumImages>();

	public ArrayList<FacebookAlbumImages> getImages() {
		return mImages;
	}

	public void setImages(ArrayList<FacebookAlbumImages> pImages) {
		mImages = pImages;
	}
}
