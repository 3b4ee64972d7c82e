/*
 * One ad as readXML fills it from the server's answer. Numeric elements that are absent become 0,
 * text ones stay null, and each '#$amp;' has already become '&'. ExampleActivity copies its text
 * fields into a fresh bean for the splash layout.
 */
package com.jalnotra.obj;

/** One ad as the ad server's answer describes it. */
public class AdsBean {
	/**
	 * Chooses the dialog's content: 2 gives an ImageView showing a downloaded picture, any other
	 * value a web view. readXML returns no bean when the answer's adType is missing or empty.
	 */
	private int adType;
	/**
	 * getLinkUrl returns this same field, so setting the link here changes both getters.
	 */
	private String adLink;
	private String imageUrl;
	private String htmlContent;
	/**
	 * 0 when the answer has no adWidth; the same holds for adHeight.
	 */
	private int adWidth;
	private int adHeight;
	private int displayType;
	private String title;
	private String subTitle;
	private String desc;
	/**
	 * Parsed as a number; ExampleActivity passes it on to the splash layout unchanged.
	 */
	private int actionType;

	public int getAdType() {
		return adType;
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	public String getAdLink() {
		return adLink;
	}

	public void setAdLink(String adLink) {
		this.adLink = adLink;
	}

	/** The splash layout's name for the ad's one link. */
	public String getLinkUrl() {
		return adLink;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getHtmlContent() {
		return htmlContent;
	}

	public void setHtmlContent(String htmlContent) {
		this.htmlContent = htmlContent;
	}

	public int getAdWidth() {
		return adWidth;
	}

	public void setAdWidth(int adWidth) {
		this.adWidth = adWidth;
	}

	public int getAdHeight() {
		return adHeight;
	}

	public void setAdHeight(int adHeight) {
		this.adHeight = adHeight;
	}

	public void setDisplayType(int displayType) {
		this.displayType = displayType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}
}
