/*
 * Builds a password field inside the inherited text-form layout. It reuses TableTextFormItemView's
 * fields (mItem, mEditText, textWatcher, mColors) but creates its own masked EditText. The field
 * is prefilled with the default text or a hint. The inherited text watcher and an end-editing
 * action on focus loss are attached. The inherited layout must already be set, because the field
 * is added to its R.id.editTextRegex container.
 */
package de.zenletra.appframework.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.oscard.app.R;

import de.zenletra.appframework.ActivityMain;
import de.zenletra.appframework.Constants;
import de.zenletra.appframework.actions.FormAction;
import de.zenletra.appframework.helper.DisplaySizeHelper;

/**
 * TableFormItem for passwords (text input)
 */
@SuppressLint("ViewConstructor")
public class TablePasswordFormItemView extends TableTextFormItemView {

    public TablePasswordFormItemView(Context context, boolean isTableTypeGrouped, boolean cacheImages) {
        super(context, isTableTypeGrouped, cacheImages);
    }

    @Override
    public void addAdditionalData(ActivityMain activity) {
        mActivity = activity;

        mEditText = new FontEditText(activity);
        mEditText.setId(Constants.ID_FORM_EDIT_TEXT);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mEditText.setLayoutParams(layoutParams);
        mEditText.setTextColor(mColors.getTableCellTitleText());
        mEditText.setHintTextColor(mColors.getTableCellSubtitleText());
        mEditText.setVisibility(View.VISIBLE);
        // The password variation plus PasswordTransformationMethod masks the typed characters.
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Setting the password input type can change the typeface, so it is set back to plain
        // sans-serif.
        mEditText.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));

        // Only tablets override the text size, using the defaultTextSize dimension in raw pixels.
        if (DisplaySizeHelper.isTablet(getContext())) {
            mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.defaultTextSize));
        }

        // Default text takes precedence over the placeholder, and newlines are stripped from both:
        // "ab\ncd" becomes "abcd". Both getters must return non-null values, or equals throws.
        if (!mItem.getDefaultText().equals("")) {
            mEditText.setText(mItem.getDefaultText().replaceAll("\n", ""));
        } else if (!mItem.getPlaceholderText().equals("")) {
            mEditText.setHint(mItem.getPlaceholderText().replaceAll("\n", ""));
        }
        // textWatcher comes from the parent class, so typing is tracked the same way as in plain
        // text fields.
        mEditText.addTextChangedListener(textWatcher);

        // The end-editing action, if the item has one, runs when the field loses focus. The
        // cast expects that action to be a FormAction.
        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus && mItem.getEndEditingAction() != null) {
                    ((FormAction) mItem.getEndEditingAction()).executeFormAction(mItem, TablePasswordFormItemView.this);
                }
            }
        });

        LinearLayout linearLayout = (LinearLayout) this.getLayout().findViewById(R.id.editTextRegex);
        linearLayout.addView(mEditText);
        this.addView(this.getLayout());
    }
}
