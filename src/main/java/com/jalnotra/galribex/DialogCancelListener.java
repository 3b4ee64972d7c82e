package com.jalnotra.galribex;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

/** Frees the ad's view from the cancelled dialog, so that the next showInstl can show it again. */
public class DialogCancelListener implements DialogInterface.OnCancelListener {
	private final KyAdInstlView owner;

	public DialogCancelListener(KyAdInstlView owner, Context context) {
		this.owner = owner;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// A view can have only one parent. If it stayed in the old dialog, adding it to a new one
		// would throw IllegalStateException.
		View view = owner.getDialogView();
		if (view != null && view.getParent() != null)
			((ViewGroup) view.getParent()).removeView(view);
	}
}
