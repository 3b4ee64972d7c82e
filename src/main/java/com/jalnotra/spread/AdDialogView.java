package com.jalnotra.spread;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnotra.interfaces.AdClickListener;
import com.jalnotra.mraid.MraidView;
import com.jalnotra.mraid.listener.AdEventListener;
import com.jalnotra.mraid.listener.AdLoadListener;
import com.jalnotra.obj.AdsBean;

import java.util.HashMap;

/**
 * The interstitial dialog's view, sized by the "width" and "height" of layout: the picture for
 * an image ad (type 2), else a web view, with a close control at its top right.
 */
public class AdDialogView extends RelativeLayout {
	private ImageView imageView;
	private MraidView mraidView;
	private AdClickListener adListener;
	private float downX, downY;

	/**
	 * layout must map "width" and "height" to Integers; a missing key throws NullPointerException
	 * when unboxed. calcDialogLayout builds such a map.
	 */
	public AdDialogView(Context context, HashMap layout, int adType, AdLoadListener loadListener, AdEventListener eventListener) {
		super(context);
		View content;
		if (adType == 2) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			content = imageView;
		} else {
			mraidView = new MraidView(context, loadListener, eventListener, true);
			content = mraidView.getWebView();
		}
		// Only the content hears taps, not the close control. An UP with no DOWN before it reports
		// 0,0, and a cancelled gesture reports nothing.
		content.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downX = event.getX();
					downY = event.getY();
				} else if (event.getAction() == MotionEvent.ACTION_UP && adListener != null) {
					adListener.onViewClicked(downX, downY, event.getX(), event.getY());
				}
				// The picture takes the whole tap; a web view still handles its own.
				return imageView != null;
			}
		});
		// For a web ad the MraidView wrapper is added. Child 0 is always the content and child 1
		// the close control; the tests rely on this order.
		addView(imageView != null ? imageView : mraidView,
				new LayoutParams((Integer) layout.get("width"), (Integer) layout.get("height")));

		TextView closeBtn = new TextView(context);
		closeBtn.setText("关闭");
		closeBtn.setTextColor(Color.WHITE);
		// ARGB: black at alpha 0x99, about 60%.
		closeBtn.setBackgroundColor(Color.parseColor("#99000000"));
		// In pixels, not dp.
		closeBtn.setPadding(16, 8, 16, 8);
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adListener != null)
					adListener.onCloseBtnClicked();
			}
		});
		LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		closeParams.addRule(ALIGN_PARENT_TOP);
		closeParams.addRule(ALIGN_PARENT_RIGHT);
		addView(closeBtn, closeParams);
	}

	public void setAdListener(AdClickListener listener) {
		adListener = listener;
	}

	/** Shows the picture at imagePath in an image ad; a web view's content is loaded by its owner. */
	public void setAdContent(AdsBean adsBean, String imagePath) {
		// Does nothing for a web ad or a null path. A file that cannot be decoded leaves the image
		// empty.
		if (imageView != null && imagePath != null)
			imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
	}

	/** The web view, or null for an image ad. */
	public WebView getWebView() {
		return mraidView != null ? mraidView.getWebView() : null;
	}

	public MraidView getInnerView() {
		return mraidView;
	}
}
