/*
 * Saves the bitmap shown in a tapped ImageView as a JPEG in a folder on external storage, named
 * after the view's tag. click checks that storage is mounted writable and the drawable exists
 * before saveImg writes the file. saveImg then adds it to the MediaStore and broadcasts a media
 * scan. Each outcome is reported with a red, yellow or green crouton.
 */
package de.zenletra.appframework.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.oscard.app.R;

import de.zenletra.appframework.Constants;
import de.zenletra.appframework.helper.CroutonColorsHelper;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionsaveImage extends Action {
	/**
	 * Set by click from the view tag and read by saveImg, so saveImg relies on click having run
	 * first.
	 */
	private String mFilename;

	public ActionsaveImage(final Context pContext, final JSONObject action)
			throws JSONException {
		super(pContext, action);
	}

	@Override
	public void click(View v) throws JSONException, IllegalArgumentException {
		if (v != null) {
			// The cast assumes the action is bound to an ImageView; a null view is ignored.
			ImageView imageView = (ImageView) v;
			// The tag becomes the file name base; saveImg checks the resulting path stays inside
			// the folder.
			mFilename = imageView.getTag().toString();
			if (!checkExternalMemory()) {
				Crouton.makeText((Activity) mContext,
						mContext.getString(R.string.sd_not_writeable),
						CroutonColorsHelper.getRedStyle(),
						R.id.fragmentContainer).show();
			} else if (!checkPicLoaded(imageView)) {
				Crouton.makeText((Activity) mContext,
						mContext.getString(R.string.waiting_for_image),
						CroutonColorsHelper.getYellowStyle(),
						R.id.fragmentContainer).show();
			} else {
				// checkPicLoaded has already ensured the drawable is not null.
				BitmapDrawable cache = (BitmapDrawable) imageView.getDrawable();
				Bitmap cacheBmp = cache.getBitmap();
				saveImg(cacheBmp);
			}
		}

	}

	/**
	 * Checks if Externals Memory is available and writeable
	 * 
	 * @return boolean
	 */
	protected Boolean checkExternalMemory() {
		// Only MEDIA_MOUNTED returns true; a read-only mount and every other state return false.
		boolean externalStorageAvailable = false;
		boolean externalStorageWriteable = false;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			externalStorageAvailable = externalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			externalStorageAvailable = true;
			externalStorageWriteable = false;
		} else {
			externalStorageAvailable = externalStorageWriteable = false;
		}
		return (externalStorageAvailable && externalStorageWriteable) ? true
				: false;
	}

	/**
	 * Checks if the image is loaded
	 * 
	 * @param imageView
	 *            the image view
	 * @return boolean
	 */
	protected Boolean checkPicLoaded(ImageView imageView) {
		BitmapDrawable cache = (BitmapDrawable) imageView.getDrawable();
		// A null drawable means the image has not arrived yet, which gives the yellow "waiting"
		// message.
		if (cache == null) {
			return false;
		}
		return true;
	}

	protected Boolean saveImg(Bitmap cacheBmp) {

		File extDir = Environment.getExternalStorageDirectory();
		File imgDir = new File(extDir, Constants.PICTURES_DIR);
		// The result is ignored; if the folder cannot be made, opening the stream throws
		// FileNotFoundException, which is reported as storage not writable.
		imgDir.mkdirs();
		File saveFile = new File(imgDir, mFilename + Constants.SUFFIX_JPG);

		try {
			// A tag such as "../x" resolves outside imgDir and is rejected through the
			// FileNotFoundException path, returning false.
			if (!isInsideDirectory(imgDir, saveFile)) {
				throw new FileNotFoundException(saveFile.getPath());
			}
			// An existing file with the same name is kept here, and the stream below then
			// overwrites it.
			saveFile.createNewFile();
			OutputStream out = new FileOutputStream(saveFile);
			// The finally block closes the stream even when compress or flush throws.
			try {
				// compress to file - JPEG Factor with 100%
				cacheBmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
			} finally {
				out.close();
			}

			// save in mediastore
			MediaStore.Images.Media.insertImage(mContext.getContentResolver(),
					saveFile.getAbsolutePath(), saveFile.getName(),
					saveFile.getName());
			// announce changes
			mContext.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(saveFile)));
		} catch (FileNotFoundException e) {
			Crouton.makeText((Activity) mContext,
					mContext.getString(R.string.sd_not_writeable),
					CroutonColorsHelper.getRedStyle(), R.id.fragmentContainer)
					.show();
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			Crouton.makeText((Activity) mContext,
					mContext.getString(R.string.sd_not_writeable),
					CroutonColorsHelper.getRedStyle(), R.id.fragmentContainer)
					.show();
			e.printStackTrace();
			return false;
		}
		// Reached only without an exception; click ignores the returned value.
		Crouton.makeText((Activity) mContext,
				mContext.getString(R.string.pic_saved),
				CroutonColorsHelper.getGreenStyle(), R.id.fragmentContainer)
				.show();
		return true;
	}

	private static boolean isInsideDirectory(File dir, File file)
			throws IOException {
		// The trailing separator keeps a sibling folder with a shared prefix from passing. For
		// example, "/a/img2/x.jpg" does not start with "/a/img/".
		String dirPath = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(dirPath);
	}

	@Override
	public Intent getIntent() throws JSONException, IllegalArgumentException {
		// TODO Actions of type "saveImage" really need an intent? i don't think so
		return null;
	}

}
