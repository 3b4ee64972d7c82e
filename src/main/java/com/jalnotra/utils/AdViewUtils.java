package com.jalnotra.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Static helpers for device data, downloads and posting to the ad server.
 */
public class AdViewUtils {

	/** The device's id (apps can no longer read the IMEI itself), or zeros when it has none. */
	public static String getImei(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Fifteen zeros, the length of an IMEI.
		return id != null ? id : "000000000000000";
	}

	public static void openWebBrowser(Context context, String url) {
		// NEW_TASK lets a non-Activity context start the browser. If no app can open the url,
		// ActivityNotFoundException is thrown.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Downloads url. Type 1 saves it in the cache folder and returns the file's path; any other
	 * type returns the open stream. Returns null when the download fails.
	 */
	public static Object getInputStreamOrPath(Context context, String url, int type) {
		try {
			// For any type other than 1, the caller must close the returned stream.
			InputStream in = new URL(url).openStream();
			if (type != 1)
				return in;
			// The name comes from the url's hash, e.g. hash -1 gives "ad_ffffffff". The same url
			// overwrites its file, and two urls with the same hash share one file.
			File file = new File(context.getCacheDir(), "ad_" + Integer.toHexString(url.hashCode()));
			// A failure partway through leaves a partial file and returns null.
			try (OutputStream out = new FileOutputStream(file)) {
				copy(in, out);
			}
			return file.getPath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Tells whether the app's manifest declares className among the components that flags asks for. */
	public static boolean checkClickPermission(Context context, String className, int flags) {
		try {
			// flags should be GET_SERVICES or GET_ACTIVITIES; any other value reads activities,
			// which are null unless asked for. className must be the fully qualified name.
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
			ComponentInfo[] components = flags == PackageManager.GET_SERVICES ? info.services : info.activities;
			if (components != null)
				for (ComponentInfo component : components)
					if (className.equals(component.name))
						return true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	/** The screen's pixel size; when portrait, the shorter side comes first. */
	public static int[] getWidthAndHeight(Context context, boolean portrait) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// E.g. 1080x1920 in either orientation gives {1080,1920} in portrait and {1920,1080} in
		// landscape.
		int small = Math.min(dm.widthPixels, dm.heightPixels);
		int large = Math.max(dm.widthPixels, dm.heightPixels);
		return portrait ? new int[] { small, large } : new int[] { large, small };
	}

	/** Posts body to url and returns the answer, or null when there is none. */
	public static String kyPostResponse(String url, String body) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// 10 s each for connecting and reading. A null body, a failure or any status but 200
			// gives null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes("UTF-8"));
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			copy(conn.getInputStream(), answer);
			// Decoded as UTF-8 whatever the response headers say.
			return answer.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		// Closes in but not out. Stops when read returns -1.
		try (InputStream input = in) {
			byte[] buffer = new byte[8192];
			for (int n; (n = input.read(buffer)) > 0;)
				out.write(buffer, 0, n);
		}
	}

	public static double getDensity(Context context) {
		// E.g. 3.0 on xxhdpi.
		return context.getResources().getDisplayMetrics().density;
	}

	public static ColorDrawable getColorDrawable(Context context, String color) {
		// An unknown color string throws IllegalArgumentException.
		return new ColorDrawable(Color.parseColor(color));
	}

	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// 0 when the platform has no such dimension.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
