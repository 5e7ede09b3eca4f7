/*
 * Lets a form item hold a handwritten signature as a Base64 string of PNG bytes. addAdditionalData
 * adds an image view to the item layout and loads any PNG already stored in the app's files
 * directory under the item's unique name. It also makes the bordered area start ActivitySignature
 * with that name. mWaitingForSignature links that tap to the later return of window focus; only
 * then is the file read again, deleted and shown, and the form marked changed. getFormData returns
 * the stored string, and showSignature treats an empty string as no signature.
 */
package de.zenletra.appframework.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.oscard.app.R;

import de.zenletra.appframework.ActivityMain;
import de.zenletra.appframework.ActivitySignature;
import de.zenletra.appframework.Constants;
import de.zenletra.appframework.entities.CustomEntity;
import de.zenletra.appframework.entities.TableSignatureFormItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Signature field of a form: a tap opens ActivitySignature; when the page gets the focus back, the
 * signature saved there ("<unique name>.png") becomes the item's value and is shown.
 */
@SuppressLint("ViewConstructor")
public class TableSignatureFormItemView extends StyledFrameFormLayout {
    private TableSignatureFormItem mItem;
    private ImageView mSignatureImage;
    /**
     * Set by a tap and cleared on the next gain of window focus, so that other focus gains do not
     * reread the file.
     */
    private boolean mWaitingForSignature = false;

    public TableSignatureFormItemView(Context context, boolean isTableTypeGrouped, boolean cacheImages) {
        super(context, isTableTypeGrouped, cacheImages);
    }

    @Override
    public void injectData(CustomEntity customEntity) {
        mItem = (TableSignatureFormItem) customEntity;
        inflateFormLayout(mItem.getTitle());
    }

    @Override
    public void addAdditionalData(final ActivityMain activity) {
        mSignatureImage = new ImageView(activity);
        mSignatureImage.setAdjustViewBounds(true);
        ((LinearLayout) getLayout().findViewById(R.id.editTextRegex)).addView(mSignatureImage);
        // the signature stored with a draft
        readSignature(false);
        // Fills or clears the image from whatever the item holds now, including a value the item
        // had before any file was read.
        showSignature();

        getLayout().findViewById(R.id.border).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mWaitingForSignature = true;
                Intent intent = new Intent(activity, ActivitySignature.class);
                intent.putExtra(Constants.BUNDLE_ACTIONBAR_TITLE, mItem.getTitle());
                intent.putExtra(Constants.BUNDLE_SIGNATURE_NAME, mItem.getViewElementUniqueName());
                activity.startActivity(intent);
            }
        });
        addView(getLayout());
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus && mWaitingForSignature) {
            // Cleared before reading, so a return without a saved file does not leave the flag set
            // for later focus changes.
            mWaitingForSignature = false;
            // With delete set to true the file is removed after reading. If no file exists,
            // nothing changes and the form is not marked changed.
            if (readSignature(true)) {
                showSignature();
                hasChangedForm();
            }
        }
    }

    /**
     * Takes the signature file "<unique name>.png" as the item's value; true if there was one.
     */
    private boolean readSignature(boolean delete) {
        File file = new File(getContext().getFilesDir(), mItem.getViewElementUniqueName() + ".png");
        if (file.exists()) {
            try {
                // The file is read into one array sized by its length. The bytes are then
                // Base64-encoded with NO_WRAP, so the value has no line breaks.
                byte[] bytes = new byte[(int) file.length()];
                FileInputStream in = new FileInputStream(file);
                in.read(bytes);
                in.close();
                // Only a read after signing removes the file; the draft load in addAdditionalData
                // passes false and keeps it.
                if (delete) {
                    file.delete();
                }
                mItem.setSignatureString(Base64.encodeToString(bytes, Base64.NO_WRAP));
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private void showSignature() {
        if (mItem.getSignatureString().equals("")) {
            mSignatureImage.setImageDrawable(null);
        } else {
            mSignatureImage.setImageBitmap(mItem.getBitmap());
        }
    }

    @Override
    public Object getFormData() {
        return mItem.getSignatureString();
    }
}
