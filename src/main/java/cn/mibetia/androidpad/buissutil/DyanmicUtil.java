/*
 * Builds Chinese display strings for dynamic posts: the device a post came from, a page label, and
 * the text a user wrote, each by plain string concatenation.
 */
package cn.mibetia.androidpad.buissutil;

import android.text.TextUtils;

/**
 * Desc: 动态帮助类
 * 
 */
public class DyanmicUtil {

	/** 设备来源 **/
	public static String getDeviceType(int deviceType) {
        StringBuilder sb = new StringBuilder();
        sb.append("来自于");
		// Each known device code appends its name; for example, 34 gives "来自于Android Pad", while
		// any other code leaves just "来自于".
		switch (deviceType) {
		case 19:
            sb.append("iPhone");
			break;
		case 18:
            sb.append("iPad");
			break;
		case 17:
            sb.append("MacOS");
			break;
		case 35:
            sb.append("Android Phone");
			break;
		case 34:
            sb.append("Android Pad");
			break;
		case 33:
            sb.append("Linux");
			break;
		case 3:
            sb.append("Windows Phone");
			break;
		case 2:
            sb.append("Windows Pad");
			break;
		case 1:
            sb.append("Windows PC");
			break;
		default:
			break;
		}
        return sb.toString();
	}

	/** 获取页码描述 **/
	public static String getPageNo(String pageno) {
        StringBuilder sb = new StringBuilder();
        // Only the exact string "0" means outside the body text; anything else, including null, is
        // wrapped as "第…页".
        if ("0".equals(pageno)) {
            sb.append("非正文区");
        } else {
            sb.append("第").append(pageno).append("页");
        }
		return sb.toString();
	}

	/** 获取文本 **/
	public static String getText(String text) {
        StringBuilder sb = new StringBuilder();
        sb.append("我想说：").append(text);
		return sb.toString();
	}

	public static String getText(String text, String original) {
        StringBuilder sb = new StringBuilder();
        // The quoted original is added only when it is non-empty; otherwise the output is just the
        // quoted remark.
        if (!TextUtils.isEmpty(original)) {
            sb.append("对图书原文：“").append(original).append("”，");
        }
        sb.append("我想说：“").append(text).append("”");
        return sb.toString();
	}

}
