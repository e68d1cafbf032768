package cn.mibetia.androidpad;

import android.content.Context;

import com.jalrenex.phone.PhoneStateUtil;

public class KnlToken {

	/**
	 * The high digit of each code gives the platform (0 Windows, 1 Apple, 2 Linux/Android); the
	 * low digit gives desktop 1, pad 2, phone 3.
	 */
	public static final int KNL_DEVICETYPE_WIN = 0x00000001; // Windows
																// Desktop(XP/VISTA/WIN7/WIN8)
	public static final int KNL_DEVICETYPE_WPD = 0x00000002; // Windows
																// Pad(WIN8)
	public static final int KNL_DEVICETYPE_WPH = 0x00000003; // Windows
																// Phone(WIN8)
	public static final int KNL_DEVICETYPE_MAC = 0x00000011; // Macintosh
																// Desktop(MacOS)
	public static final int KNL_DEVICETYPE_IPD = 0x00000012; // Apple Pad (IPad)
	public static final int KNL_DEVICETYPE_IPH = 0x00000013; // Apple Phone
																// (IPhone)
	public static final int KNL_DEVICETYPE_LNX = 0x00000021; // Linux Desktop
	public static final int KNL_DEVICETYPE_APD = 0x00000022; // Google Pad,
																// Android
	public static final int KNL_DEVICETYPE_APH = 0x00000023; // Google Phone,
																// Android

	/**
	 * 获取设备号
	 * @param context
	 * @return
	 */
	public static String getDeviceID(Context context) {
		String imei = PhoneStateUtil.getIMEI(context);
		// 34 is 0x22, which is KNL_DEVICETYPE_APD; the device id also depends on the IMEI read
		// above.
		return GetDeviceID(imei, KNL_DEVICETYPE_APD);//Android Pad 34
	}

	public static native String GetDeviceID(String imei, int type);

	public static native String GetUserCheck(String loginname, String passmd5);

	public static native String GetPassMD5(String pass);

}
