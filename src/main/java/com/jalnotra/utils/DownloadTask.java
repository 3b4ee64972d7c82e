package com.jalnotra.utils;

/** Sends a display or click report (content) to the ad server's report address. */
public class DownloadTask implements Runnable {
	private final String content;
	private final String url;

	public DownloadTask(String content, String url, boolean report) {
		this.content = content;
		this.url = url;
	}

	@Override
	public void run() {
		AdViewUtils.kyPostResponse(url, content);
	}
}
