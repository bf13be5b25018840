/*
 * Builds the Intent that hands a downloaded APK file to the system installer, as a file URI with
 * the APK MIME type.
 */
package com.hc2688.store.service;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class IntentUtils {

	/**
	 * 打开安装界面安装apk的Intent
	 */
	public static Intent getInstallAPKIntent(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		// 从通知里启动,需要新的任务栈
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
