package de.zenletra.appframework.fragments;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager of the gallery; paging is switched off while an image is zoomed, so a drag moves the
 * image instead of the page.
 */
public class GalleryViewPager extends ViewPager {
    /**
     * Paging is on by default; only the zoom of an image switches it off.
     */
    private boolean mPagingEnabled = true;

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While paging is off, touches are neither intercepted nor handled here, so they reach the
        // image and the page stays put.
        return mPagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mPagingEnabled && super.onTouchEvent(event);
    }
}
