package de.zenletra.appframework.views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.zenletra.appframework.Constants;
import de.zenletra.appframework.helper.StoreImageHelper;

import java.io.InputStream;

/**
 * ImageView that loads its image from a url: http(s) through the image loader,
 * "drawable://&lt;id&gt;" from the resources and "bundle://&lt;name&gt;" from the app's drawables or
 * assets.
 */
public class ImageViewWithUrl extends ImageView {
	/**
	 * The url last passed to setUrl, kept even when it is null or empty.
	 */
	private String mUrl;

	public ImageViewWithUrl(Context context) {
		super(context);
	}

	public ImageViewWithUrl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageViewWithUrl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
		// Null or "" only records the url; the image shown so far stays as it is.
		if (url == null || url.equals("")) {
			return;
		}
		// The rest after the prefix must be a decimal resource id, or parseInt throws
		// NumberFormatException out of setUrl.
		if (url.startsWith(Constants.PREFIX_DRAWABLE)) {
			setImageResource(Integer.parseInt(url.substring(Constants.PREFIX_DRAWABLE.length())));
		} else if (url.startsWith(Constants.URL_BUNDLE)) {
			setBundleImage(url.substring(Constants.URL_BUNDLE.length()));
		} else {
			// The image loader must be initialised before displayImage, so it is set up here on
			// first use.
			if (!ImageLoader.getInstance().isInited()) {
				StoreImageHelper.initImageLoader(getContext());
			}
			ImageLoader.getInstance().displayImage(url, this,
					StoreImageHelper.getDisplayImageOptions(true).build());
		}
	}

	/**
	 * A bundled image is a drawable of that name or, failing that, an asset file of that name
	 * (with or without ".png").
	 */
	private void setBundleImage(String name) {
		// getIdentifier returns 0 when no drawable has this name.
		int id = getResources().getIdentifier(name, Constants.RESOURCE_TYPE_DRAWABLE, getContext().getPackageName());
		if (id != 0) {
			setImageResource(id);
			return;
		}
		// For the name "logo" the assets "logo" and then "logo.png" are tried; if neither opens,
		// the image stays unchanged.
		for (String file : new String[]{name, name + ".png"}) {
			try {
				InputStream in = getContext().getAssets().open(file);
				setImageBitmap(BitmapFactory.decodeStream(in));
				in.close();
				return;
			} catch (Exception e) {
				// try the next name
			}
		}
	}
}
