/*
 * A radius-search form row: an address field, a radius slider and two buttons that start a
 * geocoding request. Coordinates come either from the item's default text
 * ("lat;lng;radius;address") or from provideLatLngDataSingle when GeoCodingManager answers. Either
 * way they are stored in mLatLng. getFormData turns the stored coordinates, the slider value and
 * the address back into that same format. checkFormErrors validates the address against the item's
 * regex and also requires coordinates. injectData must run before addAdditionalData, because the
 * latter uses the layout, mItem and the seek bar found there.
 */
package de.zenletra.appframework.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.google.android.gms.maps.model.LatLng;
import com.oscard.app.R;

import de.zenletra.appframework.ActivityMain;
import de.zenletra.appframework.Constants;
import de.zenletra.appframework.callbacks.GeoCodingCallback;
import de.zenletra.appframework.contenthandler.GeoCodingManager;
import de.zenletra.appframework.entities.CustomEntity;
import de.zenletra.appframework.entities.GeoCodingAddressResult;
import de.zenletra.appframework.entities.TableRadiusSearchFormItem;
import de.zenletra.appframework.helper.ColorStateListHelper;
import de.zenletra.appframework.helper.DisplaySizeHelper;

import java.util.HashMap;

/*
 * TableViewItem of a radius search form with address input
 */
public class TableRadiusSearchFormItemView extends StyledFrameFormLayout implements GeoCodingCallback{

    private ActivityMain mActivity;

    private TableRadiusSearchFormItem mItem;
    private EditText mEditText;
    private SeekBar mSeekBar;
    /**
     * Holds the single-line form of the last geocoding result written into the field.
     */
    private String mAddress;
    /**
     * When null, getFormData returns "" and a regex-matching address still counts as an error.
     */
    private LatLng mLatLng;
    private ImageView mGPSSearch;

    public TableRadiusSearchFormItemView(Context context, boolean isTableTypeGrouped, boolean cacheImages) {
        super(context, isTableTypeGrouped, cacheImages);
    }

