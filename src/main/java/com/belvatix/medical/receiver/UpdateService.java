/*
 * Downloads an update package from Globe.update_apk_url into an "update" folder on external
 * storage, then opens the system installer for it. onStart checks that storage is mounted,
 * registers the cancel receiver, posts a notification with a progress bar and a cancel button, and
 * starts a background thread. That thread reports progress and completion to the handler, which
 * runs on the main thread where the service is created and updates the notification or launches
 * the install. The canceled flag is shared between the download thread and the receiver, and
 * setting it ends the read loop.
 */
package com.belvatix.medical.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.belvatix.medical.activity.news.LoginActivity3;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.modle.Globe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateService extends Service {

	private Notification notification;
	private NotificationManager manager;
	private boolean canceled = false;
	/**
	 * Holds the last percent sent to the handler and starts at 0.
	 */
	private int laterate = 0;
	private String apkPath, apkName;
	@Deprecated
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// apkPath and apkName must be set here, before the notification and download start,
			// because both read them.
			apkPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/update";
			apkName = getText(com.alvorio.urnchk.R.string.app_name)+".apk";
			registerBroader();

			setUpNotifiction();
			new Thread(new DownApkRunnable()).start();
		} else {
			Toast.makeText(this, "SD卡不可用", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	private void setUpNotifiction() {
		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification(com.adorkable.iosdialog.R.drawable.ic_launcher, "开始下载",
				System.currentTimeMillis());
		RemoteViews rv = new RemoteViews(getPackageName(), R.layout.notify_update_layout);
		rv.setTextViewText(R.id.name, apkName + "正在下载中");
		// The action and the extra are both "canceled", which is what the registered filter and
		// CanceledReceiver match. Changing one of these strings without the others breaks cancel.
		Intent i = new Intent("canceled");
		i.putExtra("canceled", "canceled");
		rv.setOnClickPendingIntent(R.id.cancle, PendingIntent.getBroadcast(this,
				1, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		notification.contentView = rv;

		// 点击通知时打开LoginActivity3
		Intent notificationIntent = new Intent(this, LoginActivity3.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		notification.contentIntent = contentIntent;
		// The handler and the receiver reuse id 0, so every update and the final cancel act on
		// this one notification.
		manager.notify(0, notification);
	}

	public void registerBroader() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("canceled");
		// On API 33 and later an export flag must be given when registering a receiver for
		// non-system broadcasts.
		if (Build.VERSION.SDK_INT >= 33) {
			this.registerReceiver(new CanceledReceiver(), filter, RECEIVER_EXPORTED);
		}else {
			this.registerReceiver(new CanceledReceiver(), filter);
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// what 1 carries a percent in arg1: below 100 it moves the bar, and 100 or more stops
			// the service. what 2 means the stream has ended and hands off to installApk.
			switch (msg.what) {
				case 1:
					int rate = msg.arg1;
					if (rate < 100) {
						RemoteViews rv = notification.contentView;
						rv.setTextViewText(R.id.tv_progress, rate + "%");
						rv.setProgressBar(R.id.progressbar, 100, rate, false);
					} else {
						stopSelf();
					}
					// Changes to RemoteViews reach the status bar only when notify is called
					// again.
					manager.notify(0, notification);
					break;
				case 2:
					manager.cancel(0);
					installApk();
					break;
			}
		};
	};

	class DownApkRunnable implements Runnable {
		public void run() {
			downloadApk();
		}
	}

	private void downloadApk() {
		try {
			URL url = new URL(Globe.update_apk_url);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Used only for the percent: with a length of 2048 and 1024 bytes read, progress is
			// (1024/2048)*100 = 50.
			int length = conn.getContentLength();
			File file = new File(apkPath);
			if (!file.exists()) {
				file.mkdir();
			}
			File apkfile = new File(apkPath, apkName);
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(apkfile);
			int count = 0;
			byte buf[] = new byte[1024];
			// The loop ends when read returns 0 or less, which sends message 2 and starts the
			// install. It also ends when the receiver sets canceled, and then no install message
			// is sent.
			do {
				int numread = is.read(buf);
				count += numread;
				int progress = (int) (((float) count / length) * 100);
				// 更新进度
				if (progress >= laterate + 1) {
					// A message is posted only when progress rises by at least one whole percent,
					// for example from 50 to 51, instead of once for every 1024-byte buffer.
					laterate = progress;
					Message message = new Message();
					message.what = 1;
					message.arg1 = progress;
					handler.sendMessage(message);
				}
				if (numread <= 0) {
					// 下载完成通知安装
					handler.sendEmptyMessage(2);
					canceled = true;
					break;
				} else {
					fos.write(buf, 0, numread);
				}
			} while (!canceled);// 点击取消就停止下载.
			is.close();
			fos.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.toString();
			e.printStackTrace();
		}

	}

	class CanceledReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String msg = intent.getStringExtra("canceled");
			// On a match it sets the flag that the download loop checks after each buffer, then
			// removes the notification and stops the service.
			if ("canceled".equals(msg)) {
				canceled = true;
				manager.cancel(0);
				stopSelf();
			}
		}
	}

	// 安装下载后的apk
	private void installApk() {
		// Rebuilds the path from the same apkPath and apkName that downloadApk wrote to; if the
		// file is missing, the method returns without doing anything.
		File apkfile = new File(apkPath, apkName);
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		// The read grant lets the installer open the FileProvider URI used on newer versions.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// Android 7 and newer refuse file:// addresses between apps: the package goes out through the FileProvider
		i.setDataAndType(Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apkfile)
				: Uri.parse("file://" + apkfile), "application/vnd.android.package-archive");
		startActivity(i);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound, so binding is refused with null.
		return null;
	}
}
