/*
 * Shows an incoming push notification in a custom-styled alert dialog. The arguments supply the
 * push id, whether a page may be opened, and the message text; the stored Config supplies every
 * color. Views are found and styled in an OnShowListener, once the window holds the inflated
 * layout. Each button uses a touch listener that switches to highlight colors on ACTION_DOWN and
 * acts on ACTION_UP. The open-page button asks ContentManager for push details, and the close
 * button dismisses the dialog.
 */
package de.zenletra.appframework.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oscard.app.R;

import de.zenletra.appframework.Constants;
import de.zenletra.appframework.contenthandler.ContentManager;
import de.zenletra.appframework.entities.Colors;
import de.zenletra.appframework.entities.Config;
import de.zenletra.appframework.helper.SharedPreferenceHelper;

public class PushDialog  extends DialogFragment {

    private LinearLayout mLayoutContainer;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both values are final so the listeners below can read them. A missing key reads as 0 or
        // false, which hides the open-page button.
        final int pushId = this.getArguments().getInt(Constants.PREFS_PUSH_DETAILS_ID);
        final boolean allowOpenPage = this.getArguments().getBoolean(Constants.PREFS_PUSH_DETAILS_OPEN_PAGE);
        Config config = (Config) SharedPreferenceHelper.getInstance(getContext()).getCustomEntity(getContext(), Constants.CALLS_GET_CONFIG);
        final Colors colors = config.getColors();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The layout is inflated with no parent; its views are looked up later through the dialog
        // window.
        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.dialog,null));
        final AlertDialog dialog;
        dialog = builder.create();
            // Styling waits until the dialog is shown, so that the window already contains the
            // inflated layout when findViewById runs.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Window window = dialog.getWindow();
                mLayoutContainer = (LinearLayout) window.findViewById(R.id.dialog_layout_container);

                ColorDrawable colorDrawable=new ColorDrawable(colors.getAlertViewBackgroundColor());
                window.setBackgroundDrawable(colorDrawable);
                // Set title of dialog
                TextView title = (TextView) mLayoutContainer.findViewById(R.id.dialog_title);
                title.setText(getString(R.string.neue_notification));
                title.setTextColor(colors.getAlertViewTitleColor());
                // Set message of dialog
                TextView message = (TextView) mLayoutContainer.findViewById(R.id.dialog_message);
                message.setText(getArguments().getString(Constants.NEW_NOTIFICATION));
                message.setTextColor(colors.getAlertViewDescriptionColor());
                message.setBackgroundColor(colors.getAlertViewInnerBackgroundColor());

                final TextView positiveButton = (TextView)mLayoutContainer.findViewById(R.id.dialog_positive_button);
                final TextView negativeButton = (TextView)mLayoutContainer.findViewById(R.id.dialog_negative_button);
                // The open-page button appears only for a positive id with opening allowed; for
                // example, id 0 or allowOpenPage false takes the else branch.
                if (pushId > 0 && allowOpenPage) {
                    positiveButton.setVisibility(View.VISIBLE);
                    positiveButton.setText(R.string.open_site);
                    positiveButton.setBackgroundColor(colors.getAlertViewButtonBackgroundColor());
                    positiveButton.setTextColor(colors.getAlertViewButtonTextColor());
                    positiveButton.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            boolean handled = false;
                            // Other actions such as MOVE or CANCEL return false, and the highlight
                            // colors are not reset after release.
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                positiveButton.setBackgroundColor(colors.getAlertViewButtonHighlightBackgroundColor());
                                positiveButton.setTextColor(colors.getAlertViewButtonHighlightTextColor());
                                handled = true;
                            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                // This listener does not dismiss the dialog itself.
                                ContentManager.getInstance(getActivity()).getPushDetails(getActivity(), false);
                                handled = true;
                            }
                            return handled;
                        }
                    });
                }else{
                    positiveButton.setVisibility(View.GONE);
                    LinearLayout buttonContainer = (LinearLayout)mLayoutContainer.findViewById(R.id.dialog_button_container);
                    // With the open-page button gone, the container's weight sum becomes 1 for the
                    // children that remain.
                    buttonContainer.setWeightSum(1);
                }

                negativeButton.setText(R.string.close);
                negativeButton.setBackgroundColor(colors.getAlertViewCancelButtonBackgroundColor());
                negativeButton.setTextColor(colors.getAlertViewCancelButtonTextColor());
                negativeButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        boolean handled = false;
                        // Press only switches to the highlight colors; the close itself waits for
                        // release.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            negativeButton.setBackgroundColor(colors.getAlertViewCancelButtonHighlightBackgroundColor());
                            negativeButton.setTextColor(colors.getAlertViewCancelButtonHighlightTextColor());
                            Log.d("Debug", "Cancel pressed");
                            handled = true;
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            // Release closes the dialog. The log lines under tag Debug mark press
                            // and release.
                            dismiss();
                            handled = true;
                            Log.d("Debug", "Cancel released");

                        }
                        return handled;
                    }
                });
            }
        });

        return dialog;
    }
}
