/*
 * Hosts a SignatureView inside a contextual action mode that starts on creation and offers save
 * and discard items. The save item stays hidden until enableSaveButton sets the flag and
 * invalidates the mode. Save finishes the activity only when saveSignature reports success. Ending
 * the action mode clears the signature and finishes the activity.
 */
package de.zenletra.appframework;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.oscard.app.R;

import de.zenletra.appframework.helper.StoreImageHelper;
import de.zenletra.appframework.views.SignatureView;

/**
 * Aktivitaet um eine Unterschrift zu erstellen
 *
 */
public class ActivitySignature extends ActionBarActivity implements ActionMode.Callback {
    private ActionMode mActionMode;
    private SignatureView mSignature;
    private boolean mSaveEnabled = false;

    private String mTitle;
    private String mSigName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signature);

        mSignature = (SignatureView) findViewById(R.id.signature);
        mSignature.setCallback(this);

        mTitle = "";
        if (getIntent().getExtras() != null) {
            mTitle = getIntent().getExtras().getString(Constants.BUNDLE_ACTIONBAR_TITLE);
            mSigName = getIntent().getExtras().getString(Constants.BUNDLE_SIGNATURE_NAME);
            // A missing title extra becomes an empty string, because onCreateActionMode passes
            // mTitle to setTitle; mSigName may stay null.
            if (mTitle == null) {
                mTitle = "";
            }
        }

        StoreImageHelper.initImageLoader(this);

        // The action mode is the only place save and discard appear, so it is started here once.
        if (mActionMode == null) {
            mActionMode = this.startSupportActionMode(this);
        }
    }

    /**
     * Gibt den Namen der Unterschrift zurueck.
     *
     * @return Name der Unterschrift
     */
    public String getName() {
        return mSigName;
    }

    /**
     * Hinterlegt, dass die Unterschrift abgespeichert werden kann, und laedt
     * die Buttons neu.
     */
    public void enableSaveButton() {
        mSaveEnabled = true;
        // invalidate reruns onPrepareActionMode, which makes the save item visible.
        mActionMode.invalidate();
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.save:
                boolean saved = mSignature.saveSignature();
                if (saved) {
                    finish();
                }
                break;
            case R.id.discard:
                // Discard hides save again before clearing, so an empty signature cannot be saved.
                mSaveEnabled = false;
                mActionMode.invalidate();
                mSignature.clearSignature();
                break;
            default:
                result = false;
                break;
        }

        return result;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Inflate a menu resource providing context menu items
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.context_menu, menu);

        mode.setTitle(mTitle);

        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Closing the action mode by any route ends the whole activity after clearing the drawing.
        mActionMode = null;

        mSignature.clearSignature();

        mSignature = null;
        finish();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        MenuItem save = menu.findItem(R.id.save);
        // Save visibility follows mSaveEnabled, which is false until enableSaveButton runs.
        save.setVisible(mSaveEnabled);

        return true;
    }
}
