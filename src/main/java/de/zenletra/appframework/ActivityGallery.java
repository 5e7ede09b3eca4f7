/*
 * Shows a swipeable pager of album images, built from three parallel string arrays in the
 * launching intent's extras, and opens at the image whose id matches a given first id. onCreate
 * sets up the action bar and the title indicator, then loadData fills mImages and displayFragment
 * attaches the adapter. Each page change stores mCurrentPosition and rebuilds the options menu.
 * onCreateOptionsMenu turns share templates from the stored album into menu entries, with
 * placeholders filled from the current image, and onOptionsItemSelected runs the chosen action on
 * the visible page's ImageView. mImages and mCurrentPosition are shared by the activity, its menu
 * code and the inner adapter.
 */
package de.zenletra.appframework;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.oscard.app.R;
import com.viewpagerindicator.TitlePageIndicator;

import de.zenletra.appframework.actions.Action;
import de.zenletra.appframework.entities.ActionData;
import de.zenletra.appframework.entities.FacebookAlbum;
import de.zenletra.appframework.entities.FacebookAlbumImages;
import de.zenletra.appframework.fragments.GalleryViewPager;
import de.zenletra.appframework.fragments.ImageFragment;
import de.zenletra.appframework.helper.ActionHelper;
import de.zenletra.appframework.helper.SharedPreferenceHelper;
import de.zenletra.appframework.helper.StoreImageHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Diese Klasse ist ein ViewPager, welcher swipebare Bilder und eine dynamisch
 * angepasste ActionBar besitzt.
 */
public class ActivityGallery extends ActionBarActivity {
    private GalleryViewPager mPager;
    private ImagePagerAdapter mAdapter;

    private Bundle mArguments;
    private TitlePageIndicator mIndicator;
    private ArrayList<FacebookAlbumImages> mImages = new ArrayList<>();
    /**
     * Holds "-1" until loadData overwrites it with the first-id extra, which is null when that
     * extra is absent; it is used only to pick the starting position.
     */
    private String mFirstImage = "-1";
    /**
     * Index into mImages of the page shown; it stays 0 when no image id matches the requested
     * first id.
     */
    private int mCurrentPosition = 0;
    /**
     * Flag, ob Bilder gecached werden sollen
     */
    private boolean mCacheImages = true;
    /**
     * Dazugehoerige Liste, der auf den Facebook Bildern konfigurierten Teilen-Buttons
     */
    private LinkedHashMap<String, JSONObject> mShareItems = new LinkedHashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StoreImageHelper.initImageLoader(this);

        setContentView(R.layout.gallery_viewpager_layout);

