/*
 * Builds a sideways-scrolling strip of square thumbnails, one for each image entry of the item.
 * injectData creates the view tree: an outer LinearLayout holds a HorizontalScrollView, which
 * wraps a horizontal row. It then fills the row and attaches the tree to this view. drawUsers and
 * drawEmptyList redraw only the row, so they need injectData to have run first.
 */
package de.zenletra.appframework.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.zenletra.appframework.entities.CustomEntity;
import de.zenletra.appframework.entities.TableSliderSmallFacebookEventFacesImagesSquareItem;

/**
 * A row of small square pictures of the people attending a Facebook event, scrollable sideways.
 */
@SuppressLint("ViewConstructor")
public class TableSliderSmallFacebookEventFacesImagesSquareItemView extends StyledFrameLayout {
	private TableSliderSmallFacebookEventFacesImagesSquareItem mItem;
	private LinearLayout mFaces;

	public TableSliderSmallFacebookEventFacesImagesSquareItemView(Context context, boolean isTableTypeGrouped, boolean cacheImages) {
		super(context, isTableTypeGrouped, cacheImages);
	}

	@Override
	public void injectData(CustomEntity customEntity) {
		mItem = (TableSliderSmallFacebookEventFacesImagesSquareItem) customEntity;

		LinearLayout layout = new LinearLayout(getContext());
		setLayout(layout);
		HorizontalScrollView slider = new HorizontalScrollView(getContext());
		mFaces = new LinearLayout(getContext());
		mFaces.setOrientation(LinearLayout.HORIZONTAL);
		slider.addView(mFaces);
		layout.addView(slider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		drawUsers();
		addView(getLayout());
	}

	/**
	 * Shows a picture for every attendee.
	 */
	public void drawUsers() {
		// Clearing first makes a redraw replace the thumbnails instead of appending duplicates.
		mFaces.removeAllViews();
		// Sizes are given in dp and converted to pixels. At density 2.0 a thumbnail is 100 px
		// square with 8 px margins on each side, so each picture takes 116 px of the row.
		int size = (int) (50 * getResources().getDisplayMetrics().density);
		int margin = (int) (4 * getResources().getDisplayMetrics().density);
		for (String image : mItem.getImages()) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(margin, margin, margin, margin);
			mFaces.addView(imageView, params);
			// Each image view is added to the row before its image is requested, so it already has
			// its final size.
			displayImage(image, imageView);
		}
	}

	/**
	 * Shows no attendee.
	 */
	public void drawEmptyList() {
		mFaces.removeAllViews();
	}
}
