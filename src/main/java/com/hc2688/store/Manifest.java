/*
 * Holds the custom permission name as a compile-time string constant.
 */
package com.hc2688.store;

public final class Manifest {

	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.hc2688.store.permission.JPUSH_MESSAGE";
	}

}
