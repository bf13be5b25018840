/*
 * Checks under Robolectric that BaseActivity, driven by setup() through create, start and resume,
 * ends in the resumed state.
 */
package com.hc2688.store;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	@Test
	public void screenOnItOpens() {
		assertTrue(Robolectric.buildActivity(BaseActivity.class).setup().get().isResumed());
	}
}
