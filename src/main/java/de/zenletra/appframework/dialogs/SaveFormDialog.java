/*
 * Asks whether to keep form data before leaving a form screen. The arguments carry string resource
 * ids for the title, message and both buttons, plus a flag telling whether the dialog came from
 * sending the form. Confirming saves the current page fragment's data as a draft or as not sent,
 * then shows a green confirmation. Declining blocks saving. Unless the flag is set, either choice
 * then triggers the activity's back navigation.
 */
package de.zenletra.appframework.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.oscard.app.R;

import de.zenletra.appframework.ActivityMain;
import de.zenletra.appframework.Constants;
import de.zenletra.appframework.fragments.FragmentgetPage;
import de.zenletra.appframework.helper.CroutonColorsHelper;
import de.keyboardsurfer.android.widget.crouton.Crouton;

/**
 * A custom dialog, when hitting the back button or leaving a form fragment
 * in another way. Dialog has to be confirmed before leaving the screen, otherwise
 * form data will be lost...
 */
public class SaveFormDialog extends DialogFragment {


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message;
        String title;
        String posBtn;
        String negBtn;
        boolean fromSendForm;

        if (getArguments() != null) {
            Resources res = getActivity().getResources();
            // Each id key must hold a valid string resource. A missing key reads as 0, which
            // getString rejects with Resources.NotFoundException.
            title = res.getString(getArguments().getInt(Constants.BUNDLE_TITLE));
            message = res.getString(getArguments().getInt(Constants.BUNDLE_MESSAGE));
            posBtn = res.getString(getArguments().getInt(Constants.BUNDLE_POS_DLG));
            negBtn = res.getString(getArguments().getInt(Constants.BUNDLE_NEG_DLG));
            fromSendForm = getArguments().getBoolean(Constants.BUNDLE_FROM_SEND_FORM);
        } else {
            message = null;
            posBtn = null;
            negBtn = null;
            title = null;
            fromSendForm = false;
        }
        // Without arguments, message stays null and the method returns null, so no dialog is
        // built.
        if (message != null)
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

            // A null or empty title is skipped, so no title is shown.
            if (title != null && !title.equals("")) {
                alertDialogBuilder.setTitle(title);
            }
            alertDialogBuilder.setMessage(message);

            // A final copy lets both anonymous listeners capture the flag.
            final boolean finalFromSendForm = fromSendForm;
            alertDialogBuilder.setPositiveButton(posBtn, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // getCurrentFragment is typed FragmentgetPage, so this instanceof is false
                    // only when it returns null.
                    if (((ActivityMain) getActivity()).getCurrentFragment() instanceof FragmentgetPage) {

                        Constants.FormType formType = Constants.FormType.DRAFT;
                        if (finalFromSendForm)
                            formType = Constants.FormType.NOT_SEND;

                        ((ActivityMain) getActivity()).getCurrentFragment().saveFormData(formType, true);
                        Crouton.makeText(getActivity(), getActivity().getString(R.string.form_saved), CroutonColorsHelper.getGreenStyle(), R.id.fragmentContainer).show();
                    }
                    // When the dialog came from sending the form, the user stays on the screen
                    // after saving.
                    if (!finalFromSendForm)
                        ((ActivityMain) getActivity()).doOnBackPressed();
                }
            });

            alertDialogBuilder.setNegativeButton(negBtn, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    // When the dialog came from sending the form, declining does nothing beyond
                    // the dialog's own dismissal.
                    if (!finalFromSendForm) {
                        if (((ActivityMain) getActivity()).getCurrentFragment() instanceof FragmentgetPage) {
                            FragmentgetPage frag = ((ActivityMain) getActivity()).getCurrentFragment();
                            frag.blockSavingFormData();
                        }
                        ((ActivityMain) getActivity()).doOnBackPressed();
                    }
                }
            });

            return alertDialogBuilder.create();
        }
        return null;
    }
}
