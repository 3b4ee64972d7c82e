/*
 * Requests, prepares and shows an interstitial ad. The constructor fills an AdSize request bean
 * from the app id, ad size and screen resolution, then starts AdRequestTask on a background
 * thread. That task posts the request XML, parses the reply into adsBean, caches the ad image and
 * calls notifyMsg with code 0, 1 or 2, the same codes handlerMsgs handles. On code 0, handlerMsgs
 * tells instlAdListener and builds adDialogView, which showInstl then places in a non-cancelable
 * AlertDialog. A tap goes through onViewClicked or onAdTapped, which open the ad link and post a
 * click report on another thread.
 */
package com.jalnotra.galribex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.jalnotra.KyAdBaseView;
import com.jalnotra.mraid.MraidView;
import com.jalnotra.mraid.listener.AdLoadListener;
import com.jalnotra.mraid.listener.AdEventListener;
import com.jalnotra.interfaces.AdClickListener;
import com.jalnotra.obj.AdCounter;
import com.jalnotra.obj.AdSize;
import com.jalnotra.obj.AdsBean;
import com.jalnotra.spread.AdDialogView;
import com.jalnotra.utils.AdViewUtils;
import com.jalnotra.utils.DownloadTask;

import java.io.File;
import java.util.HashMap;

public class KyAdInstlView extends KyAdBaseView implements AdLoadListener, AdEventListener, AdClickListener {

	private String appId = null;
	private String address = null;
	AdSize applyBean = null;
	private String agentUrl = null;
	String agentUrl2 = null;
	private String testAgentUrl = null;
	private String responseText = null;
	private String applyXml = null;
	private String responseXml = null;
	private String cachedImagePath = null;
	private Thread requestThread = null;
	private AlertDialog instlDialog = null;
	Thread downloadThread = null;
	/**
	 * The constructor overwrites this with AdViewUtils.getImei, so the literal only lasts until
	 * construction.
	 */
	public String keyDev = "000000000000000";
	int statusCode = -1;
	private AdDialogView adDialogView;
	DownloadTask downloadTask;

	/**
	 * backGroundColor, textColor and logoPath are accepted but not read. The network request
	 * starts before the constructor returns.
	 */
	public KyAdInstlView(Context context, String appId, String address, int appType, int backGroundColor, int textColor, String logoPath, int adSize, boolean isTest) {
		super(context);
		this.appId = appId;
		this.address = address;
		this.keyDev = AdViewUtils.getImei(context);
		adSizeValue = adSize;
		// Runs before initApplyBean, which formats adWidth and adHeight into the request's size
		// string.
		calcAdSize();

		DisplayMetrics dm = this.getContext().getApplicationContext().getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		// The requested ad type is always 1 here.
		initApplyBean(appType, 1, isTest);

		// All network I/O runs off the calling thread, and results come back only through
		// notifyMsg.
		requestThread = new Thread(new AdRequestTask());
		requestThread.start();
	}

	public KyAdInstlView(Context context, String appId, String address, int appType, int backGroundColor, int textColor, String logoPath, boolean isTest) {
		// Same as the main constructor with adSize fixed at 7.
		this(context, appId, address, appType, backGroundColor, textColor, logoPath, 7, isTest);
	}

