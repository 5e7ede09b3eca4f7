/*
 * Shows a row with a title, an optional subtitle, a bottom image and a top-right image, all taken
 * from the item in injectData. The bottom image is loaded only when its name is neither empty nor
 * the string "null"; otherwise its view is hidden. The top-right image view is hidden under the
 * same rule, but displayImage is still called for it in every case. The layout is attached to this
 * view last.
 */
package de.zenletra.appframework.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.oscard.app.R;

import de.zenletra.appframework.entities.CustomEntity;
import de.zenletra.appframework.entities.TableTopRightImageAndBottomImageWithTitleAndSubtitleItem;

/**
 * ListView item with top right and bottom image and title and subtitle
 *
 */
@SuppressLint("ViewConstructor")
public class TableTopRightImageAndBottomImageWithTitleAndSubtitleItemView extends StyledFrameLayout {
    private TableTopRightImageAndBottomImageWithTitleAndSubtitleItem mItem;


    public TableTopRightImageAndBottomImageWithTitleAndSubtitleItemView(final Context pContext, final boolean pIsTableTypeGrouped,
                                                                        final boolean pIsCacheEnabled) {
        super(pContext, pIsTableTypeGrouped, pIsCacheEnabled);
    }


    @Override
    public void injectData(final CustomEntity pItem) {
        mItem = (TableTopRightImageAndBottomImageWithTitleAndSubtitleItem) pItem;

        setLayout((LinearLayout) ((LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.table_top_right_image_and_bottom_image_with_title_and_subtitle, null, false));

        final ColoredTextView title = (ColoredTextView) getLayout().findViewById(R.id.title);
        title.setText(mItem.getTitle());
        title.setAsTitle();

        // An empty subtitle only skips setting the text and style; the subtitle view is not hidden
        // here.
        if(!mItem.getSubtitle().equals("")){
            final ColoredTextView subtitle = (ColoredTextView) getLayout().findViewById(R.id.subtitle);
            subtitle.setText(mItem.getSubtitle());
            subtitle.setAsSubTitle();
        }

        final ImageView imageView = (ImageView) getLayout().findViewById(R.id.rating_image);

        // The literal string "null" is treated like an empty name.
        if(!mItem.getBottomImage().equals("") && !mItem.getBottomImage().equals("null")){
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    displayImage(mItem.getBottomImage(), imageView);
                }
            });
        }else{
            imageView.setVisibility(GONE);
        }

        final ImageView topImageView = (ImageView) getLayout().findViewById(R.id.top_image);

        // This check only sets visibility; the load below does not depend on it.
        if (mItem.getTopRightImage().equals("") || mItem.getTopRightImage().equals("null") ){
            topImageView.setVisibility(GONE);
        }

        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs for the top image whatever its name is, including after the view was hidden
                // above.
                displayImage(mItem.getTopRightImage(), topImageView);
            }
        });

        addView(getLayout());

    }
}
