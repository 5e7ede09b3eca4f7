/*
 * Renders a form row with a title, an editable text field and an inline error area, and reports
 * the field's text and its validation state to the form. injectData must run before
 * addAdditionalData: the first stores the item and inflates the layout, and the second reads both,
 * builds the edit text, wires the listeners and attaches the layout to this view. The shared
 * textWatcher marks the form as changed on edits and treats a typed line break as Enter,
 * submitting through a button found by tag on the activity's page. checkFormErrors matches the
 * text against the item's regex and colours the error text and border.
 */
package de.zenletra.appframework.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.oscard.app.R;

import de.zenletra.appframework.ActivityMain;
import de.zenletra.appframework.Constants;
import de.zenletra.appframework.actions.FormAction;
import de.zenletra.appframework.entities.CustomEntity;
import de.zenletra.appframework.entities.TableTextFormItem;
import de.zenletra.appframework.helper.DisplaySizeHelper;

/**
 * ListView item for forms<br>
 * Text input with validation
 *
 */
@SuppressLint("ViewConstructor")
public class TableTextFormItemView extends StyledFrameFormLayout {
    /**
     * Created in addAdditionalData, so it stays null until then; getFormData guards for that, but
     * checkFormErrors does not.
     */
    protected EditText mEditText;
    protected ActivityMain mActivity;
    protected TableTextFormItem mItem;

    /**
     * Only onTextChanged does work; the other two callbacks are empty.
     */
    protected TextWatcher textWatcher = new TextWatcher() {
        private CharSequence mBefore;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                // mBefore is a copy of the text of the last callback (s is the field's live
                // Editable); it is null on the first callback, so the first text set on the field
                // never marks the form as changed.
                if (mBefore != null && !mBefore.equals(s.toString())) {
                    hasChangedForm();
                }
                mBefore = s.toString();

                // A trailing line break means Enter was pressed, for example "abc\n". Calling
                // setText here runs this watcher again with "abc", which has no trailing break, so
                // it does not loop; it does mark the form as changed again, because "abc" differs
                // from mBefore.
                if (s.length() > 0 && s.subSequence(s.length() - 1, s.length()).toString()
                        .equalsIgnoreCase("\n")) {
                    final View view = mActivity.findViewById(R.id.pageContent);
                    String text = mEditText.getText().toString();
                    text = text.replaceAll("\n", "");
                    mEditText.setText(text);

                    // The check-and-save button takes priority; the search button is clicked only
                    // when no check-and-save button exists on the page.
                    if (view.findViewWithTag(Constants.JSON_KEY_ACTION_CHECK_AND_SAVE) != null) {
                        ((ColoredFrameLayout) view.findViewWithTag(Constants.JSON_KEY_ACTION_CHECK_AND_SAVE)).performClick();
                    } else if (view.findViewWithTag(Constants.JSON_KEY_ACTION_SHOW_SEARCH_FORMULAR) != null) {
                        ((ColoredFrameLayout) view.findViewWithTag(Constants.JSON_KEY_ACTION_SHOW_SEARCH_FORMULAR)).performClick();
                    }

                    // Uses the focused view's window token to hide the keyboard after submitting.
                    InputMethodManager inputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(mActivity.getCurrentFocus()
                            .getApplicationWindowToken(), 0);
                }

            } catch (Exception e) {
                // Any exception in the handler is printed and swallowed, so the text change itself
                // still applies.
                e.printStackTrace();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    public TableTextFormItemView(final Context pContext, final boolean pIsTableTypeGrouped,
                                 final boolean pIsCacheEnabled) {
        super(pContext, pIsTableTypeGrouped, pIsCacheEnabled);
    }

    @SuppressLint("InflateParams")
    @Override
    public void injectData(final CustomEntity pItem) {
        // The layout is inflated without a parent and is not attached here; addAdditionalData adds
        // it to this view.
        mItem = (TableTextFormItem) pItem;

        setLayout((LinearLayout) ((LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.table_text_form_item, null,
                false));

        final ColoredTextView title = (ColoredTextView) getLayout().findViewById(R.id.title);
        title.setAsTitle();
        title.setText(mItem.getTitle());
    }

    @Override
    public void addAdditionalData(final ActivityMain pActivity) {
        mActivity = pActivity;
        mEditText = new FontEditText(pActivity);
        // The same fixed id is set on every instance of this row.
        mEditText.setId(Constants.ID_FORM_EDIT_TEXT);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mEditText.setLayoutParams(params);
        mEditText.setTextColor(mColors.getTableCellTitleText());
        mEditText.setHintTextColor(mColors.getTableCellSubtitleText());
        mEditText.setVisibility(VISIBLE);

        // getDimension returns pixels, so the size is applied with COMPLEX_UNIT_PX.
        if (DisplaySizeHelper.isTablet(getContext())) {
            mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.defaultTextSize));
        }

        // A default text wins over the placeholder, and the hint is set only when there is no
        // default. Line breaks are removed from both because a trailing break in the field
        // triggers submission.
        if (!mItem.getDefaultText().equals("")) {
            mEditText.setText(mItem.getDefaultText().replaceAll("\n", ""));
        } else if (!mItem.getPlaceholderText().equals("")) {
            mEditText.setHint(mItem.getPlaceholderText().replaceAll("\n", ""));
        }

        // Registered after the default text is set, so that initial setText produces no callback.
        mEditText.addTextChangedListener(textWatcher);

        // Runs the end-editing action when the field loses focus.
        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                if (!hasFocus && mItem.getEndEditingAction() != null) {
                    ((FormAction) mItem.getEndEditingAction()).executeFormAction(mItem,
                            TableTextFormItemView.this);
                }
            }
        });

        LinearLayout editTextContainer = (LinearLayout) getLayout().findViewById(R.id.editTextRegex);
        editTextContainer.addView(mEditText);

        addView(getLayout());
    }

    @Override
    public Object getFormData() {
        // Returns the raw text, or an empty string before addAdditionalData has created the field.
        return (mEditText != null) ? mEditText.getText().toString() : "";
    }

    @Override
    public boolean checkFormErrors() {
        // Returns true only when a regex is set and the input fails it; a null regex means any
        // input is valid.
        boolean hasErrors = false;

        // Line breaks are removed before matching. matches needs the whole string to fit, so with
        // regex "[0-9]+" the input "12a" fails, but "12\n" becomes "12" and passes.
        final String editTextInput = mEditText.getText().toString().replace("\n", "");

        ColoredTextView errorText = (ColoredTextView) getLayout().findViewById(R.id.errorText);
        ColoredFrameLayout border = (ColoredFrameLayout) getLayout().findViewById(R.id.border);

        if (mItem.getRegexAndroid() != null && !editTextInput.matches(mItem.getRegexAndroid())) {
            errorText.setText(mItem.getRegexErrorMessage());
            errorText.setVisibility(VISIBLE);
            errorText.setTextColor(mColors.getTableCellBackgroundError());

            if (DisplaySizeHelper.isTablet(getContext())) {
                errorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(
                        R.dimen.defaultTextSize));
            }

            // The error colour is used for both the message text and the border background.
            border.setBackgroundColor(mColors.getTableCellBackgroundError());
            // This setText runs textWatcher. When no break was removed, the text equals mBefore
            // and the form is not marked as changed.
            mEditText.setText(editTextInput.replace("\n", ""));

            hasErrors = true;
        } else if (errorText != null) {
            errorText.setVisibility(GONE);
            border.setBackgroundColor(mColors.getTableCellBackground());
        }

        return hasErrors;
    }
}
