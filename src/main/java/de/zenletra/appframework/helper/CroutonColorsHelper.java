/*
 * Builds centered Crouton message styles that differ only in background color and all use black
 * text. Each getter constructs and returns a new Style on every call, so callers can't change a
 * shared instance.
 */
package de.zenletra.appframework.helper;

import android.annotation.SuppressLint;
import android.view.Gravity;

import com.oscard.app.R;

import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * Silences lint's warning about color resource ids being passed as colors, since each builder call
 * below is given an R.color id.
 */
@SuppressLint("ResourceAsColor")
public class CroutonColorsHelper
{

    /**
     * Green background for the message; the other getters repeat this chain with only the
     * background resource changed.
     */
    public static Style getGreenStyle()
    {
        return new Style.Builder().setBackgroundColor(R.color.holo_green).setGravity(Gravity.CENTER)
                .setTextColor(android.R.color.black).build();
    }

    public static Style getRedStyle()
    {
        return new Style.Builder().setBackgroundColor(R.color.holo_red).setGravity(Gravity.CENTER)
                .setTextColor(android.R.color.black).build();
    }

    public static Style getWhiteStyle()
    {
        return new Style.Builder().setBackgroundColor(android.R.color.white).setGravity(Gravity.CENTER)
                .setTextColor(android.R.color.black).build();
    }

    public static Style getYellowStyle()
    {
        return new Style.Builder().setBackgroundColor(R.color.holo_yellow).setGravity(Gravity.CENTER)
                .setTextColor(android.R.color.black).build();
    }
}
