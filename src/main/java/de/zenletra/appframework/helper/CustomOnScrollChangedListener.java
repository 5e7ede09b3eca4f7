/*
 * Watches a scroll view and reacts once to a tracked view's visibility, then unregisters itself.
 * In trigger mode it clicks the Action when the view first becomes visible; otherwise it notifies
 * the scroll-out listener when the view leaves the visible area. Removal targets the passed
 * ScrollView's tree observer, so the listener should be registered there.
 */
package de.zenletra.appframework.helper;

import android.graphics.Rect;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import de.zenletra.appframework.actions.Action;
import de.zenletra.appframework.views.ColoredFrameLayout;
import de.zenletra.appframework.views.TableIFrameWebContentItemView;

public class CustomOnScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener
{
    /**
     * Set before the click so repeated scroll events can't fire the action twice before removal
     * takes effect.
     */
    private boolean mReloadingData = false;
    private boolean mTriggerWhenVisible = false;
    private TableIFrameWebContentItemView.ScrollOutOfScreenListener mScrollOutOfScreenListener;
    private ScrollView mScrollView;
    private ColoredFrameLayout mReferingView;
    /**
     * Starts as the scroll view's hit rect but is overwritten by each getLocalVisibleRect call, so
     * it acts only as a reusable buffer.
     */
    private Rect mScrollBounds;
    private Action mAction = null;

    /**
     * Out-of-screen variant: no Action is set here, so it is meant for triggerWhenVisible false.
     */
    public CustomOnScrollChangedListener(ScrollView sv, ColoredFrameLayout referingView,
            TableIFrameWebContentItemView.ScrollOutOfScreenListener pScrollOutOfScreenListener, boolean triggerWhenVisible)
    {
        mScrollView = sv;
        mReferingView = referingView;
        mScrollOutOfScreenListener = pScrollOutOfScreenListener;
        mTriggerWhenVisible = triggerWhenVisible;
        mScrollBounds = new Rect();
        sv.getHitRect(mScrollBounds);
    }

    /**
     * Visibility-trigger variant: no out-of-screen listener is set, which the null check in the
     * other branch allows for.
     */
    public CustomOnScrollChangedListener(Action action, ScrollView sv, ColoredFrameLayout referingView, boolean triggerWhenVisible)
    {
        mAction = action;
        mScrollView = sv;
        mReferingView = referingView;
        mTriggerWhenVisible = triggerWhenVisible;
        mScrollBounds = new Rect();
        sv.getHitRect(mScrollBounds);
    }

    @Override
    public void onScrollChanged()
    {
        try
        {
            if (mTriggerWhenVisible)
            {
                // getLocalVisibleRect returns true once any part of the view is on screen, so even
                // one visible pixel triggers the click.
                if (!mReloadingData && mReferingView.getLocalVisibleRect(mScrollBounds))
                {
                    mReloadingData = true;
                    mAction.click(mReferingView);
                    removeScrollListener();
                }
            } else
            {
                // The view counts as gone only when none of it is visible.
                if (!mReferingView.getLocalVisibleRect(mScrollBounds))
                {
                    if (mScrollOutOfScreenListener != null)
                    {
                        mScrollOutOfScreenListener.viewScrolledOfScreen();
                    }
                    removeScrollListener();
                }
            }
        } catch (Exception e)
        {
            // Any failure during the check is printed and swallowed, leaving the listener
            // registered.
            e.printStackTrace();
        }
    }

    public void removeScrollListener()
    {
        mScrollView.getViewTreeObserver().removeOnScrollChangedListener(this);
    }
}
