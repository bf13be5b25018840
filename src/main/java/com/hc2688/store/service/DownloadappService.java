/*
 * Started service that downloads an APK on a background thread and shows its progress in an
 * ongoing custom notification. onStartCommand posts the notification at 0%, builds a CustomHandler
 * on the main thread, then queues a CustomRunnable on a single-thread executor. The worker streams
 * the file to external storage and sends the handler message 0 for progress, 1 for failure and 2
 * for completion. The handler does all notification updates, reading the shared download_precent
 * field and tempFile, and on completion or failure the service stops itself.
 */
package com.hc2688.store.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.hc2688.store.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadappService extends Service {

	/* 通知相关 */
	private Context mCotext;
	/**
	 * The notification and its RemoteViews are built once in onStartCommand, changed in place by
	 * the handler, then re-posted under NOTIFICATION_ID.
	 */
	private Notification mNotification;
	private NotificationManager mNotificationManager;
	private RemoteViews mContentView;

	/* 线程相关 */
	private CustomHandler mHandler;
	private CustomRunnable mRunnable;

	/* 文件相关 */
	private String apkName;
	/**
	 * Every notify and cancel uses this one id, so each update replaces the same notification
	 * entry.
	 */
	private final int NOTIFICATION_ID = 0;
	private File tempFile = null;
	private boolean cancelUpdate = false;
	/**
	 * Last reported percentage, written by the worker thread and read by the handler when
	 * redrawing; the handler takes the value from this field rather than from msg.obj.
	 */
	private int download_precent = 0;

	/**
	 * There is a single worker, so repeated start commands queue their downloads and run them one
	 * after another.
	 */
	ExecutorService threadPool = Executors.newSingleThreadExecutor();

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		mCotext = this;
		String downloadUrl = "http://www.shop.example/Public/wap/shopApp.apk";
		// Provisional target; the worker replaces it with a file named after the URL's last path
		// segment.
		tempFile = new File(Environment.getExternalStorageDirectory(),
				"/DEMOSHOP/apk/" + "示例商城商家版");
		apkName = "示例商城商家版";

		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotification = new Notification.Builder(DownloadappService.this)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setNumber(1)
				.getNotification();
		/* 通知可以更新自定义的用户界面 */
		mContentView = new RemoteViews(getPackageName(), R.layout.server_layout);
		mContentView.setTextViewText(R.id.download_title, apkName);
		mContentView.setTextViewText(R.id.tvProcess, "已下载" + download_precent + "%");

		/* 进度设置，100代表最大刻度，download_precent为当前值，false表明精准显示 */
		mContentView.setProgressBar(R.id.pbDownload, 100, download_precent,
				false);
		mNotification.contentView = mContentView;
		// 在顶部常驻:将此通知放到通知栏的"Ongoing"即"正在运行"组中
		mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
		mNotificationManager.notify(NOTIFICATION_ID, mNotification);
		// The handler is created here on the main thread, so handleMessage runs there and can
		// update the notification views, while the worker only posts messages.
		mHandler = new CustomHandler(this);

		mHandler.setMessageWork(new CustomHandler.MessageWork() {

			@Override
			public void handler(Message msg) {

				switch (msg.what) {
				// 下载
				case 0:

					mContentView.setTextViewText(R.id.download_title, apkName);
					mContentView.setTextViewText(R.id.tvProcess, "已下载"
							+ download_precent + "%");

					/*
					 * 进度设置，100代表最大刻度，download_precent为当前值，false表明精准显示
					 */
					mContentView.setProgressBar(R.id.pbDownload, 100,
							download_precent, false);
					mNotification.contentView = mContentView;
					mNotificationManager
							.notify(NOTIFICATION_ID, mNotification);

					break;
				// 取消
				case 1:

					mNotificationManager.cancel(NOTIFICATION_ID);
					break;
				// 完成
				case 2:
					mContentView.setTextViewText(R.id.download_title, apkName);
					// Tapping the finished notification launches the install intent built for
					// tempFile, the file the worker wrote.
					PendingIntent pendingIntent = PendingIntent.getActivity(mCotext,
							0, IntentUtils.getInstallAPKIntent(tempFile), 0);
					mContentView.setTextViewText(R.id.tvProcess, "下载完成,点击打开安装");

					mNotification.contentView = mContentView;
					mNotification.contentIntent = pendingIntent;
					// Auto-cancel dismisses the notification on tap, and DEFAULT_ALL adds the
					// default sound, vibration and lights.
					mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
					mNotification.defaults = Notification.DEFAULT_ALL;
					mNotificationManager
							.notify(NOTIFICATION_ID, mNotification);
					//关闭自己
					stopSelf();
					break;
				}
			}
		});
		// The message is queued rather than handled directly, so this first redraw at 0% happens
		// after onStartCommand returns.
		Message message = mHandler.obtainMessage();
		message.what = 0;
		mHandler.sendMessage(message);
		downLoadFile(downloadUrl);
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 下载网络apk
	 */

	private void downLoadFile(final String downloadUrl) {

		// A null or empty URL queues nothing and leaves the 0% notification in place.
		if (downloadUrl != null && !downloadUrl.equals("")) {
			mRunnable = new CustomRunnable(this);
			mRunnable.setWork(new CustomRunnable.Work() {

				@Override
				public void work() {
					try {
						URL url = new URL(downloadUrl);
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();

						conn.connect();
						// The byte count from the response header is used as the percentage
						// denominator.
						int length = conn.getContentLength();
						InputStream is = conn.getInputStream();
						if (is != null) {
							File rootFile = new File(
									Environment.getExternalStorageDirectory(),
									"/DEMOSHOP/apk/");
							if (!rootFile.exists() && !rootFile.isDirectory()) {
								rootFile.mkdirs();
							}
							// The file is named from the text after the last slash, e.g. a URL
							// ending in /apps/shop.apk gives shop.apk in the same directory.
							tempFile = new File(
									Environment.getExternalStorageDirectory(),
									"/DEMOSHOP/apk/"
											+ downloadUrl
													.substring(downloadUrl
															.lastIndexOf("/") + 1));
							// Any earlier copy is removed so the write starts from an empty file.
							if (tempFile.exists()) {
								tempFile.delete();
							}
							tempFile.createNewFile();
							BufferedInputStream bis = new BufferedInputStream(
									is);
							FileOutputStream fos = new FileOutputStream(
									tempFile);
							BufferedOutputStream bos = new BufferedOutputStream(
									fos);
							long count = 0;
							// 写文件
							int temp;
							byte[] buffer = new byte[1024];
							while ((temp = bis.read(buffer)) != -1) {
								// Checked before each chunk of up to 1024 bytes is written;
								// stopping here leaves a partial file that the else branch below
								// deletes.
								if (cancelUpdate) {
									break;
								}
								bos.write(buffer, 0, temp);
								count += temp;
								// Example: 512000 of 1024000 bytes gives 0.5 * 100 = 50.
								int precent = (int) (((double) count / length) * 100);
								// Only a rise of at least 5 points is posted: from 45, a value of
								// 49 is skipped and 50 sends a message, which limits notification
								// redraws.
								if (precent - download_precent >= 5) {
									download_precent = precent;
									// 更新进度
									Message message = mHandler.obtainMessage(0,
											precent);
									mHandler.sendMessage(message);
								}
							}
							// 冲刷缓存区数据
							bos.flush();
							fos.flush();
							// Buffered bytes are flushed to the file before closing, then all four
							// streams are closed together through StreamUtils.
							List<Closeable> nStreams = new ArrayList<Closeable>();
							nStreams.add(bos);
							nStreams.add(fos);
							nStreams.add(is);
							nStreams.add(bis);
							StreamUtils.closeAll(nStreams);
						}
						// 取消时删除已下载的文件
						if (!cancelUpdate) {
							// The completion message makes the handler attach the install intent
							// and stop the service.
							Message message = mHandler.obtainMessage(2,
									tempFile);
							mHandler.sendMessage(message);
						} else {
							tempFile.delete();
						}
					} catch (Exception e) {
						// 下载失败：删除残缺文件，取消通知并关闭自己
						tempFile.delete();
						mHandler.sendEmptyMessage(1);
						stopSelf();
					}
				}
			});
			threadPool.execute(mRunnable);
		}
	}

	@Override
	public void onDestroy() {

		// shutdown accepts no new tasks but lets a download that is already running finish.
		threadPool.shutdown();
		super.onDestroy();
	}

}
