package de.zenletra.appframework.entities;

/**
 * Place of a form item that is shown or hidden (group and item index); equal when both match.
 */
public class Target {

	private int mGroupIndex;
	private int mItemIndex;

	public Target(int groupIndex, int itemIndex) {
		mGroupIndex = groupIndex;
		mItemIndex = itemIndex;
	}

	public int getGroupIndex() {
		return mGroupIndex;
	}

	public int getItemIndex() {
		return mItemIndex;
	}

	@Override
	public boolean equals(Object pObject) {
		// Also false for null.
		if (!(pObject instanceof Target)) {
			return false;
		}
		Target target = (Target) pObject;
		return target.mGroupIndex == mGroupIndex && target.mItemIndex == mItemIndex;
	}

	@Override
	public int hashCode() {
		// Equal targets give equal hashes, e.g. group 1, item 2 gives 33.
		return 31 * mGroupIndex + mItemIndex;
	}
}
