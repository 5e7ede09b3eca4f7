package de.zenletra.appframework.entities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Signature field of a form. The signature drawn in ActivitySignature is kept as a Base64 PNG
 * string ("" = no signature); that string is the value the form sends.
 */
public class TableSignatureFormItem extends FormItemEntity implements FormItemInterface {

	private String mTitle = "";
	private String mSignatureString = "";
	/**
	 * -1 stands for a form that is not stored yet, matching the id of a new FormDBEntity.
	 */
	private int mFormId = -1;

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String pTitle) {
		mTitle = pTitle;
	}

	public String getSignatureString() {
		return mSignatureString;
	}

	public void setSignatureString(String pSignatureString) {
		mSignatureString = pSignatureString;
	}

	public Bitmap getBitmap() {
		// Base64.decode throws on text that is not Base64. "" decodes to zero bytes, and
		// decodeByteArray then returns null.
		byte[] bytes = Base64.decode(mSignatureString, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * The form the signature belongs to (-1 = a new form); part of the signature's file name.
	 */
	public void setFormId(int pFormId) {
		mFormId = pFormId;
	}

	@Override
	public void setViewContent(Object viewContent) {
		mSignatureString = String.valueOf(viewContent);
	}

	@Override
	public Object getDefaultViewContent() {
		return mSignatureString;
	}

	@Override
	public String getViewElementUniqueName() {
		// For a new form in group 0, item 1 this gives "Formular--1-signature01".
		return "Formular-" + mFormId + "-signature" + mGroupIndex + mItemIndex;
	}

	@Override
	public Class<?> getViewElementClass() {
		// The view element is a Bitmap even though the stored value is the Base64 string.
		return Bitmap.class;
	}
}
