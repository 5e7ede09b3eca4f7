/*
 * Shows a row of three buttons built from the first three entries of the item's button list; a
 * list with fewer than three makes get throw. injectData inflates the layout, runs the three init
 * methods in left, centre, right order, and then attaches the layout. Each init method sets the
 * title and text colour, a click listener that runs the button's action, a border colour parsed
 * from the button's background colour, an optional image loaded on the UI thread, and a larger
 * text size on tablets. Only the left button reads a stored clicked flag that can make it bold and
 * inactive.
 */
package de.zenletra.appframework.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oscard.app.R;

import de.zenletra.appframework.entities.CustomEntity;
import de.zenletra.appframework.entities.TableButtonItem;
import de.zenletra.appframework.entities.TableThreeButtonItem;
import de.zenletra.appframework.helper.DisplaySizeHelper;
import de.zenletra.appframework.helper.SharedPreferenceHelper;

/**
 * ListView item for 3 buttons
 *
 */
@SuppressLint("ViewConstructor")
public class TableThreeButtonItemView extends StyledFrameLayout {
    private TableThreeButtonItem mItem;

    public TableThreeButtonItemView(final Context pContext, final boolean pIsTableTypeGrouped,
                                    final boolean pIsCacheEnabled) {
        super(pContext, pIsTableTypeGrouped, pIsCacheEnabled);
    }

    @SuppressLint("InflateParams")
    @Override
    public void injectData(final CustomEntity pItem) {
        mItem = (TableThreeButtonItem) pItem;

        setLayout((LinearLayout) ((LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.table_three_button_item, null,
                false));

        initButtonLeft();
        initButtonCenter();
        initButtonRight();


        addView(getLayout());
    }

    public void initButtonLeft() {
        // Index 0 is the left button; the centre and right methods use 1 and 2.
        final TableButtonItem button1 = mItem.getButtons().get(0);
        final TextView button1View = (TextView) getLayout().findViewById(R.id.button1);
        button1View.setTextColor(mColors.getToolbarText());
        button1View.setText(button1.getTitle());

        // A button with a stored "clicked" flag is shown bold and stays inactive
        Boolean isClickable = true;
        // Without a unique row id there is no stored flag, so the button stays clickable.
        if(button1.getUniqueRowId() != null){
            // An unset key reads as false, so a button that was never flagged stays clickable.
            Boolean clicked = SharedPreferenceHelper.getInstance(mContext).getBoolean(button1.getUniqueRowId(), false);
            if(clicked){
                isClickable = false;
                // Passing the current typeface keeps its family and only adds bold.
                button1View.setTypeface(button1View.getTypeface(), Typeface.BOLD);
            }
        }

        // An inactive button gets no listener at all, so taps on it do nothing.
        if(isClickable) {
            button1View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    try {
                        // The left button passes its own view to click; the centre and right
                        // buttons pass null.
                        button1.getAction().click(button1View);
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        final ColoredFrameLayout border = (ColoredFrameLayout) getLayout().findViewById(R.id.border1);
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException otherwise; this call is not wrapped in a try block.
        border.setCustomBackground(
                Color.parseColor(String.valueOf(button1.getBackgroundColor())), true);


        final ImageView img = (ImageView) getLayout().findViewById(R.id.image1);

        // A null or empty image name hides the image view instead of loading it.
        if (mItem.getButtons().get(0).getImage() != null && !mItem.getButtons().get(0).getImage().isEmpty() ) {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    displayImage(mItem.getButtons().get(0).getImage(), img);
                }
            });

        } else {
            img.setVisibility(GONE);
        }

        // getDimension returns pixels, hence COMPLEX_UNIT_PX.
        if (DisplaySizeHelper.isTablet(getContext())) {
            button1View.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(
                    R.dimen.defaultTextSize));
        }
    }

    public void initButtonCenter() {
        final TableButtonItem button2 = mItem.getButtons().get(1);
        final TextView button2View = (TextView) getLayout().findViewById(R.id.button2);
        button2View.setTextColor(mColors.getToolbarText());
        button2View.setText(button2.getTitle());

        button2View.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                try {
                    // Unlike the left button, no view is passed to the action here.
                    button2.getAction().click(null);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        });

        final ColoredFrameLayout border2 = (ColoredFrameLayout) getLayout().findViewById(R.id.border2);
        // Parsed the same way as the left border, so a malformed colour throws here too.
        border2.setCustomBackground(
                Color.parseColor(String.valueOf(button2.getBackgroundColor())), true);

        final ImageView img = (ImageView) getLayout().findViewById(R.id.image2);

        // The cast to Activity requires this view's context to be an Activity; runOnUiThread runs
        // the load at once when already on the UI thread.
        if (mItem.getButtons().get(1).getImage() != null && !mItem.getButtons().get(1).getImage().isEmpty() ) {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    displayImage(mItem.getButtons().get(1).getImage(), img);
                }
            });

        } else {
            img.setVisibility(GONE);
        }

        if (DisplaySizeHelper.isTablet(getContext())) {
            button2View.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(
                    R.dimen.defaultTextSize));
        }
    }

    public void initButtonRight() {
        // Index 2 is the right button; it has no stored clicked flag and is always clickable.
        final TableButtonItem button3 = mItem.getButtons().get(2);
        final TextView button3View = (TextView) getLayout().findViewById(R.id.button3);
        button3View.setTextColor(mColors.getToolbarText());
        button3View.setText(button3.getTitle());

        button3View.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                try {
                    button3.getAction().click(null);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        });

        final ColoredFrameLayout border3 = (ColoredFrameLayout) getLayout().findViewById(R.id.border3);
        border3.setCustomBackground(
                Color.parseColor(String.valueOf(button3.getBackgroundColor())), true);

        final ImageView img = (ImageView) getLayout().findViewById(R.id.image3);

        // Same image rule as the other buttons: null or empty hides the view.
        if (mItem.getButtons().get(2).getImage() != null && !mItem.getButtons().get(2).getImage().isEmpty() ) {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    displayImage(mItem.getButtons().get(2).getImage(), img);
                }
            });

        } else {
            img.setVisibility(GONE);
        }

        if (DisplaySizeHelper.isTablet(getContext())) {
            button3View.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(
                    R.dimen.defaultTextSize));
        }
    }
}
