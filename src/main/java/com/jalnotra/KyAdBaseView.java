package com.jalnotra;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.jalnotra.obj.AdCounter;
import com.jalnotra.obj.AdSize;
import com.jalnotra.obj.AdsBean;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.security.MessageDigest;
import java.util.HashMap;

/** The base of the SDK's ad views: the request and answer of the ad server, and the ad's dialog. */
public abstract class KyAdBaseView extends View {

	/** Hears what becomes of an ad request, and the ad's clicks. */
	public interface InstlAdListener {
		void onReceivedAd(KyAdBaseView view);

		void onConnectFailed(KyAdBaseView view, String msg);

		void onAdClicked(KyAdBaseView view);
	}

	protected int adSizeValue;
	protected int adWidth;
	protected int adHeight;
	protected int screenWidth;
	protected int screenHeight;
	public AdsBean adsBean;
	protected AdCounter adCounter;
	protected InstlAdListener instlAdListener;

	/**
	 * Bound to the main looper, so handlerMsgs runs on the main thread whichever thread calls
	 * notifyMsg. Returning true marks every message as handled.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
		handlerMsgs(msg);
		return true;
	});

	public KyAdBaseView(Context context) {
		super(context);
	}

	public void setInstlAdListener(InstlAdListener listener) {
		instlAdListener = listener;
	}

	protected abstract void onAdTapped(MotionEvent event, int x, int y, String url);

	protected abstract boolean isAdReady(Object pv);

	protected abstract boolean prepareAdResource(Object pv);

	public abstract String getAdIcon();

	public abstract String getAdLogo();

	public abstract void handlerMsgs(Message mg);

	/** Size 7 is the interstitial's; any other is a banner's. */
	protected void calcAdSize() {
		// Size 7 gives 600x500, the "600x500" that the test expects in the request; any other size
		// gives 320x50.
		adWidth = adSizeValue == 7 ? 600 : 320;
		adHeight = adSizeValue == 7 ? 500 : 50;
	}

	/** The MD5 of the request's fields, in hex. */
	protected String makeRequestToken(AdSize size) {
		// The fields are joined with no separator, so the server must join the same fields in the
		// same order. A null appId becomes "null". The token, imei and later fields are not
		// hashed.
		String text = size.getAppId() + size.getRequestMode() + size.getAdType() + size.getAdSize()
				+ size.getSequence() + size.getAppType();
		try {
			StringBuilder token = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")))
				token.append(String.format("%02x", b));
			return token.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are required on every Java platform, so this line is not expected to
			// run.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Writes <name>value</name> with the value HTML-escaped. A null value gives an empty element,
	 * e.g. "<appId></appId>".
	 */
	private static void tag(StringBuilder xml, String name, Object value) {
		xml.append('<').append(name).append('>').append(value == null ? "" : TextUtils.htmlEncode(value.toString()))
				.append("</").append(name).append('>');
	}

	/**
	 * The apply request. The element order is fixed, and ints are written in decimal, e.g.
	 * <testMode>0</testMode>.
	 */
	protected String writeApplyAdXml(AdSize size) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><application>");
		tag(xml, "appId", size.getAppId());
		tag(xml, "requestMode", size.getRequestMode());
		tag(xml, "adType", size.getAdType());
		tag(xml, "adSize", size.getAdSize());
		tag(xml, "sequence", size.getSequence());
		tag(xml, "appType", size.getAppType());
		tag(xml, "token", size.getToken());
		tag(xml, "imei", size.getImei());
		tag(xml, "resolution", size.getResolution());
		tag(xml, "testMode", size.getTestMode());
		tag(xml, "width", size.getWidth());
		tag(xml, "height", size.getHeight());
		return xml.append("</application>").toString();
	}

	/** The report of a display (flag 0) or a click (flag 1) of an ad. */
	public String getKyBuffer(AdSize size, AdsBean bean, int count, int sequence, int flag) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><report>");
		tag(xml, "appId", size.getAppId());
		tag(xml, "token", size.getToken());
		tag(xml, "imei", size.getImei());
		tag(xml, "adType", bean.getAdType());
		tag(xml, "adLink", bean.getAdLink());
		tag(xml, "count", count);
		tag(xml, "sequence", sequence);
		tag(xml, "flag", flag);
		return xml.append("</report>").toString();
	}

