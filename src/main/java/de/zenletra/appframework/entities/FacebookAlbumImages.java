package de.zenletra.appframework.entities;

/**
 * One image of a Facebook album in its sizes (preview, medium, large, big) with its ids.
 */
public class FacebookAlbumImages extends CustomEntity {
	private String mImgBig;
	private String mImgVorschau;
	private String mImgMedium;
	private String mImgLarge;
	private String mFacebookId;
	private String mImageId;

	public String getImgBig() {
		return mImgBig;
	}

	public void setImgBig(String pImgBig) {
		mImgBig = pImgBig;
	}

	public String getImgVorschau() {
		return mImgVorschau;
	}

	public void setImgVorschau(String pImgVorschau) {
		mImgVorschau = pImgVorschau;
	}

	public String getImgMedium() {
		return mImgMedium;
	}

	public void setImgMedium(String pImgMedium) {
		mImgMedium = pImgMedium;
	}

	public String getImgLarge() {
		return mImgLarge;
	}

	public void setImgLarge(String pImgLarge) {
		mImgLarge = pImgLarge;
	}

	public String getFacebookId() {
		return mFacebookId;
	}

	public void setFacebookId(String pFacebookId) {
		mFacebookId = pFacebookId;
	}

	public String getImageId() {
		return mImageId;
	}

	public void setImageId(String pImageId) {
		mImageId = pImageId;
	}

	/**
	 * The same Facebook image with the same URL is one image, however often it is listed.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FacebookAlbumImages)) {
			return false;
		}
		FacebookAlbumImages other = (FacebookAlbumImages) o;
		// String.valueOf makes null compare as "null", so two images with null id and null URL are
		// equal.
		return String.valueOf(mFacebookId).equals(String.valueOf(other.mFacebookId))
				&& String.valueOf(mImgBig).equals(String.valueOf(other.mImgBig));
	}

	@Override
	public int hashCode() {
		// Hashes on the id only, which equal images share, so it agrees with equals; images
		// differing only by URL share a hash.
		return String.valueOf(mFacebookId).hashCode();
	}
}
