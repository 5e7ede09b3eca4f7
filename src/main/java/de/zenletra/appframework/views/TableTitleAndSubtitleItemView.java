/*
 * Shows a row with a title and an optional subtitle, which updateData can later overwrite from an
 * action and swap for a progress bar while that action runs. getValue exposes the title under the
 * key "title" for callers that read row values by key.
 */
package de.zenletra.appframework.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oscard.app.R;

import de.zenletra.appframework.actions.Action;
import de.zenletra.appframework.actions.ActionparticipateFacebookEvent;
import de.zenletra.appframework.entities.CustomEntity;
import de.zenletra.appframework.entities.TableTitleAndSubtitleItem;

/**
 * ListView item with title and subtitle
 *
 */
@SuppressLint("ViewConstructor")
public class TableTitleAndSubtitleItemView extends StyledFrameLayout {
    private TableTitleAndSubtitleItem mItem;

    public TableTitleAndSubtitleItemView(final Context pContext, final boolean pIsTableTypeGrouped,
                                         final boolean pIsCacheEnabled) {
        super(pContext, pIsTableTypeGrouped, pIsCacheEnabled);
    }

    @Override
    public void injectData(final CustomEntity pItem) {
        mItem = (TableTitleAndSubtitleItem) pItem;

        // The inflated layout is kept with setLayout so updateData can find its views again later.
        setLayout((LinearLayout) ((LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.table_title_and_subtitle_item,
                null, false));

        final ColoredTextView title = (ColoredTextView) getLayout().findViewById(R.id.title);
        title.setText(mItem.getTitle());
        title.setAsTitle();

        final ColoredTextView subtitle = (ColoredTextView) getLayout().findViewById(R.id.subtitle);

        // An empty subtitle hides its view; updateData shows it again only once it has a text.
        if (!mItem.getSubtitle().equals("")) {
            subtitle.setText(mItem.getSubtitle());
            subtitle.setAsSubTitle();
        } else {
            subtitle.setVisibility(GONE);
        }

        addView(getLayout());
    }


    @Override
    public void updateData(final Action pAction) {
        // Any other action type makes this cast throw ClassCastException.
        ActionparticipateFacebookEvent action = (ActionparticipateFacebookEvent)pAction;
        // Empty strings in the action leave the current title and subtitle unchanged.
        if (!action.getTitle().equals("")) {
            ((TextView) getLayout().findViewById(R.id.title)).setText(action.getTitle());
        }
        if (!action.getSubtitle().equals("")) {
            ((TextView) getLayout().findViewById(R.id.subtitle)).setText(action.getSubtitle());
        }
        // While the progress bar shows, it replaces both texts; the subtitle lookup is
        // null-checked before use.
        if (action.isProgressbarVisible()) {
            getLayout().findViewById(R.id.progressbarParticipateFacebookEvent).setVisibility(
                    VISIBLE);
            getLayout().findViewById(R.id.title).setVisibility(GONE);
            if (getLayout().findViewById(R.id.subtitle) != null) {
                getLayout().findViewById(R.id.subtitle).setVisibility(GONE);
            }
        } else {
            getLayout().findViewById(R.id.progressbarParticipateFacebookEvent).setVisibility(
                    GONE);
            getLayout().findViewById(R.id.title).setVisibility(VISIBLE);
            // When the progress bar hides, the subtitle comes back only if it holds text, so a row
            // without a subtitle stays without one.
            if (getLayout().findViewById(R.id.subtitle) != null && ((TextView) getLayout().findViewById(R.id.subtitle)).length() > 0) {
                getLayout().findViewById(R.id.subtitle).setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public String getValue(String pKey){
        // Only "title" is answered; any other key returns an empty string.
        if(pKey.equals("title")){
            return mItem.getTitle();
        }
        return "";
    }
}
