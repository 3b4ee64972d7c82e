package com.jalnotra.interfaces;

/** Hears the ad dialog's close control and the taps on the ad. */
public interface AdClickListener {
	void onCloseBtnClicked();

	/**
	 * Press and release points in the tapped view's own coordinates.
	 */
	void onViewClicked(float downX, float downY, float upX, float upY);
}
