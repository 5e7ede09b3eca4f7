/*
 * Applies the config's font to text views. Each font is loaded from the assets once and kept in a
 * static map by name. Bold views take the config's bold font when there is one, and otherwise the
 * regular font with a bold style.
 */
package de.zenletra.appframework.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import de.zenletra.appframework.ActivityMain;
import de.zenletra.appframework.Constants;
import de.zenletra.appframework.entities.GlobalInformation;

import java.util.HashMap;

/**
 * Setzt die Schrift aus der Config (assets/fonts/&lt;fontName&gt;.ttf), wenn sie
 * in den Assets vorhanden ist.
 */
public class TypeFaceHelper {

	/**
	 * geladene Schriften, nach Namen
	 */
	private static HashMap<String, Typeface> sTypefaces = new HashMap<String, Typeface>();

	/**
	 * @param textView darf null sein (z.B. eine fehlende ActionView)
	 */
	public static void setCustomTypeface(Context context, TextView textView) {
		if (textView == null) {
			return;
		}
		GlobalInformation info = ActivityMain.getConfig().getGlobalInformation();
		// A view with no typeface yet counts as not bold.
		boolean bold = textView.getTypeface() != null && textView.getTypeface().isBold();
		if (bold && info.isFontBoldAvailable()) {
			textView.setTypeface(getTypeface(context, info.getFontNameBold()));
		} else if (info.isFontAvailable()) {
			textView.setTypeface(getTypeface(context, info.getFontName()), bold ? Typeface.BOLD : Typeface.NORMAL);
		}
	}

	private static Typeface getTypeface(Context context, String fontName) {
		Typeface typeface = sTypefaces.get(fontName);
		// Only a cache miss reads the asset; later calls with the same name return the stored
		// Typeface.
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(),
					Constants.ASSETS_FONTS_PREFIX + fontName + Constants.ASSETS_FONTS_SUFFIX);
			sTypefaces.put(fontName, typeface);
		}
		return typeface;
	}
}
