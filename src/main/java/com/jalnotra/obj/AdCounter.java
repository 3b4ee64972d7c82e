package com.jalnotra.obj;

/** The counts of a received ad, and whether a tap asks before it opens the ad (downloadConfirm 1). */
public class AdCounter {
	private int displayCount;
	private int receiveCount;
	/**
	 * 1 asks before opening. readXML stores 0 when the answer has no downloadConfirm.
	 */
	private int downloadConfirm;

	public void setDisplayCount(int displayCount) {
		this.displayCount = displayCount;
	}

	public void setReceiveCount(int receiveCount) {
		this.receiveCount = receiveCount;
	}

	public int getDownloadConfirm() {
		return downloadConfirm;
	}

	public void setDownloadConfirm(int downloadConfirm) {
		this.downloadConfirm = downloadConfirm;
	}
}
