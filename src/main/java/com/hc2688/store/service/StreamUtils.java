/*
 * Closes every stream in the list; a null element throws a NullPointerException, which is not
 * caught and ends the loop.
 */
package com.hc2688.store.service;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

public class StreamUtils {

	/**
	 * 逐个关闭流,某个关闭失败不影响其余的
	 */
	public static void closeAll(List<Closeable> streams) {
		for (Closeable stream : streams) {
			try {
				stream.close();
			} catch (IOException e) {

			}
		}
	}
}
