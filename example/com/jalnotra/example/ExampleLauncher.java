/*
 * Runs ExampleActivity under Robolectric and drives the main looper until the activity says it is
 * done or the loop runs out, then prints whether any answer came.
 */
package com.jalnotra.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Runs ExampleActivity on Robolectric, as the host app: mvn test -Dtest=ExampleLauncher -Dad.address=HOST:PORT */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ExampleLauncher {
	@Test
	public void run() throws InterruptedException {
		ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		// At most 1000 rounds of idling plus a 10 ms sleep, about ten seconds; each idle runs the
		// messages the ad callbacks arrive by.
		for (int i = 0; i < 1000 && !activity.done; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Leaves background threads, such as a report's sender, a short time before the test ends.
		Thread.sleep(200);
		System.out.println(activity.done ? "done" : "no answer from " + System.getProperty("ad.address", "localhost:8089"));
	}
}
