package de.zenletra.appframework.helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;

import de.zenletra.appframework.Constants;
import de.zenletra.appframework.callbacks.AsyncCallback;
import de.zenletra.appframework.entities.Config;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Zeigt das Hintergrundbild der App (aus der Config) an. Die Bilder werden vom
 * {@link ImageDownloader} als Dateien "hintergrund", "hintergrund_big",
 * "hintergrund_landscape" und "hintergrund_landscape_big" im internen Speicher
 * abgelegt.
 */
public class BackgroundHelper {

	private View mView;
	private Activity mActivity;
	private Bitmap mBitmap;

	public BackgroundHelper(View view, Activity activity) {
		mView = view;
		mActivity = activity;
	}

	/**
	 * Setzt das zur Ausrichtung und Geraetegroesse passende Bild als Hintergrund
	 * der View; fehlt diese Variante, wird "hintergrund" genommen.
	 */
	@SuppressWarnings("deprecation")
	public void displayBackground() {
		// The variant for tablet or phone and the current orientation is tried first;
		// "hintergrund" is the fallback.
		File file = new File(mActivity.getFilesDir(), getBackgroundName());
		if (!file.exists()) {
			file = new File(mActivity.getFilesDir(), Constants.BACKGROUND_NAME);
		}
		if (file.exists()) {
			// An undecodable file yields null, and the view keeps its current background.
			mBitmap = BitmapFactory.decodeFile(file.getPath());
			if (mBitmap != null) {
				mView.setBackgroundDrawable(new BitmapDrawable(mActivity.getResources(), mBitmap));
			}
		}
	}

	/**
	 * Entfernt den Hintergrund der View und gibt das Bild frei.
	 */
	@SuppressWarnings("deprecation")
	public void releaseCache(View view) {
		// The view passed in is cleared, not necessarily mView.
		if (view != null) {
			view.setBackgroundDrawable(null);
		}
		if (mBitmap != null) {
			// Recycling only after the drawable is removed keeps the view from drawing a recycled
			// bitmap.
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	private String getBackgroundName() {
		boolean landscape = mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		if (DisplaySizeHelper.isTablet(mActivity)) {
			return landscape ? Constants.BACKGROUND_NAME_LANDSCAPE_BIG : Constants.BACKGROUND_NAME_BIG;
		}
		return landscape ? Constants.BACKGROUND_NAME_LANDSCAPE : Constants.BACKGROUND_NAME;
	}

	/**
	 * Laedt die Hintergrundbilder der gespeicherten Config herunter und ruft
	 * danach {@link AsyncCallback#finishPendingLoader(boolean)} auf.
	 */
	public class ImageDownloader extends AsyncTask<AsyncCallback, Void, Boolean> {

		private AsyncCallback mCallback;

		@Override
		protected Boolean doInBackground(AsyncCallback... params) {
			// The callback is stored first so onPostExecute can report false when there is no
			// config.
			mCallback = params[0];
			Config config = (Config) SharedPreferenceHelper.getInstance(mActivity).getCustomEntity(mActivity, Constants.CALLS_GET_CONFIG);
			if (config == null) {
				return false;
			}
			boolean result = download(config.getBackgroundUrlImage(), Constants.BACKGROUND_NAME);
			// The non-short-circuit &= still tries every image after a failure; the result is true
			// only if all four succeeded.
			result &= download(config.getBackgroundUrlImageBig(), Constants.BACKGROUND_NAME_BIG);
			result &= download(config.getBackgroundUrlLandscapeImage(), Constants.BACKGROUND_NAME_LANDSCAPE);
			result &= download(config.getBackgroundUrlLandscapeImageBig(), Constants.BACKGROUND_NAME_LANDSCAPE_BIG);
			return result;
		}

		/**
		 * Speichert das Bild der URL unter dem Dateinamen; eine leere URL ist
		 * kein Fehler. Ein abgebrochener Download hinterlaesst keine Datei.
		 */
		private boolean download(String url, String fileName) {
			if (url == null || url.equals("")) {
				// A config without this variant is no failure; displayBackground falls back to
				// "hintergrund".
				return true;
			}
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				// A response other than 200 keeps any file from an earlier download.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					connection.disconnect();
					return false;
				}
				InputStream in = connection.getInputStream();
				// MODE_PRIVATE overwrites an older file of the same name.
				OutputStream out = mActivity.openFileOutput(fileName, Context.MODE_PRIVATE);
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				out.close();
				in.close();
				connection.disconnect();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				// The partial file is removed so displayBackground falls back instead of decoding
				// a cut-off image; an older copy is lost as well.
				mActivity.deleteFile(fileName);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// This runs on the UI thread, after all four downloads.
			mCallback.finishPendingLoader(result);
		}
	}
}
