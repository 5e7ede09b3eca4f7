/*
 * Renders a placeholder row: a text view of fixed pixel height sitting inside an inner layout.
 * That inner layout gets the item's margins and a top-to-bottom two-colour gradient. Everything is
 * done in injectData, which inflates the layout, sizes and styles it, and adds it to this view.
 */
package de.zenletra.appframework.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.oscard.app.R;

import de.zenletra.appframework.entities.CustomEntity;
import de.zenletra.appframework.entities.TablePlaceholderItem;

/**
 * View for the Table Placeholder
 */

@SuppressLint("ViewConstructor")
public class TablePlaceholderItemView extends StyledFrameLayout {
    private TablePlaceholderItem mItem;

    public TablePlaceholderItemView(Context context, boolean isTableTypeGrouped, boolean cacheImages) {
        super(context, isTableTypeGrouped, cacheImages);
    }

    @SuppressLint("InflateParams")
    @Override
    public void injectData(CustomEntity customEntity) {
        mItem = (TablePlaceholderItem) customEntity;
        setLayout((LinearLayout) ((LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.table_placeholder_item, null, false));

        LinearLayout innerLinearLayout = (LinearLayout) this.getLayout().findViewById(R.id.table_placeholder_inner);
        View textView = this.getLayout().findViewById(R.id.placeholder_text);

        // The item's height is used directly as pixels, with no density conversion.
        LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                mItem.getHeight());
        textView.setLayoutParams(paramsText);


        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // These margins apply to the inner layout, which wraps its content, so they offset the
        // gradient box within the row.
        params.setMargins(mItem.getMarginLeft(), mItem.getMarginTop(), mItem.getMarginRight(), mItem.getMarginBottom());

        int[] colors = new int[2];
        // Each colour value is turned into a string and parsed with Color.parseColor, which
        // accepts forms such as "#RRGGBB", "#AARRGGBB" or a known colour name. Anything else
        // throws IllegalArgumentException.
        colors[0] = Color.parseColor(String.valueOf(mItem.getTopColor()));
        colors[1] = Color.parseColor(String.valueOf(mItem.getBottomColor()));

        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                colors);
        // A zero radius keeps the gradient box square-cornered.
        gradient.setCornerRadius(0f);

        innerLinearLayout.setLayoutParams(params);
        // setBackground exists only from API 16 (JELLY_BEAN) on, so older devices use
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            innerLinearLayout.setBackground(gradient);
        } else {
            innerLinearLayout.setBackgroundDrawable(gradient);
        }

        this.addView(this.getLayout());
    }
}
