/*
 * Builds a horizontally scrolling strip with one tab per navigation item, each tab showing an icon
 * above a title. setNavigationItems must run before any tap, because tapping a tab uses the stored
 * activity and item list. A tap goes through selectTab: setCurrentPosition first highlights the
 * tab, then NavigationDrawerListAdapter opens the item's page. mCurrentPosition persists across
 * rebuilds, so the same index is highlighted again after new items are set.
 */
package de.libs;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.zenletra.appframework.ActivityMain;
import de.zenletra.appframework.entities.Colors;
import de.zenletra.appframework.entities.TabBarItem;
import de.zenletra.appframework.helper.TypeFaceHelper;
import de.zenletra.appframework.views.ImageViewWithUrl;
import de.zenletra.appframework.views.NavigationDrawerListAdapter;

import java.util.ArrayList;

/**
 * Tab-Navigation (navbarPosition 1): ein Tab mit Icon und Titel je
 * Navigationseintrag in einer horizontal scrollbaren Leiste. Ein Tipp oeffnet
 * die Seite des Eintrags, der aktive Tab ist farbig markiert.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private static final int ICON_SIZE_DP = 24;
	private static final int TAB_PADDING_DP = 8;

	/**
	 * Holds one vertical tab per item, in item order. setCurrentPosition relies on the child index
	 * matching the item index.
	 */
	private LinearLayout mTabsContainer;
	private ArrayList<TabBarItem> mItems;
	private ActivityMain mActivity;
	/**
	 * Kept when the items are replaced and never clamped to the new item count.
	 */
	private int mCurrentPosition = 0;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// When the tabs are narrower than the strip, the container stretches to full width, so the
		// weight of 1 on each tab spreads the tabs evenly.
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Baut die Tabs fuer die Navigationseintraege; der aktive Tab bleibt erhalten.
	 */
	public void setNavigationItems(ArrayList<TabBarItem> items, ActivityMain activity) {
		mItems = items;
		mActivity = activity;
		// Clears the old tabs so that indexes start again at 0.
		mTabsContainer.removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			addTab(i, items.get(i));
		}
		// Re-applies the remembered index. If it lies beyond the new item count, no tab is
		// highlighted and the strip does not scroll.
		setCurrentPosition(mCurrentPosition);
	}

	private void addTab(final int position, TabBarItem item) {
		int padding = dp(TAB_PADDING_DP);
		LinearLayout tab = new LinearLayout(getContext());
		tab.setOrientation(LinearLayout.VERTICAL);
		tab.setGravity(Gravity.CENTER);
		tab.setPadding(padding, padding / 2, padding, padding / 2);

		ImageViewWithUrl icon = new ImageViewWithUrl(getContext());
		icon.setUrl(item.getImage());
		// The icon must stay child 0 and the title child 1, because setCurrentPosition casts child
		// 1 to a TextView.
		tab.addView(icon, new LinearLayout.LayoutParams(dp(ICON_SIZE_DP), dp(ICON_SIZE_DP)));

		TextView title = new TextView(getContext());
		title.setText(item.getTitle());
		title.setGravity(Gravity.CENTER);
		title.setSingleLine(true);
		TypeFaceHelper.setCustomTypeface(mActivity, title);
		tab.addView(title);

		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(position);
			}
		});
		// Each tab wraps its content with a weight of 1, so any spare width is split equally among
		// the tabs.
		mTabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1f));
	}

	private void selectTab(int position) {
		setCurrentPosition(position);
		NavigationDrawerListAdapter.openNavigationItem(mActivity, mItems, position);
	}

	/**
	 * Markiert den Tab an der Position als aktiv und scrollt ihn in den sichtbaren
	 * Bereich.
	 */
	public void setCurrentPosition(int position) {
		mCurrentPosition = position;
		// Reads the colors from the loaded config on every call, so the config must be present
		// before the tabs are built.
		Colors colors = ActivityMain.getConfig().getColors();
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			LinearLayout tab = (LinearLayout) mTabsContainer.getChildAt(i);
			boolean active = i == position;
			tab.setBackgroundColor(active ? colors.getMenuActiveBackgroundColor() : Color.TRANSPARENT);
			((TextView) tab.getChildAt(1)).setTextColor(active ? colors.getMenuActive() : colors.getMenuTextColor());
		}
		// Skips the scroll for an index past the last tab, for example the remembered index after
		// a rebuild with fewer items.
		if (position < mTabsContainer.getChildCount()) {
			// Scrolls horizontally so the tab's left edge lines up with the strip's left edge.
			smoothScrollTo(mTabsContainer.getChildAt(position).getLeft(), 0);
		}
	}

	private int dp(int dp) {
		// Converts dp to pixels and truncates the result, for example 24 dp at a density of 2.0
		// gives 48 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
}
