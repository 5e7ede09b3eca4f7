/*
 * A WebView that, once setScrollable(true) is called, asks its parents on each touch not to
 * intercept events, so it keeps the gesture inside scrolling containers.
 */
package de.zenletra.appframework.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class WebviewParagraph extends WebView {

	private boolean mScrollable = false;


	public WebviewParagraph(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}

	public WebviewParagraph(Context context) {
	    super(context);
	}

	public WebviewParagraph(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}

	public void setScrollable(boolean pScrollable) {
		this.mScrollable = pScrollable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(this.mScrollable) {
		
			// The request is repeated on every touch event because parents may clear it between
			// gestures.
			requestDisallowInterceptTouchEvent(true);
		
		}
		return super.onTouchEvent(event);
		
	}
}