	private static int toInt(String value) {
		// Null or empty gives 0, and surrounding spaces are allowed. Other text throws
		// NumberFormatException, and because this runs outside readXML's try block, the exception
		// leaves readXML.
		return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value.trim());
	}

	/**
	 * Reads the ad server's answer, in which "#$amp;" stands for '&'. Returns null when it holds no
	 * ad; sets adCounter's download-confirm flag.
	 */
	protected AdsBean readXML(String xml) {
		HashMap<String, String> values = new HashMap<String, String>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			String name = null;
			// Text is stored under the innermost open tag. Text after an end tag is dropped, and a
			// tag seen twice keeps its last text.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG)
					name = parser.getName();
				else if (event == XmlPullParser.END_TAG)
					name = null;
				else if (event == XmlPullParser.TEXT && name != null)
					values.put(name, parser.getText().replace("#$amp;", "&"));
			}
		} catch (Exception e) {
			// A malformed answer gives null, the same result as an answer with no ad.
			e.printStackTrace();
			return null;
		}
		// adType marks an ad. Without it, adCounter is left unchanged.
		if (TextUtils.isEmpty(values.get("adType")))
			return null;
		AdsBean bean = new AdsBean();
		bean.setAdType(toInt(values.get("adType")));
		bean.setAdLink(values.get("adLink"));
		bean.setImageUrl(values.get("imageUrl"));
		bean.setHtmlContent(values.get("htmlContent"));
		bean.setAdWidth(toInt(values.get("adWidth")));
		bean.setAdHeight(toInt(values.get("adHeight")));
		bean.setTitle(values.get("title"));
		bean.setSubTitle(values.get("subTitle"));
		bean.setDesc(values.get("desc"));
		bean.setActionType(toInt(values.get("actionType")));
		// adCounter must be set before an answer is read, or this line throws
		// NullPointerException. A missing tag gives 0.
		adCounter.setDownloadConfirm(toInt(values.get("downloadConfirm")));
		return bean;
	}

	/** Delivers a message to handlerMsgs on the main thread. */
	protected void notifyMsg(int what, String obj) {
		// Can be called from any thread.
		handler.obtainMessage(what, obj).sendToTarget();
	}

	/**
	 * The dialog's size: the ad's size (the requested size when the ad gives none) scaled to fit
	 * nine tenths of the screen. Keys "width" and "height".
	 */
	protected HashMap<String, Integer> calcDialogLayout(int width, int height) {
		// If either side is 0 or less, both sides fall back to the requested size. Example: a
		// 1080x1920 screen and a 600x500 ad give min(972/600, 1728/500) = 1.62, so 972x810. Small
		// ads are enlarged, and a zero screen size gives 0x0.
		if (width <= 0 || height <= 0) {
			width = adWidth;
			height = adHeight;
		}
		double scale = Math.min(screenWidth * 0.9 / width, screenHeight * 0.9 / height);
		HashMap<String, Integer> layout = new HashMap<String, Integer>();
		layout.put("width", (int) (width * scale));
		layout.put("height", (int) (height * scale));
		return layout;
	}

	/** Asks before the ad opens: OK goes on to onAdTapped. */
	protected void createConfirmDialog(Context context, String message, boolean cancelable) {
		// OK calls onAdTapped with a null event, -2, -2 and a null url, so onAdTapped must accept
		// these. Cancel only closes the dialog.
		new AlertDialog.Builder(context).setMessage(message != null ? message : "确定打开此广告吗？")
				.setCancelable(cancelable)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> onAdTapped(null, -2, -2, null))
				.setNegativeButton(android.R.string.cancel, null).show();
	}

	/** Shows the picture at path in webView, linked to link. */
	protected void loadWebImage(WebView webView, String path, String link, String width, String height) {
		String html = "<html><body style=\"margin:0\"><a href=\"" + TextUtils.htmlEncode(link == null ? "" : link)
				+ "\"><img src=\"file://" + path + "\" width=\"" + width + "\" height=\"" + height + "\"/></a></body></html>";
		webView.loadDataWithBaseURL("file:///", html, "text/html", "UTF-8", null);
	}
}
