/*
 * Wraps system services for the current device: the soft keyboard, screen size and class, status
 * bar height, device id, network state, launching another app and window brightness. Each method
 * fetches its service from the Context it is given and keeps no state.
 */
package com.jalrenex.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class PhoneStateUtil {

	private static InputMethodManager imm(Context context) {
		return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/** 收起 et 的软键盘 */
	public static void closeBoard(EditText et, Context context) {
		imm(context).hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	public static void hideSoftKeyBroad(Context context, EditText et) {
		closeBoard(et, context);
	}

	public static void showSoftKeyBroad(Context context, EditText et) {
		// Focus goes to the field first so the keyboard opens for it.
		et.requestFocus();
		imm(context).showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
	}

	/** 收起当前焦点所在窗口的软键盘，context 为 Activity */
	public static void hideKeyBroad(Context context) {
		// Throws ClassCastException when context is not an Activity, and does nothing when no view
		// has focus.
		View v = ((Activity) context).getCurrentFocus();
		if (v != null) {
			imm(context).hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/** 屏幕 {宽, 高}，像素 */
	public static int[] getDisplay(Activity context) {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	public static int getStatusBarHeight(Activity context) {
		// The platform's dimension is found by name. An id of 0 means it does not exist, and 0 is
		// returned.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** IMEI；没有电话模块的平板取 ANDROID_ID */
	public static String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		// A null or empty id falls back to ANDROID_ID.
		if (TextUtils.isEmpty(imei)) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return imei;
	}

	public static boolean isConnect(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		// Only the active network counts, so Wi-Fi that is connected but not active gives false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	/** 屏幕尺寸为 large 及以上 */
	public static boolean isTabletDevice(Activity context) {
		// Masking keeps only the size bits. The size constants rise from small to xlarge, so >=
		// matches both large and xlarge.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** 启动 pkg 的入口界面，extras 可为 null；未安装时返回 false */
	public static boolean launcherApp(Context context, Bundle extras, String pkg) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
		if (intent == null) {
			return false;
		}
		if (extras != null) {
			intent.putExtras(extras);
		}
		// NEW_TASK lets a context that is not an Activity start the activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}

	/** 窗口亮度跟随系统亮度设置 */
	public static void setBrightness(Activity context) {
		int value = Settings.System.getInt(context.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, 255);
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.screenBrightness = value / 255f;
		context.getWindow().setAttributes(lp);
	}
}