    @SuppressLint("InflateParams")
    @Override
    public void injectData(CustomEntity customEntity) {
        mItem = (TableRadiusSearchFormItem) customEntity;
        setLayout((LinearLayout) ((LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.table_radius_search_form_item, null, false));

        ImageView clear = (ImageView) this.getLayout().findViewById(R.id.clear_location);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is cleared, and the item's stored default text is refreshed from
                // getFormData. Only after that is mLatLng dropped, so later form data is "".
                if (mEditText != null) {
                    mEditText.setText("");
                    mItem.setDefaultText(getFormData().toString());
                    if (!mItem.getPlaceholderText().equals(""))
                        mEditText.setHint(mItem.getPlaceholderText().replaceAll("\n", ""));
                }
                mLatLng = null;
            }
        });

        mGPSSearch = (ImageView) this.getLayout().findViewById(R.id.radius_search_form_gps_button);
        mGPSSearch.setBackgroundDrawable(new ColorStateListHelper.ColorStateListDrawableImageBackground().getColorStateList());
        mGPSSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // mActivity is set only in addAdditionalData, which must run before this click.
                // The answer comes back through provideLatLngDataSingle.
                GeoCodingManager.requestGeoData(mActivity, "", TableRadiusSearchFormItemView.this);
            }
        });

        // The seek bar is only looked up here; its range and listener are set in
        // addAdditionalData.
        mSeekBar = (SeekBar) this.getLayout().findViewById(R.id.radius_search_range_bar);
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
        mEditText.setSingleLine();
        // The field cannot take focus, so tapping it does not open the keyboard and runs the
        // item's click action instead.
        mEditText.setFocusable(false);
        mEditText.setFocusableInTouchMode(false);
        mEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception from the action, including a missing action, is printed and
                // ignored.
                try {
                    // click address search field
                    mItem.getAction().click(TableRadiusSearchFormItemView.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        setDefaultValueForEditText(mEditText);
        LinearLayout linearLayout = (LinearLayout) this.getLayout().findViewById(R.id.editTextRegex);
        linearLayout.addView(mEditText);


        // The SeekBar runs from 0 to max-min and the shown radius is min plus progress. With min
        // 5, max 50 and default -1, the bar gets max 45 and progress 0 and shows 5. A default of
        // 20 gives progress 15.
        final int sliderMin = mItem.getSliderMinimumValue();
        final int sliderMax = mItem.getSliderMaximumValue();
        int sliderDefault = mItem.getDefaultSliderValue();
        if (sliderDefault == -1)
            sliderDefault = sliderMin;

        final ColoredTextView circumference = (ColoredTextView) this.getLayout().findViewById(R.id.title);
        circumference.setAsTitle();
        // The label starts at the default radius and follows the bar through onProgressChanged.
        circumference.setText(activity.getString(R.string.circumference, sliderDefault));

        final ColoredTextView gpsPosition = (ColoredTextView) this.getLayout().findViewById(R.id.gps_position_manuelly_title);
        gpsPosition.setAsTitle();
        gpsPosition.setTextColor(new ColorStateListHelper.ColorStateListTitle(gpsPosition.getChoosenColor()).getColorStateList());
        gpsPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GeoCodingManager.requestGeoData(mActivity, "", TableRadiusSearchFormItemView.this);
            }
        });

        mSeekBar.setMax(sliderMax - sliderMin);

        mSeekBar.setProgress(sliderDefault - sliderMin);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                circumference.setText(mActivity.getString(R.string.circumference, sliderMin + progress));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        this.addView(this.getLayout());
    }

    /**
     * Method which sets the default value for the given edit text view
     *
     * @param editText edit text view which gets the default value
     */
    public void setDefaultValueForEditText(EditText editText) {
        try {
            if (DisplaySizeHelper.isTablet(getContext())) {
                mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.defaultTextSize));
            }
            // Default text has the form "lat;lng;radius;address", for example "1.5;2.5;10;X". A
            // "-1" in either coordinate means none are stored, and the radius part is not read
            // here. String.split drops trailing empty parts, so "1.5;2.5;10;" gives three parts
            // and falls through to the placeholder branch.
            String split[] = mItem.getDefaultText().replaceAll("\n", "").split(";");
            if (split.length == 4) {
                if (!split[0].equals("-1") && !split[1].equals("-1")) {
                    mLatLng = new LatLng(Double.parseDouble(split[0]), Double.parseDouble(split[1]));
                }
                if (!split[3].equals("")) {
                    editText.setText(split[3]);
                    // With an address but no stored coordinates, the address is geocoded so that
                    // mLatLng gets filled in asynchronously.
                    if (mLatLng == null) {
                        // try to get lat/lng if no lat/lng was stored in the default text
                        GeoCodingManager.requestGeoData(mActivity, editText.getText().toString(), this);
                    }
                } else if (!mItem.getPlaceholderText().equals("")) {
                    editText.setHint(mItem.getPlaceholderText().replaceAll("\n", ""));
                }
            } else if (!mItem.getPlaceholderText().equals("")) {
                editText.setHint(mItem.getPlaceholderText().replaceAll("\n", ""));
            }
        } catch (Exception e) {
            // Malformed numbers (NumberFormatException) and other failures are printed, leaving
            // the field unset.
            e.printStackTrace();
        }
    }

    @Override
    public void provideLatLngDataArray(HashMap<GeoCodingAddressResult, LatLng> addressResult) {
        // This row expects only a single geocoding result, so a result list is only logged and
        // changes nothing.
        Log.e("error", "provideLatLngDataArray d\u00fcrfte hier nicht aufgerufen werden");
    }

    @Override
    public void provideLatLngDataSingle(GeoCodingAddressResult formattedAddress, LatLng latLng) {
        // Writing the refreshed form data back into the item's default text means a rebuilt view
        // restores the same coordinates and address through setDefaultValueForEditText.
        mLatLng = latLng;
        mAddress = formattedAddress.toSingleLineText();
        if (mEditText != null) {
            mEditText.setText(mAddress);
            mItem.setDefaultText(getFormData().toString());
        }

        // The current fragment's dialog is closed once a result has arrived.
        mActivity.getCurrentFragment().dismissDialog();
    }

    @Override
    public Object getFormData() {
        // With progress 15 and minimum 5, this gives "1.5;2.5;20;X". It returns "" whenever no
        // coordinates are known.
        return mLatLng != null ? mLatLng.latitude + ";" + mLatLng.longitude + ";" +
                (mSeekBar.getProgress() + mItem.getSliderMinimumValue()) + ";" + mEditText.getText().toString() : "";
    }

    @Override
    public boolean checkFormErrors() {
        String input = mEditText.getText().toString().replace("\n", "");
        ColoredTextView errorText = (ColoredTextView) this.getLayout().findViewById(R.id.errorText);
        ColoredFrameLayout coloredFrameLayout = (ColoredFrameLayout) this.getLayout().findViewById(R.id.border);
        boolean error = false;
        // An error is reported either when a non-empty address matches the regex but has no
        // coordinates, or when it does not match at all. Empty input or a null regex is never an
        // error and hides the error text.
        if (!input.isEmpty() && mItem.getRegexAndroid() != null && input.matches(mItem.getRegexAndroid()) && mLatLng == null) {
            error = true;
        } else if (!input.isEmpty() && mItem.getRegexAndroid() != null && !input.matches(mItem.getRegexAndroid())) {
            error = true;
        } else if(errorText != null) {
            errorText.setVisibility(View.GONE);
            coloredFrameLayout.setBackgroundColor(mColors.getTableCellBackground());
        }
        if (error) {
            errorText.setText(mItem.getRegexErrorMessage());
            errorText.setVisibility(View.VISIBLE);
            errorText.setTextColor(mColors.getTableCellBackgroundError());
            if (DisplaySizeHelper.isTablet(getContext())) {
                errorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.defaultTextSize));
            }
            coloredFrameLayout.setBackgroundColor(mColors.getTableCellBackgroundError());
            // The field is rewritten without newlines whenever an error is shown.
            mEditText.setText(input.replace("\n", ""));
        }
        return error;
    }

    public TableRadiusSearchFormItem getItem() {
        return mItem;
    }
}
