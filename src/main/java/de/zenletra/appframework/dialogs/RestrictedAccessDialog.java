/*
 * Shows a frameless, translucent dialog that inflates the drawer overlay layout and reads the
 * stored Config. Text passed to setInfoText is kept in mInfoText.
 */
package de.zenletra.appframework.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oscard.app.R;

import de.zenletra.appframework.entities.Config;
import de.zenletra.appframework.helper.SharedPreferenceHelper;

public class RestrictedAccessDialog extends DialogFragment {
    private View mView;
    private String mInfoText;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent);
   }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.dialog_overlay_drawer_first_show, container);
        // The Config is looked up under the literal key "getConfig", using the context of the
        // freshly inflated view.
        Config config = (Config) SharedPreferenceHelper.getInstance(mView.getContext()).getCustomEntity(mView.getContext(), "getConfig");


        return mView;
    }

    public void setInfoText(String text){
        mInfoText = text;
    }

}
