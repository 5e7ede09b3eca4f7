package de.zenletra.appframework.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.oscard.app.R;

import de.zenletra.appframework.ActivityMain;
import de.zenletra.appframework.actions.Action;
import de.zenletra.appframework.entities.Colors;
import de.zenletra.appframework.entities.CustomEntity;
import de.zenletra.appframework.helper.StoreImageHelper;

/**
 * Base of every item view of a page: a vertical frame holding the (hidden) group header
 * R.id.groupName above the item layout that the subclass inflates in injectData.
 */
@SuppressLint("ViewConstructor")
public class StyledFrameLayout extends LinearLayout {
	/**
	 * The context given to the constructor, the same as getContext().
	 */
	protected Context mContext;
	protected Colors mColors;
	protected boolean mIsTableTypeGrouped;
	protected boolean mCacheImages;
	private ViewGroup mLayout;
	private ColoredTextView mGroupName;

	public StyledFrameLayout(Context context, boolean isTableTypeGrouped, boolean cacheImages) {
		super(context);
		mContext = context;
		mIsTableTypeGrouped = isTableTypeGrouped;
		mCacheImages = cacheImages;
		// The config has to be loaded before any item view is created.
		mColors = ActivityMain.getConfig().getColors();
		setOrientation(VERTICAL);

		// The header stays hidden until setGroupName gives it a text.
		mGroupName = new ColoredTextView(context);
		mGroupName.setId(R.id.groupName);
		mGroupName.setText("");
		mGroupName.setVisibility(GONE);
		// The header is always the first child; the subclass adds its layout below it.
		addView(mGroupName, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Only stores the layout; the subclass adds it with addView.
	 */
	public void setLayout(ViewGroup layout) {
		mLayout = layout;
	}

	public ViewGroup getLayout() {
		return mLayout;
	}

	/**
	 * Fills the item layout from the entity; the subclasses inflate their layout here.
	 */
	public void injectData(CustomEntity entity) {
	}

	/**
	 * Second step after injectData, for parts that need the activity.
	 */
	public void addAdditionalData(ActivityMain activity) {
	}

	/**
	 * Redraws the view with the state of the given action.
	 */
	public void updateData(Action action) {
	}

	/**
	 * Returns a displayed value by key, null when the view has none.
	 */
	public Object getValue(String key) {
		return null;
	}

	/**
	 * Shows the given name as the header of the group above this item; null or "" hides it.
	 */
	public void setGroupName(String name) {
		if (name != null && !name.equals("")) {
			mGroupName.setText(name);
			// The header style depends on whether the table is grouped.
			mGroupName.setAsSectionHeader(mIsTableTypeGrouped);
			mGroupName.setVisibility(VISIBLE);
		} else {
			mGroupName.setText("");
			mGroupName.setVisibility(GONE);
		}
	}

	protected void displayImage(String url, ImageView imageView) {
		// The image loader must be initialised before displayImage, so it is set up on first use.
		if (!ImageLoader.getInstance().isInited()) {
			StoreImageHelper.initImageLoader(mContext);
		}
		// mCacheImages chooses the display options, unlike ImageViewWithUrl, which always passes
		// true.
		ImageLoader.getInstance().displayImage(url, imageView,
				StoreImageHelper.getDisplayImageOptions(mCacheImages).build());
	}
}
