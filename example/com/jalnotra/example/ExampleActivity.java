/*
 * Requests an interstitial when the activity is created. Once the ad arrives, it prints the ad's
 * fields, shows the dialog and prints the dialog's view tree. It then replaces the activity's
 * content with a splash layout built from a copy of the ad's text and prints that tree too.
 * Callbacks arrive through the main looper, so whoever drives the looper sees done raised after
 * either outcome.
 */
package com.jalnotra.example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnotra.KyAdBaseView;
import com.jalnotra.galribex.KyAdInstlView;
import com.jalnotra.obj.AdSize;
import com.jalnotra.obj.AdsBean;
import com.jalnotra.spread.SpreadAdLayout;

/**
 * What an app does with the SDK: it asks for an interstitial from the ad server at the setting
 * ad.address, shows it once it is received, then builds a splash layout from that ad's text.
 */
public class ExampleActivity extends Activity {
	/**
	 * Raised after the splash is shown or after a failed connection, never by a click;
	 * ExampleLauncher polls it between looper idles to know when to stop.
	 */
	boolean done;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to localhost:8089 when no ad.address property is set; ExampleLauncher prints
		// the same default when no answer comes.
		String address = System.getProperty("ad.address", "localhost:8089");
		final KyAdInstlView instl = new KyAdInstlView(this, "example-app", address, 1, 0, 0, null, false);
		instl.setInstlAdListener(new KyAdBaseView.InstlAdListener() {
			@Override
			public void onReceivedAd(KyAdBaseView view) {
				final AdsBean ad = view.adsBean;
				System.out.println("onReceivedAd: type " + ad.getAdType() + ", \"" + ad.getTitle() + "\", " + ad.getAdLink());
				// The dialog's view is built right after this call returns.
				new Handler().post(() -> {
					// showInstl's result is printed as it stands; per the tests, a call made while
					// the dialog shows cancels it and returns false.
					System.out.println("showInstl: " + (instl.showInstl(ExampleActivity.this) ? "the dialog shows" : "not shown"));
					print(instl.getDialogView(), "  ");
					// showSplash calls setContentView, so the splash replaces the activity's
					// content after the dialog has been asked to show.
					showSplash(ad);
					done = true;
				});
			}

			@Override
			public void onConnectFailed(KyAdBaseView view, String msg) {
				System.out.println("onConnectFailed: " + msg);
				done = true;
			}

			@Override
			public void onAdClicked(KyAdBaseView view) {
				System.out.println("onAdClicked");
			}
		});
	}

	private void showSplash(AdsBean received) {
		// Only the text fields, action type and link are copied; image, HTML, sizes and ad type
		// keep their defaults (null or 0) in the splash's bean.
		AdsBean ad = new AdsBean();
		ad.setTitle(received.getTitle());
		ad.setSubTitle(received.getSubTitle());
		ad.setDesc(received.getDesc());
		ad.setActionType(received.getActionType());
		ad.setAdLink(received.getAdLink());
		// Left empty here; after buildView it holds the info card's pixel size, which is printed
		// below.
		AdSize size = new AdSize();
		SpreadAdLayout splash = new SpreadAdLayout(this);
		// The lambda returns false for every event, so this listener consumes none.
		splash.bind(ad, size, (v, event) -> false);
		RelativeLayout parent = new RelativeLayout(this);
		splash.buildView(parent, this, -1, -1, -1, 1, true, 2, null, null, null, null);
		setContentView(parent);
		System.out.println("splash layout, info card " + size.getWidth() + "x" + size.getHeight() + ":");
		print(parent, "  ");
	}

	/**
	 * Walks the tree depth first, adding two spaces per level, so a TextView inside the root
	 * prints at four spaces. An id is shown only when positive, which leaves out View.NO_ID (-1),
	 * and a TextView's text is quoted.
	 */
	private static void print(View view, String indent) {
		System.out.println(indent + view.getClass().getSimpleName() + (view.getId() > 0 ? " #" + view.getId() : "")
				+ (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
