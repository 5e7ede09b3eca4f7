/*
 * Binds the navigation entries to recycled drawer rows and routes a tap to navigation. The active
 * entry is a static position shared by every adapter instance, and each bind compares against it
 * to choose the colours. A tap stores the new position, redraws the list so the highlight moves,
 * closes the drawer and only then navigates through the static openNavigationItem, which the
 * activity can also call without a drawer.
 */
package de.zenletra.appframework.views;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oscard.app.R;

import de.zenletra.appframework.ActivityMain;
import de.zenletra.appframework.Constants;
import de.zenletra.appframework.actions.Action;
import de.zenletra.appframework.entities.Colors;
import de.zenletra.appframework.entities.Config;
import de.zenletra.appframework.entities.TabBarItem;
import de.zenletra.appframework.helper.TypeFaceHelper;

import java.util.ArrayList;

/**
 * Eintraege des Navigation Drawers: Icon und Titel je Navigationseintrag, der
 * aktive Eintrag ist farbig markiert. Ein Tipp oeffnet die Seite des Eintrags
 * und schliesst den Drawer.
 */
public class NavigationDrawerListAdapter extends BaseAdapter {

	/**
	 * Position des aktiven Eintrags
	 */
	public static int mLastActivePosition = 0;

	private ActivityMain mActivity;
	private ArrayList<TabBarItem> mItems;
	private Config mConfig;

	public NavigationDrawerListAdapter(ActivityMain activity, ArrayList<TabBarItem> items, Config config) {
		mActivity = activity;
		mItems = items;
		mConfig = config;
	}

	/**
	 * The list is only replaced here; the caller must call notifyDataSetChanged for the rows to
	 * show it.
	 */
	public void setItems(ArrayList<TabBarItem> items) {
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so ids change when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; a new one is inflated only when none is passed in.
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.navigation_drawer_list_item, parent, false);
		}
		TabBarItem item = mItems.get(position);
		Colors colors = mConfig.getColors();
		boolean active = position == mLastActivePosition;

		TextView title = (TextView) convertView.findViewById(R.id.navigation_item_title);
		title.setText(item.getTitle());
		title.setTextColor(active ? colors.getMenuActive() : colors.getMenuTextColor());
		TypeFaceHelper.setCustomTypeface(mActivity, title);

		ImageViewWithUrl icon = (ImageViewWithUrl) convertView.findViewById(R.id.navigation_item_icon);
		// The icon is cleared first because setUrl returns without touching the image for a null
		// or empty url, and a recycled row would otherwise keep the previous entry's icon.
		icon.setImageDrawable(null);
		icon.setUrl(item.getImage());

		// Inactive rows are set back to transparent, because a recycled row may still carry the
		// active background.
		convertView.setBackgroundColor(active ? colors.getMenuActiveBackgroundColor() : Color.TRANSPARENT);
		// The listener is set on every bind so that it captures this row's current position rather
		// than the one the recycled view had before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openItem(position);
			}
		});
		return convertView;
	}

	private void openItem(int position) {
		mLastActivePosition = position;
		notifyDataSetChanged();
		mActivity.closeDrawer();
		// The drawer's item list is passed along, so the position indexes the same list that was
		// shown.
		openNavigationItem(mActivity, mItems, position);
	}

	/**
	 * Oeffnet den Eintrag der Navigation (Drawer oder Tab): der erste Eintrag setzt
	 * den Backstack zurueck, die anderen werden als Root-Element angezeigt;
	 * Eintraege ohne Intent fuehren ihre Action aus.
	 */
	public static void openNavigationItem(ActivityMain activity, ArrayList<TabBarItem> items, int position) {
		try {
			// Position 0 never reads its action: it resets the stack to the first navigation
			// element.
			if (position == 0) {
				activity.clearBackstack(true);
				activity.setFirstNavElementIntent();
				activity.setInitialFragment();
				return;
			}
			Action action = items.get(position).getAction();
			Intent intent = action.getIntent();
			// An action without an intent runs itself, with no view passed in.
			if (intent == null) {
				action.click(null);
			} else {
				// The extra marks the opened fragment as a root element of the navigation.
				intent.putExtra(Constants.EXTRA_IS_ROOT_ELEMENT, true);
				activity.switchFragment(intent);
			}
		} catch (Exception e) {
			// Any failure is only printed; the drawer is already closed and the active highlight
			// already moved.
			e.printStackTrace();
		}
	}
}
