/*
 * Shows one gallery image through an ImageView that starts in FIT_CENTER and, once the image has
 * loaded, switches to MATRIX so touch gestures can move and scale it. The listener stores a fit
 * matrix and copies it into the working matrix. handleTouch then edits that working matrix from a
 * snapshot taken at each gesture start. After every handled event it tells the hosting
 * ActivityGallery whether paging may run, which requires the hosting activity to be an
 * ActivityGallery.
 */
package de.zenletra.appframework.fragments;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.zenletra.appframework.ActivityGallery;
import de.zenletra.appframework.Constants;
import de.zenletra.appframework.helper.StoreImageHelper;

/**
 * One page of the gallery: the image of the url in the arguments, fitted to the screen. Two fingers
 * zoom it (up to IMG_MAX_SCALE), one finger moves a zoomed image; while it is zoomed the pager
 * does not page.
 */
public class ImageFragment extends Fragment {
    private ImageView mImageView;
    /**
     * Transform applied to the image; it is rebuilt from mSavedMatrix on each move, so offsets
     * never accumulate across events.
     */
    private Matrix mMatrix = new Matrix();
    private Matrix mSavedMatrix = new Matrix();
    /**
     * Current gesture: IMG_NONE, IMG_DRAG or IMG_ZOOM.
     */
    private int mMode = Constants.IMG_NONE;
    private PointF mStart = new PointF();
    private PointF mMid = new PointF();
    /**
     * Finger spacing when the pinch began; the zoom factor is the current spacing divided by this.
     */
    private float mOldDistance = 1f;
    /**
     * Scale relative to the fitted image, so IMG_MIN_SCALE means fitted; mSavedScale holds it at
     * the start of a pinch.
     */
    private float mScale = Constants.IMG_MIN_SCALE;
    private float mSavedScale = Constants.IMG_MIN_SCALE;
    /**
     * The matrix that fits the image into the view, the state of scale IMG_MIN_SCALE.
     */
    private Matrix mFitMatrix = new Matrix();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mImageView = new ImageView(getActivity());
        mImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        String url = getArguments().getString(Constants.BUNDLE_GALLERY_IMG_URL);
        boolean cacheImages = getArguments().getBoolean(Constants.BUNDLE_CACHE_IMAGES);

        // The ImageLoader singleton must be initialised before displayImage.
        if (!ImageLoader.getInstance().isInited()) {
            StoreImageHelper.initImageLoader(getActivity());
        }
        ImageLoader.getInstance().displayImage(url, mImageView, StoreImageHelper.getDisplayImageOptions(cacheImages).build(),
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // From now on the image is placed by the matrix, starting fitted.
                        mFitMatrix.setRectToRect(new RectF(0, 0, loadedImage.getWidth(), loadedImage.getHeight()),
                                new RectF(0, 0, mImageView.getWidth(), mImageView.getHeight()), Matrix.ScaleToFit.CENTER);
                        mMatrix.set(mFitMatrix);
                        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
                        mImageView.setImageMatrix(mMatrix);
                    }
                });

        mImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleTouch(event);
            }
        });
        return mImageView;
    }

    public ImageView getImageView() {
        return mImageView;
    }

    private boolean handleTouch(MotionEvent event) {
        // Until the image has loaded the view is still FIT_CENTER; returning false leaves the
        // touch unhandled here.
        if (mImageView.getScaleType() != ImageView.ScaleType.MATRIX) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Snapshot and start point, so a drag is measured from where the finger went down.
                mSavedMatrix.set(mMatrix);
                mStart.set(event.getX(), event.getY());
                mMode = Constants.IMG_DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mOldDistance = distance(event);
                // A pinch starts only when the fingers are farther apart than
                // IMG_SWIPE_MIN_DISTANCE; otherwise the previous mode stays.
                if (mOldDistance > Constants.IMG_SWIPE_MIN_DISTANCE) {
                    mSavedMatrix.set(mMatrix);
                    mSavedScale = mScale;
                    mMid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    mMode = Constants.IMG_ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A fitted image is not dragged.
                if (mMode == Constants.IMG_DRAG && mScale > Constants.IMG_MIN_SCALE) {
                    mMatrix.set(mSavedMatrix);
                    mMatrix.postTranslate(event.getX() - mStart.x, event.getY() - mStart.y);
                } else if (mMode == Constants.IMG_ZOOM) {
                    float factor = distance(event) / mOldDistance;
                    // For example, mSavedScale 1.5 and fingers going from 100 to 200 px apart give
                    // factor 2 and scale 3, before the clamp to IMG_MIN_SCALE..IMG_MAX_SCALE.
                    float newScale = Math.max(Constants.IMG_MIN_SCALE, Math.min(Constants.IMG_MAX_SCALE, mSavedScale * factor));
                    mMatrix.set(mSavedMatrix);
                    // The ratio to the saved scale is applied to the saved matrix around the pinch
                    // midpoint; in the example 3 / 1.5 = 2.
                    mMatrix.postScale(newScale / mSavedScale, newScale / mSavedScale, mMid.x, mMid.y);
                    mScale = newScale;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends the gesture, so the remaining finger does not drag until
                // it goes down again.
                mMode = Constants.IMG_NONE;
                if (mScale <= Constants.IMG_MIN_SCALE) {
                    // Back at fitted scale the fit matrix is restored, which drops any leftover
                    // offset.
                    mMatrix.set(mFitMatrix);
                }
                break;
            default:
                break;
        }
        mImageView.setImageMatrix(mMatrix);
        // A zoomed image keeps the touches; the pager pages again once it is back at its size.
        ((ActivityGallery) getActivity()).setPagingEnabled(mScale <= Constants.IMG_MIN_SCALE);
        return true;
    }

    /**
     * Spacing of pointers 0 and 1; it is called only while a second pointer is down.
     */
    private float distance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
