/*
 * Reads the default display's pixel size and classifies the device by its screen-size
 * configuration. Width and height both go through the shared default-display lookup, using
 * Display.getSize on newer platforms and the older getters below those levels. The device type is
 * a string label, and isTablet is just a comparison against it.
 */
package de.zenletra.appframework.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

public class DisplaySizeHelper
{

    @SuppressLint("NewApi")
    public static int getDisplayWidth(Context ctx)
    {
        Display display = getDefaultDisplay(ctx);
        int width;
        // getSize fills a Point; older platforms fall back to the deprecated getWidth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        } else
        {
            width = display.getWidth();
        }
        return width;
    }

    @SuppressLint("NewApi")
    public static int getDisplayHeight(Context ctx)
    {
        Display display = getDefaultDisplay(ctx);
        int height;
        // The height check uses a lower API level than the width check, so the two methods switch
        // to getSize at different platform versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            Point size = new Point();
            display.getSize(size);
            height = size.y;
        } else
        {
            height = display.getHeight();
        }
        return height;
    }

    private static Display getDefaultDisplay(Context ctx)
    {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay();
    }

    public static String getDeviceType(Context ctx)
    {
        String type = "smartphone";
        // Masking keeps only the size bits, so a large screen (and the higher xlarge value)
        // satisfies the comparison, while small and normal screens stay "smartphone".
        int screenLayout = ctx.getResources().getConfiguration().screenLayout;
        if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE)
        {
            type = "tablet";
        }
        return type;
    }

    public static boolean isTablet(Context ctx)
    {
        return getDeviceType(ctx).equals("tablet");
    }
}
