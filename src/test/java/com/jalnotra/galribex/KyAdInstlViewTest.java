/*
 * Runs the interstitial against a stub ad server on a free local port, loaded from a sample ad
 * file that single tests tweak. The tests cover image and HTML ads, showing and re-showing the
 * dialog, taps, the confirm prompt, the close control and two failures. Listener callbacks are
 * collected in order into heard, and the server keeps each request as a string beginning with its
 * path, which the assertions search. Tests wait by idling the main looper, where the SDK delivers
 * its results.
 */
package com.jalnotra.galribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalnotra.KyAdBaseView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class KyAdInstlViewTest {
	private AdServer server;
	private Activity activity;
	/**
	 * Index 0 is always the request's outcome; a click adds at index 1.
	 */
	private final List<String> heard = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port; tests read the real one from server.http.
		server = new AdServer(0, Path.of("stubs/sample-ad.properties"));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		// Stops with no delay so the next test's server starts fresh.
		server.http.stop(0);
	}

	private KyAdInstlView request(String appId, String address) {
		KyAdInstlView view = new KyAdInstlView(activity, appId, address, 1, 0, 0, null, false);
		view.setInstlAdListener(new KyAdBaseView.InstlAdListener() {
			public void onReceivedAd(KyAdBaseView v) { heard.add("received"); }
			public void onConnectFailed(KyAdBaseView v, String msg) { heard.add(msg); }
			public void onAdClicked(KyAdBaseView v) { heard.add("clicked"); }
		});
		// Returns at the first callback, success or failure, or when the wait runs out; callers
		// that need success check heard.get(0).
		await(() -> !heard.isEmpty());
		return view;
	}

	private KyAdInstlView receive() {
		KyAdInstlView view = request("app-1", "localhost:" + server.http.getAddress().getPort());
		assertEquals("received", heard.get(0));
		return view;
	}

	private void await(java.util.function.BooleanSupplier done) {
		// Idles the main looper every 20 ms until done holds or the clock passes the end mark; it
		// never fails by itself, leaving that to the assertion that follows.
		for (long end = SystemClock.uptimeMillis() + 10000; !done.getAsBoolean() && SystemClock.uptimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	private boolean reported(String flag) {
		// A report counts only if it went to the report path and carries the given flag: "0" for a
		// display, "1" for a click.
		return server.received.stream().anyMatch(r -> r.startsWith("/nusoap/nusoap_agent2.php") && r.contains("<flag>" + flag + "</flag>"));
	}

	private void tap(View view) {
		// Down and up at the same point (10,10), 10 ms apart, so onViewClicked gets identical down
		// and up coordinates.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	@Test
	public void imageAdIsReceivedAndItsPictureCached() {
		KyAdInstlView view = receive();
		// The first recorded request is the apply request; 600x500 is calcAdSize's interstitial
		// size.
		String apply = server.received.get(0);
		assertTrue(apply, apply.startsWith("/nusoap/nusoap_agent1.php") && apply.contains("<appId>app-1</appId>")
				&& apply.contains("<adSize>600x500</adSize>"));
		// The picture's cached path is looked up in the sp_bitmap_local preferences under the
		// image URL.
		String path = activity.getSharedPreferences("sp_bitmap_local", 0).getString(view.adsBean.getImageUrl(), null);
		assertTrue(new File(path).length() > 0);
		assertEquals("https://example.com/app?from=ad&id=1", view.adsBean.getAdLink());
		// No web view means the dialog was built for an image ad.
		assertNull(((com.jalnotra.spread.AdDialogView) view.getDialogView()).getWebView());
	}

	@Test
	public void htmlAdIsReceivedIntoAWebView() {
		server.ad.setProperty("adType", "4");
		// The '&' has to survive the trip through the server's XML answer into the bean.
		server.ad.setProperty("htmlContent", "<p>a & b</p>");
		KyAdInstlView view = receive();
		assertEquals("<p>a & b</p>", view.adsBean.getHtmlContent());
		assertNotNull(((com.jalnotra.spread.AdDialogView) view.getDialogView()).getWebView());
	}

	@Test
	public void showInstlShowsTheDialogAndASecondCallCancelsIt() {
		KyAdInstlView view = receive();
		assertTrue(view.showInstl(activity));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		await(() -> reported("0"));
		// The display report (flag 0) is sent by DialogShowListener once the dialog shows.
		assertTrue(dialog.isShowing() && reported("0"));
		// The second call cancels the dialog; once the looper idles, DialogCancelListener has
		// detached the ad's view, so the third call can show it again.
		assertFalse(view.showInstl(activity));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertNull(view.getDialogView().getParent());
		assertTrue(view.showInstl(activity));
	}

	@Test
	public void tapOpensTheLinkAndReportsTheClick() {
		KyAdInstlView view = receive();
		view.showInstl(activity);
		// Child 0 is the ad content and child 1 the close control, in the order AdDialogView adds
		// them.
		tap(((ViewGroup) view.getDialogView()).getChildAt(0));
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals("https://example.com/app?from=ad&id=1", opened.getDataString());
		await(() -> reported("1"));
		assertTrue(reported("1"));
		// The click callback follows "received".
		assertEquals("clicked", heard.get(1));
	}

	@Test
	public void confirmFlagAsksBeforeTheLinkOpens() {
		// With downloadConfirm 1, a tap raises a confirm dialog instead of opening the link; only
		// its OK button goes on to open it.
		server.ad.setProperty("downloadConfirm", "1");
		KyAdInstlView view = receive();
		view.showInstl(activity);
		AlertDialog instl = ShadowAlertDialog.getLatestAlertDialog();
		tap(((ViewGroup) view.getDialogView()).getChildAt(0));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirm != instl && confirm.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void closeControlDismissesTheDialog() {
		KyAdInstlView view = receive();
		view.showInstl(activity);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((ViewGroup) view.getDialogView()).getChildAt(1).performClick();
		// The close control dismisses the dialog at once, with no looper idle needed.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void failuresReachTheListener() throws Exception {
		int port = server.http.getAddress().getPort();
		// With the server stopped, the request gets no answer and the listener hears "RESULT IS
		// NULL".
		server.http.stop(0);
		request("app-1", "localhost:" + port);
		assertEquals("RESULT IS NULL", heard.get(0));
		heard.clear();
		server = new AdServer(0, Path.of("stubs/sample-ad.properties"));
		// With a running server but an empty app id, the listener hears a different message.
		request("", "localhost:" + server.http.getAddress().getPort());
		assertEquals("XMLCP IS NULL", heard.get(0));
	}
}
