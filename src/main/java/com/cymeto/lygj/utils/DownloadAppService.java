/*
 * Downloads the update package on a background task, then on the main thread hands the saved file
 * to the system package installer and stops the service whether or not the download worked.
 */
package com.cymeto.lygj.utils;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包(Constant.DOWNLOAD_URL)，交给系统安装程序，然后停止自己。
 */
public class DownloadAppService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new DownloadTask().execute(Constant.DOWNLOAD_URL);
		// Not sticky: if the process is killed, the service is not restarted to retry the
		// download.
		return START_NOT_STICKY;
	}

	class DownloadTask extends AsyncTask<String, Integer, File> {

		@Override
		protected File doInBackground(String... params) {
			// The same name in the app's external files directory each time, so a new download
			// overwrites the last one.
			File file = new File(getExternalFilesDir(null), "lygj.apk");
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
				InputStream is = conn.getInputStream();
				OutputStream os = new FileOutputStream(file);
				byte[] buf = new byte[4096];
				int num;
				while ((num = is.read(buf)) != -1) {
					os.write(buf, 0, num);
				}
				os.close();
				is.close();
				conn.disconnect();
			} catch (Exception e) {
				Log.i(Constant.LOG_FLAG, "新版本下载失败：" + e.getMessage());
				// null tells onPostExecute there is nothing to install.
				return null;
			}
			return file;
		}

		@Override
		protected void onPostExecute(File file) {
			super.onPostExecute(file);
			if (file != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				// Needed because the activity is started from a Service rather than from an
				// Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			stopSelf();
		}
	}
}
