/*
 * Links titled actions to options-menu items and runs the matching action when an item is chosen.
 * The constructor stores each ActionData's action in mActionMap under its title, gives it the
 * activity as context and runs it once. addItems then shows or adds one menu item per entry and
 * records it in mItems. callAction finds the chosen item in mItems and looks up its title in
 * mActionMap. So addItems must run before callAction, and an item's title must equal the key its
 * action was stored under.
 */
package de.zenletra.appframework.callbacks;

import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.oscard.app.R;

import de.zenletra.appframework.ActivityMain;
import de.zenletra.appframework.Constants;
import de.zenletra.appframework.actions.Action;
import de.zenletra.appframework.entities.ActionData;
import de.zenletra.appframework.helper.TypeFaceHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class TabOptionsCallback {
    /**
     * Keyed by title, so with a repeated title only the last action put is kept, and every item
     * with that title runs that action.
     */
    HashMap<String, Action> mActionMap = new HashMap<String, Action>();
    private ArrayList<Object> mActionData;
    private ArrayList<MenuItem> mItems = new ArrayList<MenuItem>();
    private ActivityMain mActivity;

    public TabOptionsCallback(ArrayList<Object> pActionData, ActivityMain pActivity) {
        mActionData = pActionData;
        mActivity = pActivity;

        if (mActionData != null) {

            for (Object actionData : mActionData) {
                Action action = null;
                try {
                    String title = "";

                    if (actionData instanceof ActionData) {
                        action = ((ActionData) actionData).getAction();
                        title = ((ActionData) actionData).getTitle();
                    }
                    mActionMap.put(title, action);
                    action.setContext(pActivity);
                    action.setParams(action.getParams());
                    // Every action runs once here, with a null argument, as soon as this object is
                    // built.
                    action.run(null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds the menu items for the stored actions to the given menu.
     *
     * @param menu Menu the items will be added to.
     */
    public void addItems(Menu menu) {
        // Clearing first means a rebuilt menu numbers its added items from 0 again.
        mItems.clear();
        if (mActionData != null) {
            for (Object actionData : mActionData) {
                try {
                    MenuItem item;
                    ActionData data = (ActionData) actionData;
                    String title = data.getTitle();
                    // The three known parent actions reuse items that already exist in the menu
                    // and only title them and make them visible. A missing item or an entry that
                    // is not ActionData throws, is caught below, and only that entry is skipped.
                    if (data.getParentAction().equals(Constants.ACTION_SHOW_FILTERS)) {
                        item = menu.findItem(R.id.menu_icon_filter);
                        item.setTitle(title);
                        item.setVisible(true);
                        initTypeface(item);
                        mItems.add(item);
                    } else if (data.getParentAction().equals(Constants.ACTION_SAVE_AVAILABILITY)) {
                        item = menu.findItem(R.id.menu_icon_save);
                        item.setTitle(title);
                        item.setVisible(true);
                        initTypeface(item);
                        mItems.add(item);
                    } else if (data.getParentAction().equals(Constants.ACTION_UPDATE_TABLE_VIEW_WITH_FILTERS)) {
                        item = menu.findItem(R.id.menu_icon_filter_finished);
                        item.setTitle(title);
                        item.setVisible(true);
                        initTypeface(item);
                        mItems.add(item);
                    } else {
                        // Both the id and the order are the current size of mItems. For example,
                        // after a filter item and one added item, the next item gets id 2.
                        // callAction matches on this id.
                        item = menu.add(0, mItems.size(), mItems.size(), title);
                        initTypeface(item);
                        mItems.add(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void initTypeface(final MenuItem pItem) {
        // MenuItem.getActionView exists only from Honeycomb on, so older versions skip the
        // typeface.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final View view = pItem.getActionView();
            TypeFaceHelper.setCustomTypeface(mActivity, (TextView) view);
        }
    }

    /**
     * Performs the action linked with the passed menuItemID.
     *
     * @param menuItemID ID of the menu tab.
     * @return the called action.
     */
    public Action callAction(Integer menuItemID) throws JSONException {
        Action action = null;
        for (MenuItem item : mItems) {
            if (item.getItemId() == menuItemID) {
                CharSequence boundTitle = item.getTitle();

                // The title leads back to mActionMap. A null action is returned without running
                // anything.
                action = mActionMap.get(boundTitle);
                if (action != null) {
                    action.run(null);
                }
                return action;
            }

        }
        // Still null here when no recorded item has the given id.
        return action;
    }
}
