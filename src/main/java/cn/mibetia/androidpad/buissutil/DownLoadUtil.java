/*
 * Shows an upgrade dialog built from a map of server fields and, on confirm, downloads the package
 * in an AsyncTask while a horizontal progress dialog is shown. The downloaded file must pass
 * hasSameSignature before VersonUtil.installApk is called. Any exception along that path sets an
 * error flag, which onPostExecute turns into a toast.
 */
package cn.mibetia.androidpad.buissutil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.SystemClock;

import cn.mibetia.androidpad.util.PromptManager;
import cn.mibetia.lexin.R;

import com.jalrenex.VersonUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

public class DownLoadUtil {
	
	public static void showVersionDialog(final Map<String,String> map,final Activity context ) {
		
		String newversion = map.get("newversion");
		// With no "newversion" key nothing is shown; "enforce" must then be a numeric string,
		// since Integer.valueOf throws otherwise.
		if (newversion != null) {
			
			int enforce=Integer.valueOf(map.get("enforce")).intValue();
			AlertDialog.Builder builer = new AlertDialog.Builder(context);
			builer.setTitle("版本升级");
			builer.setCancelable(false);
			builer.setMessage(map.get("description"));
			builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					downLoadApk(map.get("address"),context);
				}
			});
			// With enforce 1 there is no cancel button and the dialog is not cancelable, so the
			// only way out is to start the download.
			if(enforce!=1){
				builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
			}

			AlertDialog dialog = builer.create();
			dialog.show();
		}
	
	}
	private static void downLoadApk(final String url,final Activity context) {
		final ProgressDialog pd; // 进度条对话框
		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		new AsyncTask<Object, Object, Object>() {
			// Set on the background thread and read in onPostExecute, which runs after
			// doInBackground returns; 0 means success.
			private int DOWN_ERROR;



			@Override
			protected Object doInBackground(Object... params) {
				try {
					// 下载新版本安装包
					File file = VersonUtil.getFileFromServer(url, pd);
					// A mismatch throws into the catch below, so the file is not installed and the
					// error toast is shown.
					if (!hasSameSignature(file, context)) {
						throw new SecurityException("apk signature mismatch");
					}
					// 安装新的apk文件
					 SystemClock.sleep(3000); 
					VersonUtil.installApk(file,context);
					 pd.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					DOWN_ERROR = 1;
				}
				return null;
			}
			@Override
			protected void onPostExecute(Object result) {
				 if (DOWN_ERROR != 0) {
					pd.dismiss();
					PromptManager
							.showToast(context, R.string.download_apk_error);
				}

			}
			
		}.execute();
	}

	private static boolean hasSameSignature(File file, Activity context) throws Exception {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		// An archive that cannot be parsed or carries no signatures is rejected.
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0) {
			return false;
		}
		PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
				PackageManager.GET_SIGNATURES);
		// Both the package name and the whole signature array, compared element by element in
		// order, must match the installed app.
		return context.getPackageName().equals(archive.packageName)
				&& Arrays.equals(archive.signatures, installed.signatures);
	}
}
