package de.zenletra.appframework.helper;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import de.zenletra.appframework.ActivityMain;
import de.zenletra.appframework.entities.Colors;

/**
 * Pressed-state colours from the config for tappable texts and image buttons.
 */
public class ColorStateListHelper {

	/**
	 * Background of an image button: the selected cell colour while pressed, else transparent.
	 */
	public static class ColorStateListDrawableImageBackground {
		public Drawable getColorStateList() {
			Colors colors = ActivityMain.getConfig().getColors();
			StateListDrawable states = new StateListDrawable();
			// The first matching state set wins, so the empty set must come last as the catch-all.
			states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(colors.getSelectedTableCellBackground()));
			states.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
			return states;
		}
	}

	/**
	 * Text colour of a tappable title: the highlight colour while pressed, else the given colour.
	 */
	public static class ColorStateListTitle {
		private int mColor;

		public ColorStateListTitle(int color) {
			mColor = color;
		}

		public ColorStateList getColorStateList() {
			Colors colors = ActivityMain.getConfig().getColors();
			// The colours are read from the config on every call, so a changed config applies to
			// newly built lists.
			return new ColorStateList(
					new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}},
					new int[]{colors.getTextHighlight(), mColor});
		}
	}
}
