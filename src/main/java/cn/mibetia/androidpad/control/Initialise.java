/*
 * Runs the setup steps in a fixed order from its constructor: server URLs, screen size and picture
 * count, then device type. Each result is written into static fields of GloableParams for the rest
 * of the app to read.
 */
package cn.mibetia.androidpad.control;

import android.app.Activity;

import com.jalrenex.phone.PhoneStateUtil;

public class Initialise {

	public Initialise(Activity context) {
		initServer();
		initBookPicSize(context);
		checkDeviceType(context);
		clearPic();
	}

	private void initServer() {

		// 初始化servers
		GloableParams.URL_D = "http://D8.reader.example:8080";
		// These are the default addresses. If the system property lexin.server is set, all six URL
		// fields are replaced by that one value.
		GloableParams.URL_S = "http://S8.reader.example:8080";
		GloableParams.URL_I = "http://i8.reader.example/i.ashx";
		GloableParams.URL_IS = "https://i8.reader.example/ssl.ashx";
		
		GloableParams.URL_C = "http://C8.reader.example";
		GloableParams.URL_IMG = "http://img8.reader.example/i.ashx";
		// 设置了 lexin.server 时全部指向该服务器
		String server = System.getProperty("lexin.server");
		if (server != null) {
			GloableParams.URL_D = GloableParams.URL_S = GloableParams.URL_I = GloableParams.URL_IS = GloableParams.URL_C = GloableParams.URL_IMG = server;
		}
		// LEXIN is assigned whether or not the override is present.
		GloableParams.LEXIN =
				"http://id.partner.example/oauth/login.aspx?callback=http://www.reader.example";

	}

	/** 初始化图片尺寸 **/
	private void initBookPicSize(Activity context) {
		// Element 0 is used as the width and element 1 as the height. The status bar height is
		// subtracted from the height to get the usable area.
		int[] display = PhoneStateUtil.getDisplay(context);
		int h = PhoneStateUtil.getStatusBarHeight(context);
		GloableParams.WIDTH = display[0];
		GloableParams.HEIGHT = display[1] - h;

		// Widths above 1024 give 32 and all other widths give 64. For example, a width of 1280
		// gives 32, and a width of 800 gives 64.
		if (GloableParams.WIDTH > 1024) {
			GloableParams.PICNO = 32;
		} else if (GloableParams.WIDTH > 1500) {
			GloableParams.PICNO = 16;
		} else {
			GloableParams.PICNO = 64;
		}
	}

	private void checkDeviceType(Activity context) {
		// Tablets are marked with 34, and every other device with CS.PHONE (35).
		if (PhoneStateUtil.isTabletDevice(context)) {
			GloableParams.devicetype = 34;
		} else {
			GloableParams.devicetype = CS.PHONE;
		}

	}

	private void clearPic() {

	}

}
