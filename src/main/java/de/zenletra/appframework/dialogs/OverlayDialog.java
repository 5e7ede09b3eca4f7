/*
 * Shows a frameless, translucent overlay made from a bundled grayscale image recolored with the
 * stored config's toolbar colors. onCreateView reads the Config, builds a background paint and a
 * text paint, and rewrites every pixel of the image. It then adds the result as a full-height
 * ImageView to the inflated layout. Any touch on the overlay stores false under
 * PREFS_SLIDING_FIRST_SHOW and dismisses it.
 */
package de.zenletra.appframework.dialogs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.oscard.app.R;

import de.zenletra.appframework.Constants;
import de.zenletra.appframework.entities.Colors;
import de.zenletra.appframework.entities.Config;
import de.zenletra.appframework.helper.DisplaySizeHelper;
import de.zenletra.appframework.helper.SharedPreferenceHelper;

public class OverlayDialog extends DialogFragment {
    private View mView;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent);
   }

    private Paint bgColor;
    private Paint textColor;
    @Override
       public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Config config = (Config) SharedPreferenceHelper.getInstance(getActivity()).getCustomEntity(getActivity(), Constants.CALLS_GET_CONFIG);
        Colors colors = config.getColors();
        bgColor = new Paint();
        bgColor.setColor(colors.getToolbarBackgroundTopEnd());
        // The background is made partly see-through (alpha 200 of 255), while the text color stays
        // fully opaque.
        bgColor.setAlpha(200);
        textColor = new Paint();
        textColor.setColor(colors.getToolbarText());
        textColor.setAlpha(255);

        Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.drawer_first_show_overlay);

        int[] allPixels = new int[image.getHeight() * image.getWidth()];
        image.getPixels(allPixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());

        // A 1x1 scratch bitmap with its own canvas is used to blend one gray pixel at a time.
        Bitmap bufBitmap = Bitmap.createBitmap(1,
                        1,
                        Bitmap.Config.ARGB_8888);
        Canvas bufCanvas = new Canvas();
        bufCanvas.setBitmap(bufBitmap);
        for (int i = 0; i < image.getHeight()* image.getWidth(); i++) { // Map grayscale image pixels to the selected colors
            // Only exact opaque white and opaque black match directly; every other pixel goes
            // through the blending branch.
            if ( allPixels [i] == Color.WHITE )
                allPixels[i] = bgColor.getColor();
            else if ( allPixels [i] == Color.BLACK )
                allPixels[i] = textColor.getColor();
            else { 
                bufBitmap.setPixel(0, 0, bgColor.getColor());       // use intermediate canvas and bitmap for color fusion
                float[] hsvCur = new float[3];
                Color.colorToHSV(allPixels[i], hsvCur);
                // Darker gray gets more text color. Value 1 gives alpha 0, value 0.5 gives 127.5
                // (rounded to 128), and value 0 gives 255.
                float alpha =  255 * (1 - hsvCur[2]);               // set text color opacity according to brightness
                Paint p = new Paint();                              // paint is for alpha setting
                p.setColor(textColor.getColor());
                p.setAlpha(Math.round(alpha));
                // Drawing the text color at that alpha over the background pixel composites the
                // two colors.
                bufCanvas.drawPoint(0, 0, p);
                allPixels [i] = bufBitmap.getPixel(0, 0);           // read fused color from intermediate canvas
            }
        }
        // Decoded resource bitmaps are immutable by default, so the recolored pixels go into a
        // fresh mutable bitmap of the same size.
        image = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        image.setPixels(allPixels, 0, image.getWidth(),  0,  0,  image.getWidth(), image.getHeight());

        mView = inflater.inflate(R.layout.dialog_overlay_drawer_first_show, container);
        final ImageView overlay = new ImageView(getActivity());
        overlay.setImageBitmap(image);
        LinearLayout ll = (LinearLayout) mView;
        ll.addView(overlay);
        // Layout params exist only after addView, so the height is set at this point. CENTER_CROP
        // then fills that height and crops any overflow.
        overlay.getLayoutParams().height = DisplaySizeHelper.getDisplayHeight(getActivity());
        overlay.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                    // This runs on the first touch event reaching the view. Returning true
                    // consumes it, so the overlay disappears on first contact.
                    SharedPreferenceHelper.getInstance(getActivity()).saveBoolean(Constants.PREFS_SLIDING_FIRST_SHOW , false );
                    dismiss();
                    return true;
            }
        });
        return mView;
    }
}
