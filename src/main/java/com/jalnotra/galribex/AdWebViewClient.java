package com.jalnotra.galribex;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Hands the URLs that the ad's web view asks for to the ad view, which opens none in the dialog. */
public class AdWebViewClient extends WebViewClient {
	private final KyAdInstlView owner;

	public AdWebViewClient(KyAdInstlView owner, WebView webView) {
		this.owner = owner;
	}

	/**
	 * Returning true keeps every navigation out of the web view; the owner decides what happens to
	 * the url.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		owner.onShouldOverride(url);
		return true;
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		// A null return lets the web view load the url itself.
		return owner.onShouldIntercept(url);
	}
}
