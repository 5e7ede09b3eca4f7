package de.zenletra.appframework.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import de.zenletra.appframework.ActivityMain;
import de.zenletra.appframework.Constants;
import de.zenletra.appframework.entities.Colors;
import de.zenletra.appframework.entities.Config;

/**
 * The cell frame of an item: background and padding from the config and, for cells that can be
 * tapped, the accessory icon of the config at the right.
 */
public class ColoredFrameLayout extends FrameLayout {
	private Colors mColors;
	private boolean mShowIconForAccessoryView;
	private ImageViewWithUrl mAccessoryIcon;

	public ColoredFrameLayout(Context context) {
		super(context);
		init();
	}

	public ColoredFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ColoredFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Every constructor comes here, so the config must be loaded before any cell is built.
	 */
	private void init() {
		Config config = ActivityMain.getConfig();
		mColors = config.getColors();
		mShowIconForAccessoryView = config.getGlobalInformation().isUseIconForAccessoryView();
		setBackgroundColor(mColors.getTableCellBackground());
		// Padding is on by default; setPadding(false) clears it.
		setPadding(true);
	}

	/**
	 * Cell padding of Constants.TABLE_CELL_PADDING dp, or none.
	 */
	public void setPadding(boolean withPadding) {
		// dp to px, e.g. 10 dp at density 2.0 gives 20 px.
		int padding = withPadding ? (int) (Constants.TABLE_CELL_PADDING * getResources().getDisplayMetrics().density) : 0;
		setPadding(padding, padding, padding, padding);
	}

	/**
	 * Background in the given colour; a selectable cell shows the config's selected colour while
	 * pressed.
	 */
	public void setCustomBackground(int color, boolean selectable) {
		if (selectable) {
			StateListDrawable states = new StateListDrawable();
			// Pressed goes first: the first matching state is used, and the empty set matches
			// every state.
			states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(mColors.getSelectedTableCellBackground()));
			states.addState(new int[]{}, new ColorDrawable(color));
			setBackgroundDrawable(states);
		} else {
			setBackgroundColor(color);
		}
	}

	/**
	 * A tappable cell gets the accessory icon, if the config asks for one.
	 */
	@Override
	public void setOnClickListener(OnClickListener listener) {
		super.setOnClickListener(listener);
		// The icon is added once. A null listener adds none and leaves an existing icon in place.
		if (listener != null && mShowIconForAccessoryView && mAccessoryIcon == null) {
			mAccessoryIcon = new ImageViewWithUrl(getContext());
			// 24 dp square, e.g. 72 px at density 3.0.
			int size = (int) (24 * getResources().getDisplayMetrics().density);
			// the content keeps clear of the icon
			for (int i = 0; i < getChildCount(); i++) {
				((MarginLayoutParams) getChildAt(i).getLayoutParams()).rightMargin += size;
			}
			// Added after the margins were widened, so the icon keeps no extra margin. The
			// children of a FrameLayout carry MarginLayoutParams, which the cast above relies on.
			addView(mAccessoryIcon, new LayoutParams(size, size, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
			mAccessoryIcon.setUrl(ActivityMain.getConfig().getIconForAccessoryView());
		}
	}

	public void removeIconForAccessoryView() {
		// Clearing the flag keeps a later setOnClickListener from adding the icon again.
		mShowIconForAccessoryView = false;
		if (mAccessoryIcon != null) {
			removeView(mAccessoryIcon);
			mAccessoryIcon = null;
		}
	}
}
