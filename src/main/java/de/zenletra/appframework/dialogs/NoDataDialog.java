/*
 * Builds an alert whose only way out is OK, which finishes the hosting activity.
 */
package de.zenletra.appframework.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.oscard.app.R;

/**
 * Dialog der {@link de.zenletra.appframework.ActivitySplash}, wenn keine Daten
 * geladen werden konnten. OK beendet die Activity.
 */
public class NoDataDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Blocks the back key and outside taps, so the user can't stay in the activity without
		// data.
		setCancelable(false);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.no_data);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getActivity().finish();
			}
		});
		return builder.create();
	}
}
