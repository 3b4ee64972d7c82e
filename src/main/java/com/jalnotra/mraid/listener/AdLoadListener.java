package com.jalnotra.mraid.listener;

import android.webkit.WebResourceResponse;

import com.jalnotra.mraid.MraidView;

/** Hears how an ad's web view loads, and the URLs that it asks for. */
public interface AdLoadListener {
	void loadDataError(int errorCode);

	void mraidViewLoaded(MraidView view);

	void onShouldOverride(String url);

	/**
	 * Return null to let the web view load the url itself.
	 */
	WebResourceResponse onShouldIntercept(String url);

	void onVisibilityChange(int visibility);
}
