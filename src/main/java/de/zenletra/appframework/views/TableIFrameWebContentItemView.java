package de.zenletra.appframework.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.oscard.app.R;

import de.zenletra.appframework.entities.CustomEntity;
import de.zenletra.appframework.entities.TableIFrameWebContentItem;
import de.zenletra.appframework.helper.CustomOnScrollChangedListener;

/**
 * Item with embedded web content (e.g. a video iframe). When it is scrolled out of the page the
 * content is loaded anew, which stops what is playing.
 */
@SuppressLint("ViewConstructor")
public class TableIFrameWebContentItemView extends StyledFrameLayout {
	private TableIFrameWebContentItem mItem;
	private WebviewParagraph mWebView;
	private ColoredFrameLayout mBorder;

	/**
	 * Told when the view has left the visible part of the page.
	 */
	public interface ScrollOutOfScreenListener {
		void viewScrolledOfScreen();
	}

	public TableIFrameWebContentItemView(Context context, boolean isTableTypeGrouped, boolean cacheImages) {
		super(context, isTableTypeGrouped, cacheImages);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void injectData(CustomEntity customEntity) {
		mItem = (TableIFrameWebContentItem) customEntity;

		mBorder = new ColoredFrameLayout(getContext());
		mBorder.setId(R.id.border);
		setLayout(mBorder);

		mWebView = new WebviewParagraph(getContext());
		mWebView.setScrollable(mItem.isScrollable());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setVerticalScrollBarEnabled(mItem.isScrollable());
		// The content is loaded before the view is sized and added.
		loadContent();

		// The height is given in dp, or follows the aspect ratio at the full screen width.
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		float density = getResources().getDisplayMetrics().density;
		// A height in dp wins: 200 at density 2 gives 400 px. Else 16:9 on a screen 1080 px wide
		// gives 1080 * 9 / 16 = 607 px. Without either, the height wraps the content.
		if (mItem.getHeight() > 0) {
			height = (int) (mItem.getHeight() * density);
		} else if (mItem.getAspectRatioWidth() > 0 && mItem.getAspectRatioHeight() > 0) {
			height = (int) (getResources().getDisplayMetrics().widthPixels * mItem.getAspectRatioHeight() / mItem.getAspectRatioWidth());
		}
		mBorder.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

		// Unlike the form items, this view adds its layout already in injectData.
		addView(getLayout());
	}

	private void loadContent() {
		// Loaded from the string with no base url.
		mWebView.loadDataWithBaseURL(null, mItem.getIframeContent(), "text/html", "utf-8", null);
	}

	/**
	 * Once on the page, the view watches the page's scroll view for being scrolled out.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ViewParent parent = getParent();
		// Walks up to the nearest ScrollView; without one no listener is added and the content
		// keeps playing when scrolled away.
		while (parent != null && !(parent instanceof ScrollView)) {
			parent = parent.getParent();
		}
		if (parent != null) {
			ScrollView scrollView = (ScrollView) parent;
			scrollView.getViewTreeObserver().addOnScrollChangedListener(new CustomOnScrollChangedListener(
					scrollView, mBorder, new ScrollOutOfScreenListener() {
						@Override
						public void viewScrolledOfScreen() {
							// Loading the content anew replaces the page, which stops what is
							// playing.
							loadContent();
						}
					}, false));
		}
	}
}