	/**
	 * An explicit appId wins. Otherwise the manifest meta-data key "APP_ID" is read. The result is
	 * null if neither exists or the package lookup fails.
	 */
	private String readAppId(Context context) {
		String appId = null;
		if (this.appId != null) {
			appId = this.appId;
		} else {
			try {
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				if (ai.metaData != null)
					appId = ai.metaData.getString("APP_ID");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return appId;
	}

	@Override
	protected final void onAdTapped(MotionEvent event, int x, int y, String url) {
		// A null or empty url falls back to the ad's own link. onViewClicked always passes null,
		// so its taps open adsBean.getAdLink().
		if (url == null || url.length() == 0)
			AdViewUtils.openWebBrowser(getContext(), adsBean.getAdLink());
		else
			AdViewUtils.openWebBrowser(getContext(), url);

		// url上传
		String clickReport = getKyBuffer(applyBean, adsBean, 1, 0, 1);

		// The click report is posted to agentUrl2 on a new thread for each tap, and downloadTask
		// and downloadThread are replaced every time.
		downloadTask = new DownloadTask(clickReport, agentUrl2, true);
		downloadThread = new Thread(downloadTask);
		downloadThread.start();

		if (instlAdListener != null)
			instlAdListener.onAdClicked(this);
	}

	@Override
	protected final boolean isAdReady(Object pv) {
		// Always reports not ready.
		return false;
	}

	@Override
	protected final boolean prepareAdResource(Object pv) {
		try {
			switch (this.adsBean.getAdType()) {
			case 2:
				final SharedPreferences sp = getContext().getSharedPreferences("sp_bitmap_local", Context.MODE_PRIVATE);
				if (adsBean.getImageUrl() != null && !adsBean.getImageUrl().trim().equals("")) {
					cachedImagePath = sp.getString(adsBean.getImageUrl(), null);
					if (cachedImagePath != null && cachedImagePath.length() > 0) {
						File f = new File(cachedImagePath);
						// A stored path whose file no longer exists is ignored, so the image is
						// downloaded again and the key is overwritten.
						if (f.exists())
							return true;
					}

					cachedImagePath = (String) AdViewUtils.getInputStreamOrPath(getContext(), adsBean.getImageUrl(), 1);
					if (cachedImagePath != null) {
						SharedPreferences.Editor editor = sp.edit();
						editor.putString(adsBean.getImageUrl(), cachedImagePath);
						// commit() writes synchronously; the caller in this file is AdRequestTask,
						// which runs off the UI thread.
						editor.commit();
						return true;
					}
				}
				return true;
			case 4:
				if (this.adsBean.getHtmlContent() != null && !TextUtils.isEmpty(adsBean.getHtmlContent())) {
					return true;
				}
				return false;
			default:
				final SharedPreferences sp1 = getContext().getSharedPreferences("sp_bitmap_local", Context.MODE_PRIVATE);
				if (adsBean.getImageUrl() != null && !adsBean.getImageUrl().trim().equals("")) {
					cachedImagePath = sp1.getString(adsBean.getImageUrl(), null);
					if (cachedImagePath != null && cachedImagePath.length() > 0) {
						File f = new File(cachedImagePath);
						if (f.exists())
							return true;
					}

					cachedImagePath = (String) AdViewUtils.getInputStreamOrPath(getContext(), adsBean.getImageUrl(), 1);
					if (cachedImagePath != null) {
						SharedPreferences.Editor editor = sp1.edit();
						editor.putString(adsBean.getImageUrl(), cachedImagePath);
						editor.commit();
						return true;
					}
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cachedImagePath != null)
			return true;
		return false;
	}

	/**
	 * HTML ads use the width and height the ad declares. Image ads decode only the bounds of the
	 * cached file, with no pixel memory. If that decode fails, BitmapFactory leaves outWidth and
	 * outHeight at -1.
	 */
	public void createInstlDialog(AdsBean adsBean) {
		try {
			int height = 0, width = 0;
			if (adsBean.getHtmlContent() != null && adsBean.getHtmlContent().length() > 0) {
				height = adsBean.getAdHeight();
				width = adsBean.getAdWidth();
			} else {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(cachedImagePath, opts);
				height = opts.outHeight;
				width = opts.outWidth;
			}

			// calcDialogLayout turns the content size into the layout map that AdDialogView is
			// built from.
			HashMap screenInfos = calcDialogLayout(width, height);

			adDialogView = new AdDialogView(getContext(), screenInfos, adsBean.getAdType(), this, this);
			adDialogView.setAdListener(this);
			adDialogView.setAdContent(adsBean, cachedImagePath);
			WebView webView = adDialogView.getWebView();
			if (webView != null) {
				adDialogView.getInnerView().setViewClient(new AdWebViewClient(this, webView));
			}
			// Type 2 adds nothing beyond setAdContent. Type 4 loads the HTML string, and every
			// other type renders the cached image through loadWebImage at full width and height.
			switch (adsBean.getAdType()) {
			case 2:
				break;
			case 4:

				if (adsBean.getHtmlContent() != null && adsBean.getHtmlContent().length() > 0) {
					// 填充html
					webView.loadData(adsBean.getHtmlContent(), "text/html; charset=UTF-8", null);
				}
				break;
			default:
				// 填充image
				loadWebImage(webView, cachedImagePath, adsBean.getAdLink(), "100%", "100%");
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public String getAdIcon() {
		return null;
	}

	@Override
	public String getAdLogo() {
		return null;
	}

	public View getDialogView() {
		return adDialogView;
	}

	public String getSpreadLogo() {
		return null;
	}

	@Override
	public void handlerMsgs(Message mg) {
		try {
			switch (mg.what) {
			case 0:
				// The listener hears onReceivedAd before createInstlDialog runs, so adDialogView
				// is assigned only after that callback returns.
				if (instlAdListener != null)
					instlAdListener.onReceivedAd(this);
				createInstlDialog(adsBean);
				break;
			// Codes 1 (reply parsed to no ad) and 2 (no reply) both become onConnectFailed. A null
			// message object is replaced by an empty string.
			case 1:
				if (mg.obj == null)
					mg.obj = "";
				if (instlAdListener != null)
					instlAdListener.onConnectFailed(this, mg.obj.toString());
				break;
			case 2:
				if (mg.obj == null)
					mg.obj = "";
				if (instlAdListener != null)
					instlAdListener.onConnectFailed(this, mg.obj.toString());
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * makeRequestToken is called once the first six fields are set; IMEI and resolution are added
	 * after the token.
	 */
	public void initApplyBean(final int appType, final int adType, boolean isTest) {
		applyBean = new AdSize();
		String appId = readAppId(getContext());
		applyBean.setAppId(appId);
		applyBean.setRequestMode(0);
		applyBean.setAdType(adType);
		applyBean.setAdSize(adWidth + "x" + adHeight);
		applyBean.setSequence(0);
		applyBean.setAppType(appType);
		applyBean.setToken(makeRequestToken(applyBean));
		applyBean.setImei(AdViewUtils.getImei(getContext()));
		int screenSize[] = AdViewUtils.getWidthAndHeight(getContext(), true);
		applyBean.setResolution(screenSize[0] + "x" + screenSize[1]);
		if (isTest) {
			applyBean.setTestMode(1);
		} else {
			applyBean.setTestMode(0);
		}

		// Three endpoints share the same host: agent1 for live requests, agent1_test when testMode
		// is 1, and agent2 for click reports.
		this.agentUrl = "http://" + this.address + "/nusoap/nusoap_agent1.php";
		this.agentUrl2 = "http://" + this.address + "/nusoap/nusoap_agent2.php";
		this.testAgentUrl = "http://" + this.address + "/nusoap/nusoap_agent1_test.php";
	}

	@Override
	public void loadDataError(int errorCode) {

	}

	@Override
	public void mraidNativeFeatureCallTel(String url) {

	}

	public void mraidNativeFeatureCreateCalendarEvent(String eventJSON) {

	}

	@Override
	public void mraidNativeFeatureDownload(String url) {

	}

	@Override
	public void mraidNativeFeatureOpenBrowser(String url) {

	}

	public void mraidNativeFeatureOpenDeeplink(String deeplink) {

	}

	@Override
	public void mraidNativeFeatureSendSms(String url) {

	}

	public void mraidNativeFeatureStorePicture(String url) {

	}

	public void mraidViewClose(MraidView view) {

	}

	@Override
	public void mraidViewExpand(MraidView view) {

	}

	@Override
	public void mraidViewLoaded(MraidView view) {

	}

	public boolean mraidViewResize(MraidView view, int width, int height, int offsetX, int offsetY) {
		return false;
	}

	@Override
	public void onCloseBtnClicked() {
		// Dismisses only a dialog that is currently showing, so repeated close clicks do nothing.
		if (instlDialog != null && instlDialog.isShowing())
			instlDialog.dismiss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key is consumed as "not handled" without reaching super.
		case KeyEvent.KEYCODE_BACK:
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public WebResourceResponse onShouldIntercept(String url) {
		return null;
	}

	@Override
	public void onShouldOverride(String url) {

	}

	@Override
	public void onViewClicked(float downX, float downY, float upX, float upY) {
		// 判断是否可以进行下载,DownloadService和AdviewWebView需个定义在Manifest.xml下
		if (adsBean.getAdLink() != null) {
			if (AdViewUtils.checkClickPermission(getContext(), "com.galribex.DownloadService",
					PackageManager.GET_SERVICES)) {
				if (AdViewUtils.checkClickPermission(getContext(), "com.galribex.AdviewWebView",
						PackageManager.GET_ACTIVITIES)) {
					// A downloadConfirm of 1 shows a confirmation dialog first. Any other value
					// opens the link at once, using -2 as placeholder coordinates.
					if (this.adCounter.getDownloadConfirm() == 1) {
						createConfirmDialog(getContext(), null, true);
					} else {
						onAdTapped(null, -2, -2, null);
					}
				}
			}
		}
	}

	@Override
	public void onVisibilityChange(int visibility) {

	}

	/**
	 * Runs on requestThread and writes its results straight into the owning view's fields.
	 */
	public final class AdRequestTask implements Runnable {

		private KyAdInstlView owner = KyAdInstlView.this;

		@Override
		public final void run() {
			owner.applyXml = owner.writeApplyAdXml(owner.applyBean);
			if (owner.applyXml != null) {
				if (owner.applyBean.getTestMode() == 1) {
					owner.responseText = AdViewUtils.kyPostResponse(testAgentUrl, owner.applyXml);
				} else {
					owner.responseText = AdViewUtils.kyPostResponse(owner.agentUrl, owner.applyXml);
				}
			}
			if (owner.responseText != null) {
				// For example, "a&amp;b\r\n" becomes "a#$amp;b" before readXML sees it.
				owner.responseXml = owner.responseText.replaceAll("\\n", "");
				owner.responseXml = owner.responseXml.replaceAll("\\r", "");
				owner.responseXml = owner.responseXml.replace("&amp;", "#$amp;");
				// Each response gets a fresh AdCounter, which onViewClicked later reads for
				// downloadConfirm.
				owner.adCounter = new AdCounter();
				if (owner.responseXml != null) {
					owner.adsBean = owner.readXML(owner.responseXml);
					// Ad type 1 gets display type 2 and ad type 2 gets display type 1. Other types
					// keep whatever readXML set.
					if(owner.adsBean != null && owner.adsBean.getAdType() == 1){
						owner.adsBean.setDisplayType(2);
					}else if(owner.adsBean != null && owner.adsBean.getAdType() == 2){
						owner.adsBean.setDisplayType(1);
					}
				} else {
					owner.adsBean = null;
				}
				if (owner.adsBean != null) {
					// The result of prepareAdResource is ignored, so code 0 is sent even if the
					// image could not be cached.
					owner.prepareAdResource(owner.adsBean);
					owner.adCounter.setDisplayCount(1);
					owner.adCounter.setReceiveCount(1);
					owner.notifyMsg(0, "OK");
				} else {
					// A non-null reply that parses to no ad sends code 1. A null reply sends code
					// 2 below.
					if (owner.responseXml != null) {
						owner.notifyMsg(1, "XMLCP IS NULL");
					}
				}
			} else {
				owner.notifyMsg(2, "RESULT IS NULL");
			}
		}
	}

	/**
	 * A null activity falls back to the view's own context. Calling this while the dialog is
	 * showing cancels it and returns false, so a second call acts as a close.
	 */
	public boolean showInstl(Activity activity) {
		Context context = (activity == null ? getContext() : activity);
		try {
			if (instlDialog != null && instlDialog.isShowing()) {
				instlDialog.cancel();
				return false;
			}
			instlDialog = new AlertDialog.Builder(context).create();
			// Neither the back key nor an outside touch can cancel the dialog; only code paths
			// such as onCloseBtnClicked end it.
			instlDialog.setCancelable(false);
			instlDialog.setCanceledOnTouchOutside(false);
			instlDialog.setOnCancelListener(new DialogCancelListener(this, context));
			instlDialog.setOnShowListener(new DialogShowListener(this, context));

			// The ad view is added after show(), into the shown dialog's window, centered and
			// wrap-content on a transparent background.
			instlDialog.show();
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			instlDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			instlDialog.getWindow().addContentView(adDialogView, params);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any exception while building or showing the dialog cancels it and reports failure.
		instlDialog.cancel();
		return false;
	}
}
