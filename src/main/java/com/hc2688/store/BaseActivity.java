/*
 * Base Activity that adds nothing to the framework's own onCreate handling.
 */
package com.hc2688.store;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
