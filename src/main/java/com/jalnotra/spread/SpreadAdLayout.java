/*
 * Assembles the view tree for a full-screen ad inside a caller's RelativeLayout: an ad area
 * (image, MRAID web view, or a native title and description card), an optional bottom cover image,
 * a caption strip, a close layer and optional corner overlay images. bind must run first, because
 * it supplies the ad data, the size object and the touch listener that buildView and
 * buildInfoLayout read. buildView picks sizes from the layout style and places views by the
 * position code. It then adds the close layer and the overlays. buildInfoLayout supplies the
 * native card for layout style 2 and writes that card's size back into the bound AdSize. Views
 * find each other through fixed numeric ids set in buildView, which addImage uses to locate the
 * content area and its anchor.
 */
package com.jalnotra.spread;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnotra.mraid.MraidView;
import com.jalnotra.mraid.listener.AdEventListener;
import com.jalnotra.mraid.listener.AdLoadListener;
import com.jalnotra.obj.AdSize;
import com.jalnotra.obj.AdsBean;
import com.jalnotra.utils.AdViewUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Nothing is ever added to this layout itself; it works as a builder whose fields keep the views
 * of the most recent buildView call.
 */
public final class SpreadAdLayout extends RelativeLayout {
	/**
	 * Set only by bind and read when views are built, so a later bind does not reach views that
	 * already exist.
	 */
	private View.OnTouchListener touchListener;

	private ImageView adImage = null;
	private ImageView coverImage = null;
	private ImageView iconImage = null;
	private TextView titleText = null;
	private TextView closeText = null;

	/**
	 * Read only by addImage to scale overlay bitmaps; the constructor replaces the 2.0 start
	 * value, while buildInfoLayout and buildView query density again into locals.
	 */
	private double density = 2.0;

	/**
	 * buildInfoLayout calls its getters without a null check, so a layout style 2 build needs it
	 * bound; buildView itself tolerates null and then attaches no touch listener.
	 */
	private AdsBean adsBean = null;
	private AdSize adSize = null;

	public SpreadAdLayout(Context context) {
		super(context);

		// 获取设备像素倍率
		density = AdViewUtils.getDensity(getContext());
	}

