package de.zenletra.appframework.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.zenletra.appframework.ActivityMain;
import de.zenletra.appframework.Constants;

/**
 * The page of ActionshowWebView (apiPoint "showWebView"): a WebView showing the "url" argument,
 * with the "header" argument as title. It loads nothing from the API.
 */
public class FragmentshowWebView extends FragmentgetPage {

	private WebView mWebView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		sActivity = (ActivityMain) getActivity();
		mArguments = getArguments();
		mWebView = new WebView(sActivity);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// links open inside the view, not in the browser
		mWebView.setWebViewClient(new WebViewClient());
		// The url argument is loaded as given; no header or fallback url is applied to it.
		mWebView.loadUrl(mArguments.getString(Constants.JSON_KEY_WEBVIEW_URL));
		String header = mArguments.getString(Constants.JSON_KEY_WEBVIEW_HEADER, "");
		// An empty or absent header leaves the activity's current title unchanged.
		if (!header.equals("")) {
			sActivity.setTitle(header);
		}
		// the web page has no options of its own
		sActivity.registerOptionsCallback(null);
		sActivity.supportInvalidateOptionsMenu();
		// The WebView itself is the fragment's view; no layout is inflated.
		mView = mWebView;
		return mView;
	}

	/**
	 * Nothing to load, since the page comes only from the url argument.
	 */
	@Override
	public void loadData() {
	}

	@Override
	public void refreshData() {
		// This reloads the page currently shown, which may be a followed link rather than the url
		// argument.
		mWebView.reload();
	}
}
