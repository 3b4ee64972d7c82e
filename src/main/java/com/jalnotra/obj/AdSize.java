/*
 * Holds the request's fields. writeApplyAdXml sends each one as an element of the same name, with
 * null strings sent as empty elements and unset ints as 0. makeRequestToken hashes appId through
 * appType, so the token must be set after those six fields, and changing any of them leaves it
 * stale.
 */
package com.jalnotra.obj;

/**
 * The ad request sent to the ad server. SpreadAdLayout also writes the pixel size of the built
 * info card into width and height.
 */
public class AdSize {
	private String appId;
	private int requestMode;
	private int adType;
	/**
	 * Text rather than a number; the tests expect the interstitial's request to carry it as
	 * 600x500.
	 */
	private String adSize;
	private int sequence;
	private int appType;
	/**
	 * The hex MD5 of appId, requestMode, adType, adSize, sequence and appType, joined as text with
	 * no separator.
	 */
	private String token;
	private String imei;
	private String resolution;
	/**
	 * Sent as a number in the testMode element; unset it is 0.
	 */
	private int testMode;
	/**
	 * Written into both the request's width element and, by SpreadAdLayout, the built card's size,
	 * so a bean reused across the two carries whichever was set last.
	 */
	private int width;
	private int height;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public int getRequestMode() {
		return requestMode;
	}

	public void setRequestMode(int requestMode) {
		this.requestMode = requestMode;
	}

	public int getAdType() {
		return adType;
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	public String getAdSize() {
		return adSize;
	}

	public void setAdSize(String adSize) {
		this.adSize = adSize;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public int getAppType() {
		return appType;
	}

	public void setAppType(int appType) {
		this.appType = appType;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public int getTestMode() {
		return testMode;
	}

	public void setTestMode(int testMode) {
		this.testMode = testMode;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
