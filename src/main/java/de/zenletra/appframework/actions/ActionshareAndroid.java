package de.zenletra.appframework.actions;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.oscard.app.R;

import de.zenletra.appframework.Constants;
import de.zenletra.appframework.helper.GoogleAnalyticsHelper;
import de.zenletra.appframework.helper.StoreImageHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * The {@link ActionshareAndroid} parses the aquired {@link JSONObject} of a
 * click and delivers an valid {Intent} to share information about the
 * application.
 * 
 * 
 */
public class ActionshareAndroid extends Action {

	public ActionshareAndroid(final Context pContext, final JSONObject pAction)
			throws JSONException {
		super(pContext, pAction);
	}

	@Override
	public void click(View view) throws JSONException, IllegalArgumentException {
		// The title serves as tracking header, subject and extra title. "title" and "text" must
		// exist, or getString throws JSONException.
		mTrackingHeader = mParams.getString(Constants.JSON_KEY_TITLE);
		GoogleAnalyticsHelper.getInstance(mContext).trackShare(getClass().getSimpleName(),
				mTrackingHeader);
		final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType(Constants.INTENT_TYPE_FOR_TEXT_PLAIN);
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				mParams.getString(Constants.JSON_KEY_TITLE));
		intent.putExtra(android.content.Intent.EXTRA_TITLE,
				mParams.getString(Constants.JSON_KEY_TITLE));
		// add text to intent
		intent.putExtra(android.content.Intent.EXTRA_TEXT,
				mParams.getString(Constants.JSON_KEY_ACTION_SHARE_ANDROID_TEXT));
		// add attachment to intent
		if (mParams.has(Constants.JSON_KEY_ACTION_SHARE_ANDROID_ATTACHMENT)) {
			// The attachment is appended to the body after a newline, so "Hi" and "a.png" give
			// "Hi\na.png".
			String attachment = mParams.getString(Constants.JSON_KEY_ACTION_SHARE_ANDROID_ATTACHMENT);
			intent.putExtra(android.content.Intent.EXTRA_TEXT,
					mParams.getString(Constants.JSON_KEY_ACTION_SHARE_ANDROID_TEXT) + Constants.NEW_LINE + attachment);
			// For image attachments the chooser opens from the load listener, without the stream
			// when the image fails to load. Other attachments open it at once.
			if (isImageFile(attachment)) {
				// The shared image loader is initialised here when it has not been set up yet.
				if (!ImageLoader.getInstance().isInited()) {
					StoreImageHelper.initImageLoader(mContext);
				}
				ImageLoader.getInstance().loadImage(attachment,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View v,
									Bitmap loadedImage) {
								// Any failure while attaching the stream still opens the chooser,
								// without the stream.
								try {
									// store the image and point the stream extra at it, served by
									// the manifest's FileProvider (root "files" of res/xml/file_paths)
									String filename = "attachment."
											+ getFileExtension(attachment);
									storeBitmap(filename, loadedImage, getFileExtension(attachment));
									intent.putExtra(
											android.content.Intent.EXTRA_STREAM,
											Uri.parse(
													Constants.INTENT_EXTRA_FOR_TEXT_PLAIN_STREAM_URL_PREFIX
															+ mContext
																	.getApplicationContext()
																	.getPackageName()
															+ Constants.INTENT_EXTRA_FOR_TEXT_PLAIN_STREAM_URL_SUFFIX + "files/" + filename));
									// the app that receives the share may read the stream
									intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
									mContext.startActivity(Intent
											.createChooser(intent, mContext
													.getString(R.string.share)));
								} catch (Exception e) {
									mContext.startActivity(Intent
											.createChooser(intent, mContext
													.getString(R.string.share)));
								}
							};

							@Override
							public void onLoadingFailed(String imageUri, View v, FailReason reason) {
								mContext.startActivity(Intent.createChooser(intent,
										mContext.getString(R.string.share)));
							}

							@Override
							public void onLoadingCancelled(String imageUri, View v) {
								mContext.startActivity(Intent.createChooser(intent,
										mContext.getString(R.string.share)));
							}
						});
			} else {
				mContext.startActivity(Intent.createChooser(intent,
						mContext.getString(R.string.share)));
			}
		} else {
			mContext.startActivity(Intent.createChooser(intent,
					mContext.getString(R.string.share)));
		}
	}

	/**
	 * Stores a given bitmap
	 * 
	 * @param filename
	 *            the filename
	 * @param bitmap
	 *            the bitmap
	 * @param extension
	 *            the extension
	 * @return the uri of the stored file, or Uri.EMPTY on failure
	 */
	public Uri storeBitmap(final String filename, final Bitmap bitmap,
			final String extension) {
		Uri uri;
		try {
			FileOutputStream fos = mContext.openFileOutput(filename,
					Context.MODE_PRIVATE);
			// The extension is matched against CompressFormat names in upper case. "png" gives PNG
			// and "jpeg" gives JPEG, while "jpg" or any unknown name falls back to PNG.
			Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
			try {
				format = Bitmap.CompressFormat.valueOf(extension
						.toUpperCase(Locale.GERMANY));
			} catch (Exception ex) {
				format = Bitmap.CompressFormat.PNG;
			}
			bitmap.compress(format, 100, fos);
			fos.close();
			File internalFile = mContext.getFileStreamPath(filename);
			uri = Uri.fromFile(internalFile);
		} catch (Exception ex) {
			ex.printStackTrace();
			// Callers get Uri.EMPTY, not null, when writing fails.
			uri = Uri.EMPTY;
		}
		return uri;
	}

	/**
	 * Checks whether a given path string is a valid image file
	 * 
	 * @param path
	 *            the path
	 * @return boolean
	 */
	public boolean isImageFile(String path) {
		// The comparison is case-sensitive: "PNG" matches only if that exact string is in the
		// list.
		boolean isImage = false;
		String extension = getFileExtension(path);
		for (String ext : Constants.ACTION_SHARE_IMAGE_FILE_EXTENSIONS) {
			if (extension.equals(ext)) {
				isImage = true;
				break;
			}
		}
		return isImage;
	}

	/**
	 * Returns a string consisting of the last chars after the last .
	 * 
	 * @param path
	 *            the path
	 * @return the extension
	 */
	public String getFileExtension(String path) {
		// Returns the part after the last dot. "a/b.c.png" gives "png". Without a dot the whole
		// string is returned, so "file" gives "file". Because split drops trailing empty parts,
		// "a." gives "a".
		String[] fileParts = path.split(Constants.ACTION_SHARE_FILENAME_SPLIT_REGEX);
		return fileParts[fileParts.length - 1];
	}

	/**
	 * Copys a given file to a target path
	 * 
	 * @param src
	 *            the source path
	 * @param dst
	 *            the target path
	 * @throws IOException
	 */
	public void copy(File src, File dst) throws IOException {
		// Both streams are closed also when opening, reading or writing fails.
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
			// Copies in 1 KB chunks until read returns -1 at end of stream.
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		}
	}

	@Override
	public Intent getIntent() throws JSONException, IllegalArgumentException {
		// TODO Actions of type "share" really need an intent? i don't think so
		return null;
	}
}
