package de.zenletra.appframework.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import de.zenletra.appframework.helper.TypeFaceHelper;

/**
 * Edit field of the form items, in the app's custom font.
 */
public class FontEditText extends EditText {

    public FontEditText(Context context) {
        super(context);
        // Called after super, so the font sees the typeface the view already has.
        TypeFaceHelper.setCustomTypeface(context, this);
    }

    public FontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // After super, so a bold textStyle from the XML attributes selects the bold font.
        TypeFaceHelper.setCustomTypeface(context, this);
    }
}
