/*
 * Runs DownloadappService against a local StaticFileServer set as the JVM's HTTP proxy, so the
 * service's download URL reaches files in a temporary folder. Each test starts the service once,
 * waits for its thread pool to drain and the main looper to idle, then checks the saved APK,
 * notification 0 and whether the service stopped itself.
 */
package com.hc2688.store.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hc2688.store.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import shopserver.StaticFileServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadappServiceTest {
	/**
	 * Root of the files the server hands out. It is a fresh empty folder for each test, so a test
	 * that serves nothing gets 404s.
	 */
	@Rule
	public TemporaryFolder served = new TemporaryFolder();
	private StaticFileServer server;
	private DownloadappService service;

	@Before
	public void startServer() throws Exception {
		server = new StaticFileServer(served.getRoot());
		// The JDK's HTTP client sends every plain http request to this host and port, whatever
		// host the URL names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@After
	public void stopServer() {
		// Cleared so later tests in the same JVM do not route through a stopped server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
	}

	private Notification download(Intent intent) throws Exception {
		service = Robolectric.buildService(DownloadappService.class).create().get();
		service.onStartCommand(intent, 0, 1);
		// Shutdown followed by awaitTermination waits for the download already submitted; a task
		// still running after 20 seconds fails the test.
		service.threadPool.shutdown();
		assertTrue(service.threadPool.awaitTermination(20, TimeUnit.SECONDS));
		// Runs anything the worker posted to the main looper before the notification is read.
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager manager = (NotificationManager) service
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(0);
	}

	private String text(Notification notification, int id) {
		TextView view = notification.contentView.apply(service, new FrameLayout(service))
				.findViewById(id);
		return view.getText().toString();
	}

	private File savedApk() {
		return new File(Environment.getExternalStorageDirectory(), "DEMOSHOP/apk/shopApp.apk");
	}

	private byte[] serveApk() throws Exception {
		// Seed 1 makes the 40000 bytes the same on every run.
		byte[] apk = new byte[40000];
		new Random(1).nextBytes(apk);
		// Relative to the served root, this is the request path Public/wap/shopApp.apk the service
		// must ask for.
		File file = new File(served.getRoot(), "Public/wap/shopApp.apk");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), apk);
		return apk;
	}

	@Test
	public void downloadsApkAndOffersToInstallIt() throws Exception {
		byte[] apk = serveApk();
		savedApk().getParentFile().mkdirs();
		// A stale 3-byte file, so the array check below proves the download replaced it.
		Files.write(savedApk().toPath(), new byte[] {1, 2, 3});

		Notification notification = download(new Intent());

		assertArrayEquals(apk, Files.readAllBytes(savedApk().toPath()));
		assertEquals("示例商城商家版", text(notification, R.id.download_title));
		assertEquals("下载完成,点击打开安装", text(notification, R.id.tvProcess));
		Intent install = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(savedApk()), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void stickyRestartWithoutIntentDownloadsAgain() throws Exception {
		byte[] apk = serveApk();

		download(null);

		assertArrayEquals(apk, Files.readAllBytes(savedApk().toPath()));
	}

	@Test
	public void failedDownloadLeavesNoFileClearsNotificationAndStops() throws Exception {
		Notification notification = download(new Intent());

		assertFalse(savedApk().exists());
		assertNull(notification);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
