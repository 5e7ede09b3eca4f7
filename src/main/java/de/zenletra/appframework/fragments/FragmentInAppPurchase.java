/*
 * Shows a purchase screen with an info text and two buttons, coloured from the Config entity kept
 * in shared preferences. Buy calls the host ActivityMain's in-app purchase helper with true, and
 * restore calls it with false; both pass 1. The info text must be set through setInfoText before
 * the view is created, because it is applied only in onCreateView.
 */
package de.zenletra.appframework.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.oscard.app.R;

import de.zenletra.appframework.ActivityMain;
import de.zenletra.appframework.entities.Config;
import de.zenletra.appframework.helper.SharedPreferenceHelper;

public class FragmentInAppPurchase extends Fragment
{

    private View mView;
    private String mInfoText;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // Inflated without a parent, so layout parameters from the root of the layout file are not
        // applied.
        mView = inflater.inflate(R.layout.fragment_in_app_purchase, null);

        // The colours below need a Config stored earlier under "getConfig"; if none was stored,
        // config is null here.
        Config config = (Config) SharedPreferenceHelper.getInstance(mView.getContext())
                .getCustomEntity(mView.getContext(), "getConfig");

        TextView infotext = (TextView) mView.findViewById(R.id.in_app_purchase_text);
        infotext.setText(mInfoText);
        infotext.setTextColor(config.getColors().getTextHighlight());

        // The buy button is looked up as a TextView and restore as a Button, so the buy view's
        // layout type may be any TextView.
        TextView buyButton = (TextView) mView.findViewById(R.id.buy_button);
        Button restoreButton = (Button) mView.findViewById(R.id.restore_button);

        buyButton.setTextColor(config.getColors().getToolbarText());
        buyButton.setBackgroundColor(config.getColors().getButtonRefresh());

        restoreButton.setBackgroundColor(config.getColors().getButtonRefresh());
        restoreButton.setTextColor(config.getColors().getToolbarText());

        buyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The click does nothing when the host is not ActivityMain or has no purchase
                // helper.
                if(getActivity() instanceof ActivityMain && ((ActivityMain) getActivity())
                        .getInAppPurchaseHelper() != null)
                {
                    ((ActivityMain) getActivity()).getInAppPurchaseHelper()
                            .startInAppPurchase(true, 1);
                }
            }
        });

        restoreButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(getActivity() instanceof ActivityMain && ((ActivityMain) getActivity())
                        .getInAppPurchaseHelper() != null)
                {
                    ((ActivityMain) getActivity()).getInAppPurchaseHelper()
                            .startInAppPurchase(false, 1);
                }
            }
        });

        return mView;
    }

    /**
     * Read only in onCreateView; a call after the view exists does not change the shown text.
     */
    public void setInfoText(String pInfoText)
    {
        this.mInfoText = pInfoText;
    }



}
