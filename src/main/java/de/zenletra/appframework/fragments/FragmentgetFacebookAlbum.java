/*
 * Shows the images of a Facebook album as a two-column grid and opens a gallery when one is
 * tapped. When the arguments carry an album id, onCreateView shows a loading dialog and asks
 * ContentManager for the FacebookAlbum entity. The album arrives through setCustomEntity, and
 * onLoadFinished either shows the grid or reports an error and finishes the activity. mCached
 * records that a load was started or completed, so onResume does not start a second one. The
 * adapter keeps parallel URL and id lists per image, and a tap sends all of them to
 * ActivityGallery.
 */
package de.zenletra.appframework.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.oscard.app.R;

import de.zenletra.appframework.ActivityGallery;
import de.zenletra.appframework.ActivityMain;
import de.zenletra.appframework.Constants;
import de.zenletra.appframework.callbacks.TabOptionsCallback;
import de.zenletra.appframework.contenthandler.ContentManager;
import de.zenletra.appframework.entities.ActionData;
import de.zenletra.appframework.entities.CustomEntity;
import de.zenletra.appframework.entities.FacebookAlbum;
import de.zenletra.appframework.entities.FacebookAlbumImages;
import de.zenletra.appframework.helper.StoreImageHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * collection like display of facebook fields with images from a facebook page.
 */

public class FragmentgetFacebookAlbum extends FragmentgetPage {

    /**
     * Set to true before the first load starts and again after a successful one; onResume then
     * skips refresh.
     */
    private boolean mCached = false;
    /**
     * Null when the arguments lack the album id key, and then onCreateView starts no load.
     */
    private String mApiAlbumId = "";
    private FacebookAlbum mFacebookAlbum;
    private GridView mGridView;
    /**
     * Built only by initTabOptionsCallback; displayFragment registers whatever it holds at that
     * moment.
     */
    private TabOptionsCallback mTabOptionsCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        sActivity = (ActivityMain) this.getActivity();
        mArguments = getArguments();
        mView = inflater.inflate(R.layout.fragment_facebookalbum, container,
                false);

        mApiAlbumId = mArguments.getString(Constants.JSON_KEY_ALBUM_ID);

        if (mApiAlbumId != null) {

            showLoadingDialog();

            addPendingLoader();
            // Set before the load runs, so the onResume that follows creation does not call
            // refresh a second time.
            mCached = true;
            ContentManager.getInstance(sActivity).loadContent(this, FacebookAlbum.class.getSimpleName(), false);
        }

