/*
 * addImageToLoadingQueue appends a URL and starts loadNext if nothing is loading. loadNext polls
 * one URL, and every outcome of its load calls loadNext again, so images load strictly one after
 * another. When the queue runs dry mIsLoading turns false and the next add restarts the chain.
 * mImageCount limits how many URLs are accepted in total since the last cancelLoading, not the
 * queue length.
 */
package de.zenletra.appframework.contenthandler;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.zenletra.appframework.ActivityMain;
import de.zenletra.appframework.helper.StoreImageHelper;

import java.util.LinkedList;

/**
 * Loads queued image URLs one after the other into the image loader's disk cache, so they can be
 * shown offline; at most the config's amount of images to cache are taken.
 */
public class ImageBackgroundFetcher {

    private static ImageBackgroundFetcher sInstance;

    private Context mContext;
    private LinkedList<String> mQueue = new LinkedList<String>();
    private boolean mIsLoading = false;
    private int mImageCount = 0;

    public static ImageBackgroundFetcher getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ImageBackgroundFetcher();
        }
        // Keeps the application context, since the single instance outlives the activities that
        // call it.
        sInstance.mContext = context.getApplicationContext();
        return sInstance;
    }

    public synchronized void addImageToLoadingQueue(String url) {
        // Duplicates are only checked against URLs still queued, so one already loaded can be
        // queued again. With a limit of 100, the 101st URL is ignored until cancelLoading resets
        // the count.
        if (!mQueue.contains(url) && mImageCount < ActivityMain.getConfig().getGlobalInformation().getAmountOfImagesToCache()) {
            mQueue.add(url);
            mImageCount++;
        }
        if (!mIsLoading) {
            loadNext();
        }
    }

    private synchronized void loadNext() {
        String url = mQueue.poll();
        // True while a load is in flight; false once poll finds the queue empty.
        mIsLoading = url != null;
        if (url != null) {
            // Sets up the image loader on first use when it has not been set up yet.
            if (!ImageLoader.getInstance().isInited()) {
                StoreImageHelper.initImageLoader(mContext);
            }
            ImageLoader.getInstance().loadImage(url, StoreImageHelper.getDisplayImageOptions(true).build(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    loadNext();
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // Failures and cancels also advance, so one bad URL never stalls the queue.
                    loadNext();
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    loadNext();
                }
            });
        }
    }

    /**
     * Drops the queued images (the one being loaded still finishes); the amount counts anew.
     */
    public synchronized void cancelLoading() {
        mQueue.clear();
        mImageCount = 0;
    }
}
