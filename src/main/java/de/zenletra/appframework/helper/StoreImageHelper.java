package de.zenletra.appframework.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.zenletra.appframework.Constants;

import java.io.FileOutputStream;

/**
 * Konfiguriert den {@link ImageLoader} und speichert ein Bild (z.B. eine
 * Unterschrift) als &lt;name&gt;.png im internen Speicher der App.
 */
public class StoreImageHelper extends AsyncTask<Void, Void, Boolean> {

	private Context mContext;
	private String mName;
	private Bitmap mBitmap;

	public StoreImageHelper(Context context, String name, Bitmap bitmap) {
		mContext = context;
		mName = name;
		mBitmap = bitmap;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			// Private file in the app's internal storage; an existing file of that name is
			// overwritten.
			FileOutputStream fos = mContext.openFileOutput(mName + Constants.SUFFIX_PNG, Context.MODE_PRIVATE);
			// PNG is lossless, so the quality value 100 has no effect.
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Loescht das gespeicherte Bild &lt;name&gt;.png
	 *
	 * @return true, wenn die Datei geloescht wurde
	 */
	public boolean deleteFile(String name) {
		// Takes the name without suffix, as the constructor does.
		return mContext.deleteFile(name + Constants.SUFFIX_PNG);
	}

	/**
	 * Initialisiert den {@link ImageLoader}; ein zweiter Aufruf wird vom
	 * ImageLoader ignoriert.
	 */
	public static void initImageLoader(Context context) {
		// Bitmaps in the memory cache are at most display-sized, and only one size per image is
		// kept there.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
				.memoryCacheExtraOptions(DisplaySizeHelper.getDisplayWidth(context),
						DisplaySizeHelper.getDisplayHeight(context))
				.denyCacheImageMultipleSizesInMemory()
				.defaultDisplayImageOptions(getDisplayImageOptions(true).build()).build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * @param cacheImages ob die Bilder auch auf dem Geraet gespeichert werden
	 */
	public static DisplayImageOptions.Builder getDisplayImageOptions(boolean cacheImages) {
		// RGB_565 needs two bytes per pixel instead of four for ARGB_8888, and drops alpha.
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(cacheImages)
				.bitmapConfig(Bitmap.Config.RGB_565);
	}
}
