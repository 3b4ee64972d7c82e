package com.jalnotra.mraid.listener;

import com.jalnotra.mraid.MraidView;

/** Hears what an MRAID ad asks of the device. */
public interface AdEventListener {
	/**
	 * The native-feature calls get the url that the ad sent.
	 */
	void mraidViewExpand(MraidView view);

	void mraidNativeFeatureCallTel(String url);

	void mraidNativeFeatureDownload(String url);

	void mraidNativeFeatureOpenBrowser(String url);

	void mraidNativeFeatureSendSms(String url);
}
