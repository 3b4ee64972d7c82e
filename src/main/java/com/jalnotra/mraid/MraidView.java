/*
 * Wraps one WebView that fills this RelativeLayout, with JavaScript and file access on, and calls
 * the load listener's mraidViewLoaded whenever a page finishes. Because the WebView holds one
 * client, a later setViewClient call stops those load calls.
 */
package com.jalnotra.mraid;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.jalnotra.mraid.listener.AdEventListener;
import com.jalnotra.mraid.listener.AdLoadListener;

/** A view that holds an ad's WebView and tells the load listener when its page is loaded. */
public class MraidView extends RelativeLayout {
	private final WebView webView;

	public MraidView(Context context, final AdLoadListener loadListener, AdEventListener eventListener, boolean isInterstitial) {
		super(context);
		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		setViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// With a null listener, finished pages are reported to no one.
				if (loadListener != null)
					loadListener.mraidViewLoaded(MraidView.this);
			}
		});
		// FILL_PARENT both ways, so the web view takes whatever size the parent gives this layout.
		addView(webView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}

	public WebView getWebView() {
		return webView;
	}

	/**
	 * Replaces the web view's only client, including the one set in the constructor.
	 */
	public void setViewClient(WebViewClient client) {
		webView.setWebViewClient(client);
	}
}
