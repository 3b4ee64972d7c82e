/*
 * Robolectric tests for SpreadAdLayout, each binding one fixed ad and rebuilding its views into a
 * shared RelativeLayout parent. Each test checks the result by view ids, child counts and visible
 * texts. Touches on the built views are counted through the listener that setUp binds.
 */
package com.jalnotra.spread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnotra.obj.AdSize;
import com.jalnotra.obj.AdsBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Every test runs on a 360x640dp screen at xxhdpi unless the method overrides the density.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SpreadAdLayoutTest {
	private Activity activity;
	private SpreadAdLayout layout;
	private RelativeLayout parent;
	private final AdsBean ad = new AdsBean();
	private final AdSize size = new AdSize();
	/**
	 * Touch events that reach the listener bound in setUp.
	 */
	private int touches;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		layout = new SpreadAdLayout(activity);
		parent = new RelativeLayout(activity);
		ad.setTitle("Title");
		ad.setDesc("Description");
		ad.setActionType(2);
		ad.setAdLink("https://example.com/");
		// The listener increments touches, and its return value is always true, as touches only
		// grows.
		layout.bind(ad, size, (v, e) -> ++touches > 0);
	}

	/**
	 * Every build targets the same parent with a 1080x1620 area, so the tests that build more than
	 * once expect each call to replace what the previous call placed there.
	 */
	private ViewGroup build(int position, int closeStyle, int layoutStyle, String overlay) {
		return layout.buildView(parent, activity, position, 1080, 1620, closeStyle, true, layoutStyle, null, overlay, null, null);
	}

	/**
	 * Walks the tree depth first, so found lists TextViews in layout order.
	 */
	private static void texts(View view, List<TextView> found) {
		if (view instanceof TextView)
			found.add((TextView) view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), found);
	}

	@Test
	public void infoCardShowsTheAdAndReportsItsSize() {
		build(-3, 0, 2, null);
		assertEquals(1080, size.getWidth());
		assertEquals(900, size.getHeight());
		List<TextView> found = new ArrayList<>();
		texts(parent.findViewById(70003), found);
		List<String> shown = new ArrayList<>();
		for (TextView text : found)
			shown.add(text.getText().toString());
		assertTrue(shown.toString(), shown.contains("Title") && shown.contains("Description") && shown.contains("免费下载"));
		// The first text found sits alone in its own container.
		assertEquals(1, ((ViewGroup) found.get(0).getParent()).getChildCount());
	}

	@Test
	public void positionsAndStylesPlaceTheirViews() {
		build(-1, 0, 1, null);
		assertEquals(3, parent.getChildCount());
		assertNotNull(parent.findViewById(70006));
		assertNotNull(parent.findViewById(70004));
		// A touch on view 70001 must reach the bound listener once.
		parent.findViewById(70001).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(1, touches);

		build(9, 0, 1, null);
		assertEquals(1, parent.getChildCount());
		assertEquals(70004, parent.getChildAt(0).getId());

		build(1, 3, 4, null);
		assertNotNull(parent.findViewById(70003).findViewById(90003));
		assertEquals(0, ((ViewGroup) parent.findViewById(70009)).getChildCount());
	}

	@Test
	@Config(qualifiers = "+420dpi")
	public void overlayBetweenTheNamedDensitiesIsNotOversized() {
		build(2, 0, 1, "/assets/icon_web.png");
		ViewGroup content = parent.findViewById(70003);
		View overlay = content.getChildAt(content.getChildCount() - 1);
		int width = ((BitmapDrawable) overlay.getBackground()).getBitmap().getWidth();
		assertTrue(width > 0);
		// The overlay's layout width is expected to be its bitmap's pixel width times 2.5,
		// truncated.
		assertEquals((int) (width * 2.5), overlay.getLayoutParams().width);
	}
}
