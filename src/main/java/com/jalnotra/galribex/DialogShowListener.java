/*
 * Each time the interstitial's dialog shows, builds a report from the owner's request and ad and
 * posts it on a new thread, so the UI thread does not wait on the network. The new task and thread
 * are stored on the owner, replacing any earlier ones.
 */
package com.jalnotra.galribex;

import android.content.Context;
import android.content.DialogInterface;

import com.jalnotra.utils.DownloadTask;

/** Sends the display report (flag 0) when the interstitial's dialog shows. */
public class DialogShowListener implements DialogInterface.OnShowListener {
	private final KyAdInstlView owner;

	public DialogShowListener(KyAdInstlView owner, Context context) {
		this.owner = owner;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		// Per getKyBuffer's signature, this is count 1, sequence 0, flag 0.
		String report = owner.getKyBuffer(owner.applyBean, owner.adsBean, 1, 0, 0);
		owner.downloadTask = new DownloadTask(report, owner.agentUrl2, true);
		owner.downloadThread = new Thread(owner.downloadTask);
		owner.downloadThread.start();
	}
}
