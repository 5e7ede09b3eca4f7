/*
 * Holds a named group of child entities together with an optional id, selection bounds,
 * visibility, a group type and the Views created for it. EntityManager builds these from JSON
 * array elements that carry groupName or groupId.
 */
package de.zenletra.appframework.entities;

import android.view.View;

import de.zenletra.appframework.Constants;

import java.util.ArrayList;

public class GroupMap extends CustomEntity {
    protected String mGroupId = "";
    protected String mName = "";
    protected ArrayList<CustomEntity> mGroupItems = new ArrayList<>();
    /**
     * Stays -1 when the JSON gives no selection bound.
     */
    protected int mMinimumSelections = -1;
    protected int mMaximumSelections = -1;
    protected boolean mIsVisible = true;

    protected ArrayList<View> mGroupViews = new ArrayList<>();

    protected String mGroupType;

    public GroupMap(String pName) {
        mName = pName;
    }

    @Override
    public String toString() {
        return "";
    }

    /**
     * toString always returns "" for every group, so a group equals only itself; indexOf or
     * contains on lists of groups find this very group.
     */
    @Override
    public boolean equals(Object pObject) {
        return this == pObject;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public void setGroupId(String pGroupId) {
        mGroupId = pGroupId;
    }

    public void setGroupItems(ArrayList<CustomEntity> pCE) {
        mGroupItems = pCE;
    }

    public ArrayList<CustomEntity> getGroupItems() {
        return mGroupItems;
    }

    public void addGroupItems(CustomEntity pCE) {
        mGroupItems.add(pCE);
    }

    public String getName() {
        return mName;
    }

    public ArrayList<View> getGroupViews() {
        return mGroupViews;
    }

    public void setGroupViews(ArrayList<View> pGroupViews) {
        mGroupViews = pGroupViews;
    }

    public void addGroupView(View pGroupView) {
        mGroupViews.add(pGroupView);
    }

    public boolean isListType() {
        // True only when mGroupType is set and equals the table-group list-form constant.
        return !(mGroupType == null || !mGroupType.equals(Constants.GROUP_TYPE_TABLE_GROUP_LIST_FORM));
    }

    public String getGroupType() {
        return mGroupType;
    }

    public void setGroupType(String pType) {
        mGroupType = pType;
    }

    public int getMinimumSelections() {
        return mMinimumSelections;
    }

    public void setMinimumSelections(int pMinimumSelections) {
        mMinimumSelections = pMinimumSelections;
    }

    public int getMaximumSelections() {
        return mMaximumSelections;
    }

    public void setMaximumSelections(int pMaximumSelections) {
        mMaximumSelections = pMaximumSelections;
    }

    public void removeAllGroupViews() {
        // Installs a new list instead of clearing the old one, so a list previously returned by
        // getGroupViews keeps its Views.
        mGroupViews = null;
        mGroupViews = new ArrayList<>();
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    public void setIsVisible(boolean pIsVisible) {
        mIsVisible = pIsVisible;
    }
}