        return mView;
    }

    @Override
    public void setCustomEntity(CustomEntity pCE) throws JSONException {
        // Stored before super is called, so onLoadFinished and displayFragment can already read
        // the album.
        mFacebookAlbum = (FacebookAlbum) pCE;
        super.setCustomEntity(pCE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads again only when no load has started; otherwise the data is shown once it is there.
        if (!mCached) {
            refresh(false);
        } else if (mFacebookAlbum != null) {
            displayFragment();
        }

    }

    @Override
    protected void onLoadFinished() {
        // mErrors is inherited and reset to false in refresh before each new load.
        if (!mErrors) {
            mCached = true;
            displayFragment();
        } else {
            dismissDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(sActivity);
            builder.setMessage(R.string.no_data)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    // The OK button closes the whole activity, not just this
                                    // fragment.
                                    sActivity.finish();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    @Override
    public void displayFragment() {

        // With no album, no images or no completed load, the grid is left as it is. The options
        // menu is still registered and the dialog dismissed.
        if (mFacebookAlbum != null && !mFacebookAlbum.getImages().isEmpty() && mCached) {

            /*
				* Initialize GridView
				*/
            // If the activity was destroyed onCreate is called again
            // so we need to check if the data is already there.
            mGridView = (GridView) mView.findViewById(R.id.mainGrid);
            // A count above zero means an adapter was already attached, so it is not replaced.
            if (mGridView.getCount() <= 0) {
                try {
                    mGridView.setAdapter(new ImageAdapter(mApiAlbumId));

                    mGridView
                            .setRecyclerListener(new AbsListView.RecyclerListener() {

                                // Clears the bitmap from views moved to the scrap heap, so
                                // recycled cells do not keep their images in memory.
                                @Override
                                public void onMovedToScrapHeap(View view) {
                                    ((ImageView) view).setImageBitmap(null);
                                }
                            });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        sActivity.registerOptionsCallback(mTabOptionsCallback);
        sActivity.supportInvalidateOptionsMenu();

        dismissDialog();

    }

    /**
     * Custom Gridview adapter
     */
    private class ImageAdapter extends BaseAdapter {

        /**
         * Parallel lists: index i in every list belongs to the image at grid position i.
         */
        protected List<String> mImageVorschauUrls = new ArrayList<String>();
        protected List<String> mImageMediumUrls = new ArrayList<String>();
        protected List<String> mImageLargeUrls = new ArrayList<String>();
        protected List<String> mImageBigUrls = new ArrayList<String>();
        protected List<Long> imageIds = new ArrayList<Long>();
        protected List<String> facebookIds = new ArrayList<String>();
        protected ArrayList<ActionData> detailActionData;

        public ImageAdapter(String id) throws JSONException {

            for (FacebookAlbumImages image : mFacebookAlbum.getImages()) {
                imageIds.add(Long.valueOf(image.getImageId()));
                facebookIds.add(image.getFacebookId());
                mImageVorschauUrls.add(image.getImgVorschau());

                // A missing medium URL falls back to the preview URL; the large URL below uses the
                // same fallback.
                if (image.getImgMedium() != null) {
                    mImageMediumUrls.add(image.getImgMedium());
                } else {
                    mImageMediumUrls.add(image.getImgVorschau());
                }
                if (image.getImgLarge() != null) {
                    mImageLargeUrls.add(image.getImgLarge());
                } else {
                    mImageLargeUrls.add(image.getImgVorschau());
                }
                mImageBigUrls.add(image.getImgBig());
                // Set on every pass with the same album values; the last pass's values remain.
                detailActionData = mFacebookAlbum.getActionData();
                getActivity().setTitle(mFacebookAlbum.getHeader());

            }
            if (mImageVorschauUrls.isEmpty()) {

            }

        }

        public int getCount() {
            return mImageVorschauUrls.size();
        }

        public Object getItem(int pos) {

            // Returns null for every position and 0 as every id, so callers cannot look items up
            // through these methods.
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView,
                            ViewGroup parent) {
            ImageView imageView;
            if (convertView == null) {
                imageView = new ImageView(sActivity);

                // Half the screen width, using integer division before the float conversion. A
                // 1081 px screen gives 540, and each cell is 538 × 538, leaving a 2 px gap.
                float width = getResources().getDisplayMetrics().widthPixels / 2;
                imageView.setLayoutParams(new GridView.LayoutParams((int) (width - 2), (int)width - 2));

            } else {
                imageView = (ImageView) convertView;
            }
            // The launcher icon shows while loading and also clears the old image from a recycled
            // view.
            imageView.setImageResource(R.drawable.ic_launcher);

            String url = mImageBigUrls.get(position);
            // API level 10 and below loads the smaller medium URL with centre crop. Newer devices
            // load the big URL centred and switch to centre crop once it has loaded.
            if (Build.VERSION.SDK_INT <= 10) {
                url = mImageMediumUrls.get(position);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                imageView.setScaleType(ImageView.ScaleType.CENTER);
            }

            DisplayImageOptions.Builder imageOptions = StoreImageHelper.getDisplayImageOptions(mFacebookAlbum.isCacheImages());

            // Sets up the shared image loader on first use, in case nothing has done so yet.
            if(!ImageLoader.getInstance().isInited()) {
                StoreImageHelper.initImageLoader(sActivity);
            }

            ImageLoader.getInstance().displayImage(url, imageView, imageOptions.build(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            });

            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(),
                            ActivityGallery.class);
                    intent.putExtra(Constants.PREFS_API_POINT, Constants.CALLS_GALLERY_OVERVIEW);
                    intent.putExtra(
                            Constants.EXTRA_FACEBOOK_ALBUM_IMAGE_URLS,
                            mImageBigUrls.toArray(new String[mImageBigUrls
                                    .size()]));
                    intent.putExtra(Constants.EXTRA_FACEBOOK_ALBUM_IMAGE_THUMB_URLS, mImageVorschauUrls
                            .toArray(new String[mImageVorschauUrls.size()]));
                    String[] imageIdS;
                    // Copies facebookIds into an array in the same order as the URL arrays, so the
                    // gallery can match ids to images.
                    imageIdS = new String[facebookIds.size()];
                    int x = 0;

                    for (String s : facebookIds) {
                        imageIdS[x] = s;
                        x = x + 1;
                    }
                    // Tells the gallery which image to open first, namely the one that was tapped.
                    intent.putExtra(Constants.EXTRA_FACEBOOK_ALBUM_IMAGE_FIRST_ID, facebookIds.get(position));
                    intent.putExtra(Constants.EXTRA_FACEBOOK_ALBUM_TITLE, mFacebookAlbum.getHeader());
                    intent.putExtra(Constants.EXTRA_FACEBOOK_ALBUM_IMAGE_IDS, imageIdS);
                    intent.putExtra(Constants.EXTRA_FACEBOOK_ALBUM_CACHE_IMAGES, mFacebookAlbum.isCacheImages());

                    try {
                        // Each action becomes an object with "image" and "action", sent as one
                        // JSON array string.
                        JSONArray json = new JSONArray();
                        for(ActionData actionData:detailActionData) {
                            JSONObject actionJson = new JSONObject();
                            actionJson.put("image",actionData.getImage());
                            actionJson.put("action",actionData.getAction().getAsJSON());
                            json.put(actionJson);
                        }
                        intent.putExtra(Constants.JSON_KEY_ACTION_DATA,json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    getActivity().startActivity(intent);
                }
            });
            return imageView;
        }
    }

    /* Initialize the options menu for this Fragment */
    public void initTabOptionsCallback() {
        mFacebookAlbum.getActionData();
        // Builds the options menu callback from the album's action data, so the album must already
        // be loaded.
        mTabOptionsCallback = new TabOptionsCallback(readActionData(mFacebookAlbum.getActionData()), sActivity);

    }

    private void refresh(boolean pCached) {
        // Reached from onResume only when onCreateView started no load. It clears the error flag
        // and requests the album again.
        showLoadingDialog();
        mErrors = false;

        addPendingLoader();
        ContentManager.getInstance(sActivity).loadContent(this, FacebookAlbum.class.getSimpleName(), false);

    }
}
