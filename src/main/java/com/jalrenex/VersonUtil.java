/*
 * Update helpers: one reads this package's version name, one downloads an apk over HTTP into
 * update.apk at the external storage root while reporting bytes to a ProgressDialog, and one hands
 * a file to the system installer through an ACTION_VIEW intent with the apk MIME type.
 */
package com.jalrenex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VersonUtil {

	public static String getVersionName(Activity context) throws NameNotFoundException {
		// NameNotFoundException from the package manager propagates to the caller.
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}

	/**
	 * 下载安装包到外部存储根目录的 update.apk，pd 显示已下载的字节数
	 */
	public static File getFileFromServer(String url, ProgressDialog pd) throws IOException {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// Fails before any network work when external storage is not mounted.
			throw new IOException("external storage not mounted");
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		try {
			// The response's Content-Length becomes the dialog maximum; it is -1 when the server
			// sends none.
			pd.setMax(conn.getContentLength());
			InputStream is = conn.getInputStream();
			File file = new File(Environment.getExternalStorageDirectory(), "update.apk");
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			int total = 0;
			try {
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					total += len;
					// Progress is the running byte total, updated after each read of up to 4096
					// bytes.
					pd.setProgress(total);
				}
			} finally {
				// Both streams are closed even when a read or write fails; an existing update.apk
				// is overwritten, since FileOutputStream truncates it.
				fos.close();
				is.close();
			}
			return file;
		} finally {
			// The connection is disconnected after the streams are closed, on success or failure.
			conn.disconnect();
		}
	}

	/** 交给系统安装程序 */
	public static void installApk(File file, Activity context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
