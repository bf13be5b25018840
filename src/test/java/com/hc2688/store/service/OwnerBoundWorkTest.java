/*
 * Checks that CustomRunnable and CustomHandler act only when built with a non-null owner. A live
 * context yields the runnable's work and then the handler's message, and a null owner yields
 * nothing.
 */
package com.hc2688.store.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OwnerBoundWorkTest {
	private final List<Object> done = new ArrayList<Object>();

	private void runBoth(CustomRunnable runnable, CustomHandler handler) {
		runnable.setWork(() -> done.add("work"));
		runnable.run();
		handler.setMessageWork(msg -> done.add(msg.what));
		handler.sendEmptyMessage(7);
		// Delivers the queued message 7 before the done list is checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void liveOwnerGetsWorkAndMessages() {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		runBoth(new CustomRunnable(RuntimeEnvironment.getApplication()),
				new CustomHandler(activity));
		assertEquals(Arrays.asList("work", 7), done);
	}

	@Test
	public void goneOwnerGetsNothing() {
		// The casts fix the static type of null, which chooses the constructor that receives it.
		runBoth(new CustomRunnable((Activity) null), new CustomHandler((Context) null));
		assertEquals(Arrays.asList(), done);
	}
}