        // The extras must exist: the cache flag, the image arrays and the first id are all read
        // through mArguments without a null check.
        mArguments = getIntent().getExtras();

        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayShowHomeEnabled(false);
            actionbar.setDisplayShowTitleEnabled(false);
            actionbar.setBackgroundDrawable(null);
        }

        // The containsKey check keeps the default of true when the extra is missing, because
        // getBoolean would otherwise return false.
        if (mArguments.containsKey(Constants.EXTRA_FACEBOOK_ALBUM_CACHE_IMAGES)) {
            mCacheImages = mArguments.getBoolean(Constants.EXTRA_FACEBOOK_ALBUM_CACHE_IMAGES);
        }

        mPager = (GalleryViewPager) findViewById(R.id.pager_container);
        mIndicator = (TitlePageIndicator) findViewById(R.id.indicator);
        mIndicator.setTextColor(getResources().getColor(android.R.color.white));
        mIndicator.setSelectedColor(getResources().getColor(android.R.color.white));
        // The listener is set on the indicator, which forwards the pager's page changes to it once
        // setViewPager has bound the two.
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Menue fuer das aktuelle Bild neu aufbauen
                mCurrentPosition = position;
                // Rebuilding the menu makes onCreateOptionsMenu fill the share placeholders with
                // the newly selected image's values.
                supportInvalidateOptionsMenu();
            }
        });

        loadData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied on every start, so the gallery may rotate with the sensor even if the launching
        // screen was fixed to one orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * Writes the current image id back into the launching intent so a later rebuild from that
     * intent reopens the same image; with no images there is none to write.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (!mImages.isEmpty()) {
            getIntent().putExtra(Constants.EXTRA_FACEBOOK_ALBUM_IMAGE_FIRST_ID, mImages.get(mCurrentPosition).getFacebookId());
        }
    }

    /**
     * Share items come from the stored Facebook album, not from the intent extras; the current
     * image's data comes from mImages, which mCurrentPosition indexes.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            FacebookAlbum album = (FacebookAlbum) SharedPreferenceHelper.getInstance(this).getCustomEntity(this, Constants.CALLS_GET_FACEBOOK_ALBUM);
            ArrayList<ActionData> detailData = album.getActionData();
            JSONObject shareObj = new JSONObject();
            // The last action data named ACTION_SHOW_OVERLAY supplies shareObj. If none matches,
            // shareObj stays empty, and the else branch's getString throws a JSONException that
            // the catch logs, so no share item is added.
            for (ActionData data : detailData) {
                String name = data.getAction().getName();
                if (null != name && name.equals(Constants.ACTION_SHOW_OVERLAY))
                    shareObj = data.getAction().getParams();
            }

            // Without images there is no current image to share.
            if (null != mShareItems && !mImages.isEmpty()) {
                // Two shapes are accepted: an array under this key gives one menu item per entry;
                // otherwise shareObj itself is a single item.
                if (shareObj.has(Constants.JSON_KEY_JSON_OBJECT_WITH_ARRAY)) {
                    JSONArray shareArray = shareObj.getJSONArray(Constants.JSON_KEY_JSON_OBJECT_WITH_ARRAY);
                    // Each entry's index i serves as both menu id and order, so items appear in
                    // array order.
                    for (int i = 0; i < shareArray.length(); i++) {
                        JSONObject shareItem = shareArray.getJSONObject(i);
                        String title = shareItem.getString(Constants.JSON_KEY_TITLE);
                        String actionAsString = shareItem.getJSONObject(Constants.JSON_KEY_ACTION).toString();
                        // Placeholders are replaced in the action's JSON text, for example
                        // ":current:facebookId:" becomes "42" for an image with id 42; the preview
                        // URL is Base64-encoded with NO_WRAP, so it carries no line breaks.
                        actionAsString = actionAsString.replaceAll(":current:img_big:", mImages.get(mCurrentPosition).getImgBig());
                        actionAsString = actionAsString.replaceAll(":current:img_vorschau:", Base64.encodeToString(mImages.get(mCurrentPosition).getImgVorschau().getBytes(), Base64.NO_WRAP));
                        actionAsString = actionAsString.replaceAll(":current:facebookId:", mImages.get(mCurrentPosition).getFacebookId());
                        JSONObject action = new JSONObject(actionAsString);

                        // Only actions that ActionHelper accepts are stored and shown; any others
                        // produce no menu item.
                        if (ActionHelper.hasAction(action)) {
                            mShareItems.put(title, action);
                            menu.add(0, i, i, title);
                        }
                    }
                } else {
                    // A single item always gets menu id and order 1.
                    String title = shareObj.getString(Constants.JSON_KEY_TITLE);
                    String actionAsString = shareObj.getJSONObject(Constants.JSON_KEY_ACTION).toString();
                    actionAsString = actionAsString.replaceAll(":current:img_big:", mImages.get(mCurrentPosition).getImgBig());
                    actionAsString = actionAsString.replaceAll(":current:img_vorschau:", Base64.encodeToString(mImages.get(mCurrentPosition).getImgVorschau().getBytes(), Base64.NO_WRAP));
                    actionAsString = actionAsString.replaceAll(":current:facebookId:", mImages.get(mCurrentPosition).getFacebookId());
                    JSONObject action = new JSONObject(actionAsString);

                    if (ActionHelper.hasAction(action)) {
                        mShareItems.put(title, action);
                        menu.add(0, 1, 1, title);
                    }
                }
            }
        } catch (JSONException e) {
            // On a JSON error, items already added before the failure stay in the menu.
            e.printStackTrace();
        }

        // Returning true shows the menu even when no item was added.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        try {
            // The action is found by the clicked item's title, the same key that
            // onCreateOptionsMenu stored it under.
            Action action = ActionHelper.getAction(mShareItems.get(item.getTitle()), this);

            // Fragments are tracked as the pager instantiates them, also those it restores after a
            // rotation; a page never instantiated yields null and lands in the catch.
            ImageFragment currentFrag = mAdapter.getImageFragment(mCurrentPosition);
            ImageView imageView = currentFrag.getImageView();

            // The tag joins the image id with the 1-based page number; for example, id "42" on the
            // third page gives "42_3".
            imageView.setTag(mImages.get(mCurrentPosition).getFacebookId() + "_" + (mCurrentPosition + 1));
            action.click(imageView);

            // Storing the id in mArguments lets a later loadData reopen this image; the menu is
            // then rebuilt for it.
            mArguments.putString(Constants.EXTRA_FACEBOOK_ALBUM_IMAGE_FIRST_ID, mImages.get(mCurrentPosition).getFacebookId());
            ActivityCompat.invalidateOptionsMenu(this);
        } catch (Exception e) {
            // Any failure here, such as no action for the title or no tracked fragment, is logged,
            // and the item falls through to default handling.
            e.printStackTrace();
            return super.onOptionsItemSelected(item);
        }

        return false;
    }

    public void loadData() {
        // The three arrays are parallel, so index i in each describes the same image; the
        // thumbnail and id arrays must be at least as long as the URL array.
        String[] imageUrls = mArguments.getStringArray(Constants.EXTRA_FACEBOOK_ALBUM_IMAGE_URLS);
        String[] imageThumbUrls = mArguments.getStringArray(Constants.EXTRA_FACEBOOK_ALBUM_IMAGE_THUMB_URLS);
        String[] imageIds = mArguments.getStringArray(Constants.EXTRA_FACEBOOK_ALBUM_IMAGE_IDS);

        mImages.clear();
        for (int i = 0; i < imageUrls.length; i++) {
            FacebookAlbumImages img = new FacebookAlbumImages();
            img.setImgBig(imageUrls[i]);
            img.setImgVorschau(imageThumbUrls[i]);
            img.setFacebookId(imageIds[i]);
            // contains relies on the entity's equals to spot duplicates; a skipped duplicate
            // shifts the indices of all later images.
            if (!mImages.contains(img)) {
                mImages.add(img);
            }
        }

        // The last matching id wins; a null or unmatched first id leaves mCurrentPosition
        // unchanged.
        mFirstImage = mArguments.getString(Constants.EXTRA_FACEBOOK_ALBUM_IMAGE_FIRST_ID);
        for (int i = 0; i < mImages.size(); i++) {
            if (mImages.get(i).getFacebookId().equals(mFirstImage)) {
                mCurrentPosition = i;
            }
        }

        // With no images, no adapter is set and the pager stays empty.
        if (!mImages.isEmpty()) {
            displayFragment();
        }
    }

    public void displayFragment() {
        if (!mImages.isEmpty()) {
            // Each call installs a fresh adapter. Two offscreen pages on each side stay alive, so
            // neighbouring fragments remain tracked for getImageFragment.
            mAdapter = new ImagePagerAdapter(getSupportFragmentManager());
            mPager.setAdapter(mAdapter);
            mPager.setOffscreenPageLimit(2);
            // The current item is set before the indicator is bound, so the indicator starts on
            // the chosen page.
            mPager.setCurrentItem(mCurrentPosition);
            mIndicator.setViewPager(mPager);
        }
    }

    public void setPagingEnabled(boolean enabled) {
        mPager.setPagingEnabled(enabled);
    }

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Maps page positions to their fragments; an entry is overwritten when its position is
         * instantiated again and is never removed.
         */
        private SparseArray<ImageFragment> mPageReferenceMap = new SparseArray<>();

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Reads mImages live, so the page count follows the list that loadData filled.
            return mImages.size();
        }

        @Override
        public Fragment getItem(int position) {
            ImageFragment frag;
            // Every call builds a new fragment whose arguments carry the big image URL and the
            // cache flag.
            frag = new ImageFragment();
            Bundle data = new Bundle();

            data.putString(Constants.BUNDLE_GALLERY_IMG_URL, mImages.get(position).getImgBig());
            data.putBoolean(Constants.BUNDLE_CACHE_IMAGES, mCacheImages);
            frag.setArguments(data);
            mPageReferenceMap.put(position, frag);

            return frag;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageFragment frag = (ImageFragment) super.instantiateItem(container, position);
            mPageReferenceMap.put(position, frag);
            return frag;
        }

        public ImageFragment getImageFragment(int pos){
            return mPageReferenceMap.get(pos);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Only the current page gets a title. For position 2 of 10, it is formatted with 3 and
            // 10; every other page gets an empty string.
            if (position < mCurrentPosition) {
                return "";
            } else if (position > mCurrentPosition) {
                return "";
            } else {
                return getString(R.string.x_of_y_view_pager_title, position + 1, getCount());
            }
        }
    }

}
