package de.zenletra.appframework.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import de.zenletra.appframework.ActivityMain;
import de.zenletra.appframework.entities.Colors;
import de.zenletra.appframework.helper.TypeFaceHelper;

/**
 * TextView that takes its colours and font from the app config: title, subtitle or section
 * header style.
 */
public class ColoredTextView extends TextView {
	private Colors mColors;
	private int mChoosenColor;

	public ColoredTextView(Context context) {
		super(context);
		init(context);
	}

	public ColoredTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ColoredTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mColors = ActivityMain.getConfig().getColors();
		// The font comes before the colours and reads the typeface that the XML attributes set.
		TypeFaceHelper.setCustomTypeface(context, this);
		// The subtitle colour is the default style.
		setChoosenColor(mColors.getTableCellSubtitleText());
		setLinkTextColor(mColors.getLinkText());
	}

	private void setChoosenColor(int color) {
		mChoosenColor = color;
		setTextColor(color);
	}

	/**
	 * The text colour set by the last style.
	 */
	public int getChoosenColor() {
		return mChoosenColor;
	}

	public void setAsTitle() {
		setChoosenColor(mColors.getTableCellTitleText());
		// Bold is set before setCustomTypeface, which reads it to pick the bold font.
		setTypeface(getTypeface(), Typeface.BOLD);
		TypeFaceHelper.setCustomTypeface(getContext(), this);
	}

	public void setAsSubTitle() {
		setChoosenColor(mColors.getTableCellSubtitleText());
	}

	/**
	 * Header of a group. In a plain table it is a coloured bar, in a grouped table a text above
	 * the group.
	 */
	public void setAsSectionHeader(boolean isTableTypeGrouped) {
		setChoosenColor(mColors.getTableGroupTitleText());
		setTypeface(getTypeface(), Typeface.BOLD);
		// Same order as in setAsTitle: bold first, then the font.
		TypeFaceHelper.setCustomTypeface(getContext(), this);
		if (!isTableTypeGrouped) {
			// A grouped table keeps its background.
			setBackgroundColor(mColors.getTableGroupTitleBackground());
		}
		// 10 dp on the sides and top, half of it at the bottom, e.g. 30 px and 15 px at density
		// 3.0.
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding / 2);
	}

	/**
	 * Sets whether links in the text can be tapped; getLinksClickable reflects the flag.
	 */
	public void setClickableLinks(boolean clickableLinks) {
		setLinksClickable(clickableLinks);
		// The link colour is set again along with the flag.
		setLinkTextColor(mColors.getLinkText());
	}
}