	/**
	 * Builds the native card used for layout style 2: a vertical root size[0] wide and five sixths
	 * of size[0] tall, with a top band holding the icon, a one-line title and an optional subtitle
	 * over a background image, and a lower area with the description and an action button. Every
	 * size is a fraction of size[0].
	 */
	private LinearLayout buildInfoLayout() {
		int[] size = AdViewUtils.getWidthAndHeight(getContext(), true);
		LinearLayout rootLayout = new LinearLayout(getContext());
		RelativeLayout topLayout =new RelativeLayout(getContext());
		LinearLayout contentLayout = new LinearLayout(getContext());
		LinearLayout infoLayout = new LinearLayout(getContext());
		RelativeLayout bottomLayout = new RelativeLayout(getContext());

		TextView descText = new TextView(getContext());
		Button actionButton = new Button(getContext());
		iconImage = new ImageView(getContext());
		// This local hides the titleText field, so the field keeps the caption view that buildView
		// created.
		TextView titleText = new TextView(getContext());
		TextView subTitleText = new TextView(getContext());

		RelativeLayout.LayoutParams topLayoutParams;
		LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(
				size[0], size[0] * 5/6);
		LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				size[0] * 140/600); 
		topLayoutParams = new RelativeLayout.LayoutParams(size[0] / 10 * 9, ViewGroup.LayoutParams.FILL_PARENT);
		topLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The description takes the root height less the top band and further twelfth and
		// fifteenth fractions of size[0]: with size[0] = 1080 that is 900 - 252 - 90 - 72 = 486.
		RelativeLayout.LayoutParams descTextParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, size[0] * 5/6 - (size[0] * 140/600) - size[0] / 12 - size[0] / 15); 
		RelativeLayout.LayoutParams actionButtonParams = new RelativeLayout.LayoutParams(
				(size[0] / 5 * 2), size[0]/9);
		actionButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		actionButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		actionButtonParams.bottomMargin = size[0]/15;
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
				size[0]/8, size[0]/8);
		LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
				(size[0]/3 * 2) - (size[0]/20), ViewGroup.LayoutParams.FILL_PARENT);
		textLayoutParams.leftMargin = size[0]/36;
		LinearLayout.LayoutParams titleTextParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams subtitleTextParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams descLayoutParams = new LinearLayout.LayoutParams(
				size[0] / 10 * 9, ViewGroup.LayoutParams.FILL_PARENT);
		descLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		// The listener is read from the field at this moment, so bind must come before the build;
		// the button and the whole card share it.
		actionButton.setOnTouchListener(touchListener);

		rootLayout.setOrientation(LinearLayout.VERTICAL);
		infoLayout.setOrientation(LinearLayout.HORIZONTAL);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		infoLayout.setGravity(Gravity.CENTER_VERTICAL);
		contentLayout.setGravity(Gravity.CENTER_VERTICAL);
		// addImage reads the root's id back as the first child of the content area in layout style
		// 2, to align overlays with the card's bottom.
		iconImage.setId(70010);
		rootLayout.setId(70011);

		contentLayout.addView(titleText, titleTextParams);
		// The subtitle view is added only for a non-empty subtitle, so without one the title is
		// centred vertically in the band on its own.
		if(adsBean.getSubTitle() != null && adsBean.getSubTitle().length() > 0) {
			contentLayout.addView(subTitleText, subtitleTextParams);
		}
		infoLayout.addView(iconImage, iconParams);
		infoLayout.addView(contentLayout, textLayoutParams);
		topLayout.addView(infoLayout, topLayoutParams);
		bottomLayout.addView(descText, descTextParams);
		bottomLayout.addView(actionButton, actionButtonParams);
		rootLayout.addView(topLayout, contentLayoutParams);
		rootLayout.addView(bottomLayout, descLayoutParams);
		rootLayout.setLayoutParams(rootLayoutParams);

		// The background is read from the classpath and try-with-resources closes the stream; an
		// IOException is only printed and the card is still returned.
		try (InputStream bgStream = getClass().getResourceAsStream("/assets/mixed_bg.jpg")) {
			topLayout.setBackgroundDrawable(new BitmapDrawable(bgStream));
		} catch (IOException e) {
			e.printStackTrace();
		}

		double density = AdViewUtils.getDensity(getContext());

		// Only these four density bands set sizes; a density such as 1.75, 2.5 or 3.5 matches
		// none, and the views keep their default text size.
		if (density <= 1.5) {
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			subTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			descText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			actionButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		} else if (density == 2.0) {
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			subTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			descText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			actionButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		} else if (density == 3.0) {
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
			subTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			descText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			actionButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		} else if (density >= 4.0) {
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			subTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			descText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			actionButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		}

		titleText.setMaxLines(1);
		subTitleText.setMaxLines(1);
		titleText.setEllipsize(TextUtils.TruncateAt.END);
		subTitleText.setEllipsize(TextUtils.TruncateAt.END);

		descText.setGravity(Gravity.CENTER_VERTICAL);

		titleText.setTextColor(Color.WHITE);
		subTitleText.setTextColor(Color.WHITE);
		actionButton.setTextColor(Color.WHITE);
		descText.setTextColor(Color.parseColor("#3e3d3d"));
		rootLayout.setBackgroundColor(Color.parseColor("#ebe8e5"));

		titleText.setText(this.adsBean.getTitle());
		if(adsBean.getSubTitle() != null && adsBean.getSubTitle().length() > 0) {
			subTitleText.setText(adsBean.getSubTitle());
		}
		descText.setText(this.adsBean.getDesc());
		// Action type 2 gets its own label; type 1 and any other value share the first label.
		switch (adsBean.getActionType()) {
		case 1:
			actionButton.setText("免费查看");
			break;
		case 2:
			actionButton.setText("免费下载");
			break;
		default:
			actionButton.setText("免费查看");
			break;
		}
		actionButton.setBackgroundDrawable(AdViewUtils.getColorDrawable(
				getContext(), "#2c91a6"));

		// Writes the card's pixel size, size[0] by size[0] * 5 / 6, into the AdSize from bind,
		// which therefore must not be null.
		adSize.setWidth(rootLayoutParams.width);
		adSize.setHeight(rootLayoutParams.height);
		rootLayout.setOnTouchListener(touchListener);
		return rootLayout;
	}

	/**
	 * Loads an overlay bitmap and pins it to the left (position 0) or right (any other value) of
	 * the content area with id 70003. In layout style 2 it is bottom-aligned with the card,
	 * otherwise with the ad image. Paths starting with /assets come from the classpath and
	 * anything else is decoded as a file path. Any exception is printed and the overlay is
	 * skipped.
	 */
	private void addImage(ViewGroup parent, int position,
			int layoutStyle, String imgUrl) {
		BitmapDrawable img;
		try {
			if (imgUrl.startsWith("/assets")) {
				InputStream imgStream = getClass().getResourceAsStream(imgUrl);
				img =new BitmapDrawable(imgStream);
				imgStream.close();
			} else {
				img = new BitmapDrawable(imgUrl);
			}
			ImageView overlayImage = new ImageView(getContext());
			overlayImage.setBackgroundDrawable(img);
			RelativeLayout.LayoutParams params;
			// The image's layout size is its bitmap size times a density factor. A 40 x 20 bitmap
			// at density 3.0 becomes 100 x 50. Densities between 2.0 and 3.0 take the factor of 3.0.
			if (density < 2.0)
				params = new RelativeLayout.LayoutParams(
						img.getBitmap().getWidth() * 2,
						img.getBitmap().getHeight() * 2);
			else if (density == 2.0)
				params = new RelativeLayout.LayoutParams(
						img.getBitmap().getWidth(),
						img.getBitmap().getHeight());
			else if (density <= 3.0)
				params = new RelativeLayout.LayoutParams(
						(int) (img.getBitmap().getWidth() * 2.5),
						(int) (img.getBitmap().getHeight() * 2.5));
			else if (density > 3.0)
				params = new RelativeLayout.LayoutParams(
						(int) (img.getBitmap().getWidth() * 3.5),
						(int) (img.getBitmap().getHeight() * 3.5));
			else
				params = new RelativeLayout.LayoutParams(
						(int) (img.getBitmap().getWidth() * 4.5),
						(int) (img.getBitmap().getHeight() * 4.5));
			// findViewById searches the whole subtree, so the content area is found even inside
			// the position 4 column; positions that build only the cover have no content area, and
			// the overlay is then dropped.
			RelativeLayout contentView = parent
					.findViewById(70003);
			if (contentView != null) {
				if (layoutStyle == 2) {
					params.addRule(RelativeLayout.ALIGN_BOTTOM, contentView.getChildAt(0)
							.getId());
				} else {
					params.addRule(RelativeLayout.ALIGN_BOTTOM, 70001);
				}

				if (position == 0) {
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				} else {
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				}

				contentView.addView(overlayImage, params);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears parent and fills it with a fresh set of views for one ad, then returns parent itself.
	 * width and height size only the ad image. layoutStyle picks the content (2 native card, 4
	 * MRAID view, other ad image) and the size rules. position places content, caption strip and
	 * cover, and closeStyle picks the close layer.
	 */
	public final ViewGroup buildView(RelativeLayout parent, Context context,
			int position, int width, int height, int closeStyle,
			boolean showCover, int layoutStyle, String rightImageUrl,
			String leftImageUrl,
			AdLoadListener dataListener,
			AdEventListener adListener) {
		int[] size = AdViewUtils.getWidthAndHeight(context, true);
		// Clearing first means a repeat call replaces the views instead of stacking them, and
		// leaves no old ids behind for addImage to find.
		parent.removeAllViews();
		context.getSharedPreferences(
				"sp_spread_info", Context.MODE_PRIVATE);

		adImage = new ImageView(context);
		MraidView mraidView = new MraidView(context,dataListener,adListener,true);
		WebView webView = mraidView.getWebView();
		coverImage = new ImageView(context);
		titleText = new TextView(context);
		closeText = new TextView(context);
		ImageView iconView = new ImageView(context);
		RelativeLayout closeLayout = new RelativeLayout(context);
		RelativeLayout contentLayout = new RelativeLayout(context);
		RelativeLayout coverLayout = new RelativeLayout(context);
		LinearLayout infoLayout = new LinearLayout(context);

		RelativeLayout.LayoutParams mLayoutParams;
		RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams closeTextParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams adImageParams = new RelativeLayout.LayoutParams(
				width, height);
		RelativeLayout.LayoutParams infoLayoutParams;
		RelativeLayout.LayoutParams contentLayoutParams;

		int statusBarHeight = AdViewUtils.getStatusBarHeight(context);
		try (InputStream iconStream = getClass().getResourceAsStream("/assets/icon_web.png")) {
			iconView.setImageDrawable(new BitmapDrawable(iconStream));
		} catch (IOException e) {
			e.printStackTrace();
		}
		closeTextParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeTextParams.topMargin = statusBarHeight;
		closeText.setPadding(size[0] / 48, size[0] / 48, size[0] / 48,
				size[0] / 48);
		iconView.setPadding(size[0] / 48, size[0] / 48, size[0] / 48,
				size[0] / 48);
		closeTextParams.rightMargin = size[0] / 48;
		closeTextParams.topMargin = size[0] / 48;
		adImage.setScaleType(ImageView.ScaleType.MATRIX);
		infoLayout.setBackgroundColor(Color.parseColor("#86a9a9a9"));
		// The caption strip starts invisible but, unlike GONE, still takes its layout space, so
		// the rules anchored to it hold.
		infoLayout.setVisibility(View.INVISIBLE);

		// Height given to the native card in every position; it equals the root height that
		// buildInfoLayout sets, size[0] * 5 / 6.
		int coverHeight = size[0] * 5 / 6;

		// content layoutviews setup
		switch (layoutStyle) {
		// The card carries its own title, so the caption strip gets zero height and the content
		// area fills parent.
		case 2:
			infoLayoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 0);

			// The bottom cover strip is a quarter of the screen width tall only when showCover is
			// set and there is a cover position. Otherwise it has zero height, so the content
			// above keeps its full height.
			if (showCover && position != -3)
				mLayoutParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						size[0] / 4);
			else
				mLayoutParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, 0);

			contentLayoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			break;
		// The content area gets an explicit size: size[0] wide, and size[1] less the cover strip
		// and statusBarHeight tall. With size = 1080 x 1920, statusBarHeight 72 and a 270 cover
		// strip, that is 1920 - 270 - 72 = 1578.
		case 4:
			infoLayoutParams = new RelativeLayout.LayoutParams(width,
					size[0] / 4);
			if (showCover && position != -3)
				mLayoutParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						size[0] / 4);
			else
				mLayoutParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, 0);
			contentLayoutParams = new RelativeLayout.LayoutParams(
					size[0], size[1] - mLayoutParams.height - statusBarHeight);
			break;
		default:
			infoLayoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, size[0] / 4);
			if (showCover && position != -3)
				mLayoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					size[0] / 4);
			else
				mLayoutParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, 0);
			// Reads mLayoutParams.height, so the cover params must be built first; without a cover
			// that height is 0, and the content gets all of size[1] except statusBarHeight.
			contentLayoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, size[1]
							- mLayoutParams.height - statusBarHeight);

			break;
		}

		// Both children ask for FILL_PARENT, so LinearLayout shares the negative leftover space by
		// weight, and the heavier weight gets the narrower slot: the icon (5) ends up much
		// narrower than the title (1).
		LinearLayout.LayoutParams titleTextParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 1F);
		titleTextParams.leftMargin = size[0] / 24;
		LinearLayout.LayoutParams iconViewParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 5F);

		infoLayout.addView(titleText, titleTextParams);
		infoLayout.addView(iconView, iconViewParams);

		// The rules below and addImage look views up by these ids: coverLayout's id feeds the
		// ABOVE rules, 70001 anchors the caption strip to the ad image, and 70003 lets addImage
		// find the content area. They must be set before the position switch reads
		// coverLayout.getId().
		contentLayout.setId(70003);
		coverLayout.setId(70004);
		infoLayout.setId(70006);
		mraidView.setId(90003);
		webView.setId(70007);
		adImage.setId(70001);
		coverImage.setId(70002);
		titleText.setId(70005);
		closeText.setId(70008);
		closeLayout.setId(70009);

		parent.setGravity(Gravity.CENTER_HORIZONTAL);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleText.setGravity(Gravity.CENTER_VERTICAL);
		titleText.setMaxLines(2);
		coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		coverLayout.setGravity(Gravity.CENTER);
		closeText.setGravity(Gravity.CENTER);

		// 关闭文字大小随像素倍率变化
		double density = AdViewUtils.getDensity(getContext());
		// Three bands here, unlike the four in buildInfoLayout: any density from 2.0 up to just
		// below 3.0 gets 14.
		if (density >= 3.0) {
			closeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		} else if (density < 2.0) {
			closeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		} else {
			closeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		}
		closeText.setTextColor(Color.WHITE);

		// 创建视图
		switch (position) {
		// This position adds no cover strip; the caption strip goes to the bottom of parent and is
		// added only for image content.
		case -3:
			contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			infoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			switch (layoutStyle) {
			case 2:
				RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, coverHeight);
				contentParams.addRule(RelativeLayout.CENTER_VERTICAL);
				contentLayout.addView(buildInfoLayout(), contentParams);
				break;
			case 4:
				contentLayout.addView(mraidView, contentLayoutParams);
				contentLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				break;
			default:
				// Index -1 appends adImage with RelativeLayout's default wrap-content params, so
				// the width and height arguments are not applied in this position.
				contentLayout.addView(adImage, -1);
				break;
			}

			parent.addView(contentLayout, contentLayoutParams);
			if (layoutStyle != 2 && layoutStyle != 4)
				parent.addView(infoLayout, infoLayoutParams);
			break;
		case -2:
		case -1:
			// Positions -2 and -1 share one arrangement: content at the top, cover at the bottom,
			// and the caption strip just above the cover with showCover, otherwise at the bottom
			// of parent. The cover is added either way; without showCover its height is 0.
			contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			if (showCover)
				infoLayoutParams.addRule(RelativeLayout.ABOVE, coverLayout.getId());
			else
				infoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			switch (layoutStyle) {
			case 2:
				RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, coverHeight);
				contentParams.addRule(RelativeLayout.CENTER_VERTICAL);
				contentLayout.addView(buildInfoLayout(), contentParams);
				break;
			case 4:
				contentLayout.addView(mraidView, contentLayoutParams);
				contentLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				break;
			default:
				contentLayout.addView(adImage);
				break;
			}

			coverLayout.addView(coverImage);

			parent.addView(contentLayout, contentLayoutParams);
			if (layoutStyle != 2 && layoutStyle != 4)
				parent.addView(infoLayout, infoLayoutParams);
			parent.addView(coverLayout, mLayoutParams);
			break;
		// Here the caption strip sits inside the content area, its bottom aligned with the bottom
		// of the ad image, which is at the top of the content.
		case 1:
			contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			switch (layoutStyle) {
			case 2:
				RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, coverHeight);
				contentParams.addRule(RelativeLayout.CENTER_VERTICAL);
				contentLayout.addView(buildInfoLayout(), contentParams);
				break;
			case 4:
				contentLayout.addView(mraidView, contentLayoutParams);
				contentLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				break;
			default:
				infoLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 70001);
				adImageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				contentLayout.addView(adImage, adImageParams);
				contentLayout.addView(infoLayout, infoLayoutParams);
				break;
			}

			coverLayout.addView(coverImage);

			parent.addView(contentLayout, contentLayoutParams);
			parent.addView(coverLayout, mLayoutParams);
			break;
		case 2:
			contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			switch (layoutStyle) {
			case 2:
				RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, coverHeight);
				contentParams.addRule(RelativeLayout.CENTER_VERTICAL);
				contentLayout.addView(buildInfoLayout(), contentParams);
				break;
			case 4:
				contentLayout.addView(mraidView, contentLayoutParams);
				contentLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				break;
			default:
				infoLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 70001);
				// Same as position 1, except the ad image is centred in the content area and the
				// strip overlays its lower edge.
				adImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				contentLayout.addView(adImage, adImageParams);
				contentLayout.addView(infoLayout, infoLayoutParams);
				break;
			}

			coverLayout.addView(coverImage);

			parent.addView(contentLayout, contentLayoutParams);
			parent.addView(coverLayout, mLayoutParams);
			break;
		// The content is stacked above the cover when it is shown, or pinned to the bottom of
		// parent without it; the ad image sits at the content's bottom.
		case 3:
			if (showCover)
				contentLayoutParams.addRule(RelativeLayout.ABOVE, coverLayout.getId());
			else
				contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			switch (layoutStyle) {
			case 2:
				RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, coverHeight);
				contentParams.addRule(RelativeLayout.CENTER_VERTICAL);
				contentLayout.addView(buildInfoLayout(), contentParams);
				break;
			case 4:
				contentLayout.addView(mraidView, contentLayoutParams);
				contentLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				break;
			default:
				infoLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 70001);
				adImageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				contentLayout.addView(adImage, adImageParams);
				contentLayout.addView(infoLayout, infoLayoutParams);
				break;
			}

			coverLayout.addView(coverImage);
			parent.addView(contentLayout, contentLayoutParams);
			// Without showCover the cover is left out entirely, not added at zero height as in
			// positions -1 and -2.
			if (showCover)
				parent.addView(coverLayout, mLayoutParams);
			break;
		// Content and cover are stacked in a vertical LinearLayout centred in parent. Both are
		// added with default params, so the content area's params from the style switch are not
		// applied to it here.
		case 4:
			LinearLayout mainLayout = new LinearLayout(context);
			RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			mainParams.addRule(RelativeLayout.CENTER_IN_PARENT);

			switch (layoutStyle) {
			case 2:
				RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, coverHeight);
				contentParams.addRule(RelativeLayout.CENTER_VERTICAL);
				contentLayout.addView(buildInfoLayout(), contentParams);

				break;
			case 4:
				contentLayout.addView(mraidView, contentLayoutParams);
				contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
				break;
			default:
				infoLayoutParams.addRule(RelativeLayout.BELOW, 70001);
				contentLayout.addView(adImage, adImageParams);
				contentLayout.addView(infoLayout, infoLayoutParams);
				break;
			}

			coverLayout.addView(coverImage);
			mainLayout.setOrientation(LinearLayout.VERTICAL);
			mainLayout.addView(contentLayout);
			mainLayout.addView(coverLayout);
			parent.addView(mainLayout, mainParams);
			break;
		// Any other position shows only the cover strip at the bottom; with no content area,
		// addImage adds no overlays.
		default:
			coverLayout.addView(coverImage);
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			parent.addView(coverLayout, mLayoutParams);
			break;
		}

		// 添加关闭按钮背景
		closeLayout.addView(closeText, closeTextParams);
		// Added after the content so it draws on top. Styles 1 and 2 both keep the layer with its
		// text view gone, 3 removes the text view and adds an empty layer, and any other value
		// adds no layer.
		switch (closeStyle) {
		case 1:
			parent.addView(closeLayout, closeLayoutParams);
			closeText.setVisibility(View.GONE);
			break;
		case 2:
			parent.addView(closeLayout, closeLayoutParams);
			closeText.setVisibility(View.GONE);
			break;
		case 3:
			closeLayout.removeAllViews();
			parent.addView(closeLayout, closeLayoutParams);
			break;
		default:
			break;
		}

		// Overlays go in last, because addImage needs the content area already attached to parent;
		// index 0 places left and 1 places right.
		if (!TextUtils.isEmpty(leftImageUrl)) {
			addImage(parent, 0, layoutStyle, leftImageUrl);
		}

		if (!TextUtils.isEmpty(rightImageUrl)) {
			addImage(parent, 1, layoutStyle, rightImageUrl);
		}

		// 有广告信息则添加
		if (adsBean != null && adsBean.getLinkUrl() != null
				&& adsBean.getLinkUrl().length() > 0) {
			// Touch handling is attached only when the bound ad has a non-empty link. The image
			// and strip get the listener even when the chosen layout did not place them.
			if (infoLayout != null)
				infoLayout.setOnTouchListener(touchListener);
			if (adImage != null) {
				adImage.setOnTouchListener(touchListener);
			}
		}
		return parent;
	}

	/**
	 * Only stores the ad, the size object and the listener; nothing is rebuilt, so it must be
	 * called before buildView. A layout style 2 build then needs both the ad and the size to be
	 * non-null.
	 */
	public final void bind(AdsBean ad, AdSize adViewSize,
			View.OnTouchListener touchListener) {
		this.adsBean = ad;
		this.adSize = adViewSize;
		this.touchListener = touchListener;
	}
}
